/*
 * Shows a full-screen dialog with a message, a confirm button and a close area. The constructor
 * stores the text and the MyDialog style, and onCreate builds the view when the dialog is first
 * shown. Both controls simply dismiss the dialog, so no result goes back to the caller.
 * Activity_Batch uses it to report whether a score upload worked.
 */
package com.myproject.dialig;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.myproject.jinganyixiao.R;

public class Dialog_Tip3 extends Dialog {
	private Context context;
	/**
	 * Stays empty until the constructor sets it, and is shown in tv_content by onCreate.
	 */
	private String message = "";
	public Dialog_Tip3(Context context, String message) {
		super(context,R.style.MyDialog);
		this.context = context;
		this.message = message;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type3);

        Window window = getWindow();
        // Makes the window fill the screen on every API level, before the status bar handling
        // below.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            // Lays the content out under the status bar; the transparent bar colour set below
            // keeps that area showing the dialog's background.
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(message);
		TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		// Confirm and close do the same thing here: both only dismiss, and neither reports which
		// one was tapped.
		tv_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LinearLayout ll_close = (LinearLayout) findViewById(R.id.ll_close);
		ll_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

	}

}
