/*
 * Shows the app's version on a static about page. The version name comes from MyUtils and is
 * prefixed with "Version"; the back arrow finishes the page.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.utils.BaseActivity;
import com.myproject.utils.MyUtils;

public class Activity_About extends BaseActivity implements View.OnClickListener {

	private Activity_About context;
	private ImageView iv_back;
	private TextView tv_version;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		context = this;
		initView();

	}

	@Override
	protected void initView() {
		tv_version = (TextView) findView(R.id.tv_version);
		iv_back = (ImageView) findView(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// Adds no separator, so a version name of 1.2 is shown as "Version1.2".
		tv_version.setText("Version" + MyUtils.getVersionName(context)); // 设置版本

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Finishing returns to whichever screen opened this page.
			context.finish();
			break;
		}
	}

}
