/*
 * Home screen built around a sliding side menu that holds the avatar, the name and three entries.
 * It reads the logged-in user from AppStatus.user. When onResume finds no user, it logs in again
 * silently with the account and pwd saved in MyShared and fills the avatar and names from the
 * reply. Back closes an open menu first; otherwise it needs a second press within two seconds to
 * leave. A RESULT_OK from the settings screen clears both the in-memory and the stored login and
 * returns to Activity_Login.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_User;
import com.myproject.model.Model_Login;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.ImageLoaderListener;
import com.myproject.utils.L;
import com.myproject.utils.MyShared;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.slide.SlidingMenu;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 * 
 */
public class Activity_Main extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for Activity_MySet, matched in onActivityResult to trigger the logout path.
	 */
	private static final int GO_MYSET = 1001;
	private Activity_Main context;
	/**
	 * Starts at 0, so the first Back press always exceeds the two-second window and only shows the
	 * toast.
	 */
	private long time;// 上次按返回键的系统时间
	private ImageView iv_icon, iv_icon_s;// 头像、头像
	private TextView tv_name, tv_name1;// 名字、名字
	private SlidingMenu menu;// 侧边栏资源方案的滑动菜单

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		// initMenu must come first: it looks up tv_name and iv_icon inside the menu layout, and
		// initView writes to tv_name, which would still be null in the reverse order.
		initMenu();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs after onCreate and on every return to this screen, so the avatars are
		// reloaded each time; the names are only set in initView and in login().
		if (AppStatus.user != null) {
			ImageLoader.getInstance().displayImage(AppStatus.user.getHeaderimg(), iv_icon_s, getOptions(),
					new ImageLoaderListener());
			ImageLoader.getInstance().displayImage(AppStatus.user.getHeaderimg(), iv_icon, getOptions(),
					new ImageLoaderListener());
		} else {
			login();
		}
	}

	@Override
	protected void initView() {
		tv_name1 = (TextView) findView(R.id.tv_name1);// 名字
		iv_icon_s = (ImageView) findView(R.id.iv_icon_s);
		iv_icon_s.setOnClickListener(this);
		if (AppStatus.user != null) {
			tv_name.setText(AppStatus.user.getName());
			tv_name1.setText(AppStatus.user.getName());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lf_1:// 去首页
			if (AppStatus.user != null) {
				// A gender of 100 opens Activity_Evaluate_P and any other value opens
				// Activity_Evaluate_T; with no user, the tap does nothing.
				if (AppStatus.user.getGender() == 100) {
					startActivity(new Intent(context, Activity_Evaluate_P.class));
				} else {
					startActivity(new Intent(context, Activity_Evaluate_T.class));
				}
			}
			break;
		case R.id.lf_2:// 批量评估
			startActivity(new Intent(context, Activity_BatchMain.class));
			break;
		case R.id.lf_3:// 设置
			// Started for a result so onActivityResult can react when the settings screen finishes
			// with RESULT_OK.
			startActivityForResult(new Intent(context, Activity_MySet.class), GO_MYSET);
			break;
		case R.id.iv_icon_s:
			if (menu.isMenuShowing()) {
				menu.showContent();
			} else {
				menu.showMenu();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		// Unlike Activity_Login.login there is no empty check; whatever MyShared holds, including
		// the empty defaults, is sent as is.
		MyShared mShared = new MyShared(context);
		final String account = mShared.getString("account", "");
		final String pwd = mShared.getString("pwd", "");
		Model_Login login = new Model_Login();
		login.setAccount(account);
		login.setPassword(pwd);
		login.setGetui_clientid("");
		MySubscriber observer = new MySubscriber(new SubscriberOnNextListener() {
			@Override
			public void onNext(Object object) {
				dismissPD();
				L.e("setLogin_suc\n" + object.toString());
				try {
					JSONObject jobj = new JSONObject(object.toString());
					// When success is false nothing is shown and AppStatus.user stays null; only
					// onError produces a toast. Here tv_name1 gets the suffix 老师, while initView
					// shows the bare name.
					if (jobj.getBoolean("success")) {
						Type typeOfT = new TypeToken<Bean_User>() {
						}.getType();
						// 开始执行解析
						Bean_User user = new Gson().fromJson(jobj.getString("data"), typeOfT);
						AppStatus.isLogin = true;
						AppStatus.user = user;
						if (AppStatus.user != null) {
							ImageLoader.getInstance().displayImage(AppStatus.user.getHeaderimg(), iv_icon_s,
									getOptions(), new ImageLoaderListener());
							ImageLoader.getInstance().displayImage(AppStatus.user.getHeaderimg(), iv_icon, getOptions(),
									new ImageLoaderListener());
							tv_name.setText(AppStatus.user.getName());
							tv_name1.setText(AppStatus.user.getName() + "老师");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String errorString) {
				dismissPD();
				mToast(errorString);
			}
		}, this);
		RetrofitUtils.getInstance(this).setLogin(login, observer);
		showPD();
	}

	/**
	 * 初始化侧边栏
	 */
	private void initMenu() {
		// 配置SlidingMenu
		menu = new SlidingMenu(this);
		menu.setMode(0);
		menu.setTouchModeAbove(1);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.3f);
		menu.setOffsetFadeDegree(0.5f);
		// Attaching wraps the activity's content in the menu; setMenu then inflates slide_menu,
		// which is why the views below are found through menu rather than findView.
		menu.attachToActivity(this, 0);
		menu.setMenu(R.layout.slide_menu);// 资源xml
		iv_icon = (ImageView) menu.findViewById(R.id.iv_icon);// 头像
		tv_name = (TextView) menu.findViewById(R.id.tv_name);// 名字

		LinearLayout lf1 = (LinearLayout) menu.findViewById(R.id.lf_1);// 首页
		LinearLayout lf2 = (LinearLayout) menu.findViewById(R.id.lf_2);// 批量评估
		LinearLayout lf3 = (LinearLayout) menu.findViewById(R.id.lf_3);// 设置
		lf1.setOnClickListener(this);
		lf2.setOnClickListener(this);
		lf3.setOnClickListener(this);
		// Visibility of the batch entry is decided once, at creation: hidden for gender 100, shown
		// otherwise, and left at the layout default when there is no user yet.
		if (AppStatus.user != null) {
			if (AppStatus.user.getGender() != 100) {
				lf2.setVisibility(View.VISIBLE);
			} else {
				lf2.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 1.菜单打开就关闭菜单
			if (menu.isMenuShowing()) {
				menu.showContent();
				return true;
			}
			// 2.菜单关闭就退出程序
			long curTime = System.currentTimeMillis();
			// Example: a press at 10000 ms with time 0 gives 10000 > 2000, so the toast shows and
			// time becomes 10000; a press at 11500 gives 1500, which falls through to the normal
			// Back handling; a press at 12500 would instead show the toast again.
			if (curTime - time > 2000) {
				Toast.makeText(this, "再按返回,退出应用", Toast.LENGTH_SHORT).show();
				time = curTime;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing isLogin, account and pwd keeps Activity_Login.onCreate from auto-logging in
		// again; finish drops this screen so Back cannot return to it.
		if (requestCode == GO_MYSET && resultCode == RESULT_OK) {// 重新登录
			AppStatus.isLogin = false;
			AppStatus.user = null;
			MyShared mShared = new MyShared(context);
			mShared.putBoolean("isLogin", false);
			mShared.putString("account", "");
			mShared.putString("pwd", "");
			startActivity(new Intent(context, Activity_Login.class));
			this.finish();
		}
	}

}
