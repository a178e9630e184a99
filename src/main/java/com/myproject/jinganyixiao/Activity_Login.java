/*
 * Collects an account and password, rejects empty input, sends both to the login service and, on
 * success, stores the parsed user in AppStatus and the credentials in MyShared before opening
 * Activity_Main. When MyShared already holds isLogin true, onCreate refills the fields with the
 * saved account and password and submits them straight away. The request runs through
 * RetrofitUtils with a MySubscriber; its listener dismisses the progress dialog that is shown
 * right after the call is issued. A server-side refusal shows the server's message in Dialog_Tip1,
 * and a transport error shows a toast.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_User;
import com.myproject.dialig.Dialog_Tip1;
import com.myproject.model.Model_Login;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.myproject.utils.MyShared;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Login extends BaseActivity implements View.OnClickListener {
	/**
	 * Kept so the anonymous listener inside login() can reach this activity, since inside that
	 * listener this refers to the listener itself.
	 */
	private Activity_Login context;
	private TextView tv_login, tv_back_psw, tv_reset, tv_clause, tv_clause1;// 登录、忘记密码、注册
	private EditText et_id, et_psw;// 账号、密码
	private MyShared mShared;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		mShared = new MyShared(context);
		initView();
		// initView must have run so the EditTexts exist; the saved values go into the fields and
		// login() reads them back from there, so auto-login passes the same checks as a manual
		// tap.
		if (mShared.getBoolean("isLogin", false)) {
			et_id.setText(mShared.getString("account", ""));
			et_psw.setText(mShared.getString("pwd", ""));
			login();
		}
	}

	@Override
	protected void initView() {
		et_id = (EditText) findView(R.id.et_id);// 输入身份证号或者专家号
		et_psw = (EditText) findView(R.id.et_psw);// 输入密码
		tv_login = (TextView) findView(R.id.tv_login);
		tv_back_psw = (TextView) findView(R.id.tv_back_psw);
		tv_reset = (TextView) findView(R.id.tv_reset);
		tv_login.setOnClickListener(this);
		tv_back_psw.setOnClickListener(this);
		tv_reset.setOnClickListener(this);
		tv_clause = (TextView) findView(R.id.tv_clause);// 用户协议
		tv_clause.setOnClickListener(this);
		tv_clause1 = (TextView) findView(R.id.tv_clause1);// 用户协议
		tv_clause1.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			login();
			break;
		case R.id.tv_back_psw:// 忘记密码
			startActivity(new Intent(context, Activity_ResetPsw.class));
			break;
		case R.id.tv_reset:// 注册
			startActivity(new Intent(context, Activity_Register.class));
			break;
		case R.id.tv_clause:// 用户协议
			startActivity(new Intent(context, Activity_Privacy.class));
			break;
		case R.id.tv_clause1:// 用户协议
			startActivity(new Intent(context, Activity_Privacy1.class));
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	public void login() {
		// Both values are trimmed, so a password of only spaces counts as empty and is rejected;
		// the trimmed values are also what gets saved on success.
		final String account = et_id.getText().toString().trim();
		final String pwd = et_psw.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(context, "请输入正确的身份证号或专家号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
			return;
		}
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
					// The reply is JSON with a boolean success, a data object on success and a
					// message otherwise; a missing key throws JSONException, which is only logged,
					// leaving the user on this screen.
					if (jobj.getBoolean("success")) {
						Type typeOfT = new TypeToken<Bean_User>() {
						}.getType();
						// 开始执行解析
						Bean_User user = new Gson().fromJson(jobj.getString("data"), typeOfT);
						Toast.makeText(context, user.getName() + "登录成功", Toast.LENGTH_SHORT).show();
						// These three keys feed later runs: onCreate here auto-logs in from them,
						// Activity_Main.login resends account and pwd, and Activity_ModifyPsw uses
						// pwd as the old password.
						mShared.putBoolean("isLogin", true);
						mShared.putString("account", account);
						mShared.putString("pwd", pwd);
						AppStatus.isLogin = true;
						AppStatus.user = user;
						startActivity(new Intent(context, Activity_Main.class));
						// Finishing removes the login screen from the back stack, so Back from
						// Activity_Main does not return here.
						context.finish();
					} else {
						new Dialog_Tip1(context, jobj.getString("message") + "", false).show();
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
		// The call is issued first and the dialog shown after; both onNext and onError call
		// dismissPD to close it.
		RetrofitUtils.getInstance(this).setLogin(login, observer);
		showPD();
	}

}
