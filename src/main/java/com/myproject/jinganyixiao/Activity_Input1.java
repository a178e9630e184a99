/*
 * Collects a department and a post, both required, and uploads them joined as serviceposition in
 * an evaluation with evaluatemethod 3. itemid and typeid come from the starting Intent. Success
 * only shows a toast: the screen stays open and sets no activity result. A refusal or an error
 * also shows a toast.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/****
 * 
 *         工作 
 * 
 * Uploads a department and post for the current student as a method-3 evaluation, without
 * images or words.
 */
public class Activity_Input1 extends BaseActivity implements View.OnClickListener {

	private Activity_Input1 context;

	private EditText ed_content;
	private EditText ed_content1;
	private ImageView iv_back;
	private TextView tv_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input1);
		context = this;
		initView();
	}

	@Override
	protected void initView() {
		ed_content = (EditText) findView(R.id.ed_content);
		ed_content1 = (EditText) findView(R.id.ed_content1);
		iv_back = (ImageView) findView(R.id.iv_back);
		tv_next = (TextView) findView(R.id.tv_next);
		tv_next.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;

		case R.id.tv_next:
			upWords();
			break;
		}
	}

	private void upWords() {
		String content = ed_content.getText().toString().trim();
		String content1= ed_content1.getText().toString().trim();
		// The department is checked first, so when both are empty only its prompt appears.
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "请输入部门", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(content1)) {
			Toast.makeText(context, "请输入岗位", Toast.LENGTH_SHORT).show();
			return;
		}
		// -1 is sent when the caller gave no such extra; it is not checked here.
		int itemid = getIntent().getIntExtra("itemid", -1);
		int typeid = getIntent().getIntExtra("typeid", -1);
		// Only the current student, AppStatus.stuid, is evaluated.
		int[] ids = { AppStatus.stuid };
		
		Model_UpEvaluate model = new Model_UpEvaluate();
		model.setItemid(itemid);
		model.setTypeid(typeid);
		model.setEvaluatemethod(3);
		model.setIscheck(false);
		model.setStudentids(ids);
		// Joined with no separator: department "A" and post "B" are sent as "AB".
		model.setServiceposition(content+content1);


		RetrofitUtils.getInstance(context).upevaluate(model, new MySubscriber(new SubscriberOnNextListener() {

			@Override
			public void onNext(Object o) {
				L.e("upevaluate_suc\n" + o.toString());
				try {
					JSONObject obj = new JSONObject(o.toString());
					if (obj.getBoolean("success")) {
						// The screen stays open after success, so tapping tv_next again sends
						// another upload.
						Toast.makeText(context, "岗位上传成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String s) {
				// The error text from the subscriber is shown as is, and both fields keep their
				// input.
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		}, context));
	}
}
