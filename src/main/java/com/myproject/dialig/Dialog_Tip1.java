/*
 * Shows a full-screen dialog with one message and a close area. The constructor only stores the
 * text and the MyDialog1 style. The text is put on screen in onCreate, which the platform calls
 * the first time the dialog is shown. Tapping the close area dismisses the dialog.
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

/**
 * 提示带按钮的对话框
 */
public class Dialog_Tip1 extends Dialog {
	/**
	 * Holds the context passed in; nothing reads it after the constructor.
	 */
	private Context context;
	/**
	 * Starts empty and is replaced by the constructor argument before onCreate reads it.
	 */
	private String message = "";
    private boolean flag = false;
	public Dialog_Tip1(Context context, String message,boolean flag) {
		super(context,R.style.MyDialog1);
		this.context = context;
		this.message = message;
        this.flag = flag;
	}

	/**
	 * Runs once, when the dialog is first shown, so the layout must be set before any findViewById
	 * call below can find its views.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_type1);

        Window window = getWindow();
        // Stretches the dialog window to the whole screen, so the layout's own background covers
        // everything behind it.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 5.0以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = window.getDecorView();
            //两个 flag 要结合使用，表示让应用的主体内容占用系统状态栏的空间
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Devices older than API 21 cannot set a status bar colour, so a translucent status
            // bar is requested instead.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		TextView tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setText(message);
		LinearLayout ll_close = (LinearLayout) findViewById(R.id.ll_close);
		// The close area is the only control in this layout, and it only dismisses the dialog.
		ll_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
