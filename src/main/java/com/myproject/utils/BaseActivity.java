/*
 * Gives every screen common set-up in onCreate: it starts the shared image loader if no screen has
 * yet, and, when the subclass asked for it, draws content under a transparent status bar. It also
 * offers a typed findView, a loading dialog made on first use, short toasts, and one
 * display-options object reused for image loads.
 */
package com.myproject.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 所有页面的基类。子类自己在 setContentView 之后调用 initView。
 */
public abstract class BaseActivity extends Activity {
	/**
	 * Read only in onCreate, so setting it afterwards changes nothing on the current window.
	 */
	private boolean steepStatusBar = false;
	private ProgressDialog pd;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 图片加载器只初始化一次
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		if (steepStatusBar) {
			Window window = getWindow();
			// Lollipop and later get a fully transparent bar with content laid out beneath it;
			// older versions get the system's translucent bar instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// 让内容占用状态栏的空间，状态栏透明
				window.getDecorView().setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
				// Needed for setStatusBarColor to take effect.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.setStatusBarColor(Color.TRANSPARENT);
			} else {
				window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			}
		}
	}

	/**
	 * 沉浸状态栏，在 super.onCreate 之前调用
	 */
	public void setSteepStatusBar(boolean steepStatusBar) {
		this.steepStatusBar = steepStatusBar;
	}

	protected abstract void initView();

	@SuppressWarnings("unchecked")
	protected <T extends View> T findView(int id) {
		// The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
		// assignment, and an id not in the layout gives null.
		return (T) findViewById(id);
	}

	public void showPD() {
		// One dialog per activity, built on the first call and shown again by later ones.
		if (pd == null) {
			pd = new ProgressDialog(this);
			pd.setMessage("加载中...");
		}
		pd.show();
	}

	public void dismissPD() {
		// Does nothing if showPD was never called or the dialog is already hidden.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	public void mToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public DisplayImageOptions getOptions() {
		if (options == null) {
			// Caches in memory and on disk; built once and shared by all image loads on this
			// screen.
			options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		}
		return options;
	}
}
