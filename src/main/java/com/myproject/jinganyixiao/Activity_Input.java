/*
 * Takes one sentence and sends it in a single upevaluate call with evaluatemethod 1, using itemid,
 * typeid and imgurl from the starting Intent. On success it returns RESULT_OK and closes. A server
 * refusal or a network error only shows a toast and leaves the screen open for another try.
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
 *         习惯 一句话
 * 
 * Uploads one sentence plus the image passed in as imgurl, for the current student only.
 */
public class Activity_Input extends BaseActivity implements View.OnClickListener {

	private Activity_Input context;

	private EditText ed_content;
	private ImageView iv_back;
	private TextView tv_next;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input);
		context = this;
		initView();
	}

	@Override
	protected void initView() {
		ed_content = (EditText) findView(R.id.ed_content);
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
		// Trimmed, so input made only of spaces counts as empty and is refused before any request.
		String content = ed_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(context, "请输入一句话", Toast.LENGTH_SHORT).show();
			return;
		}
		// -1 is sent when the caller gave no such extra; it is not checked here.
		int itemid = getIntent().getIntExtra("itemid", -1);
		int typeid = getIntent().getIntExtra("typeid", -1);

		String imgurl = getIntent().getStringExtra("imgurl");
		// A one-element array, so the evaluation targets only AppStatus.stuid.
		int[] ids = { AppStatus.stuid };

		// Always exactly one image entry, taken as passed in.
		String[] images = { imgurl };
		Model_UpEvaluate model = new Model_UpEvaluate();
		model.setItemid(itemid);
		model.setImages(images);
		model.setTypeid(typeid);
		model.setEvaluatemethod(1);
		model.setIscheck(false);
		model.setWords(content);
		model.setStudentids(ids);

		RetrofitUtils.getInstance(context).upevaluate(model, new MySubscriber(new SubscriberOnNextListener() {

			@Override
			public void onNext(Object o) {
				L.e("upevaluate_suc\n" + o.toString());
				try {
					JSONObject obj = new JSONObject(o.toString());
					if (obj.getBoolean("success")) {
						Toast.makeText(context, "一句话上传成功", Toast.LENGTH_SHORT).show();
						// No result data is returned, so the caller learns only that the upload
						// succeeded.
						setResult(RESULT_OK, null);
						context.finish();
					} else {
						Toast.makeText(context, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String s) {
				// Network or transport failures show the subscriber's message, and the entered
				// text stays in place.
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		}, context));
	}
}
