/*
 * Shows the second page of the typeid 11 evaluations. It uses the same stage lookup and list
 * request as Activity_Habit, but drops the first five items. gettypes sets check from the first
 * type's stage and then calls getitemevaluate. iv_select toggles the stage and reloads the list.
 * tv_up returns to Activity_Habit and tv_next moves on to Activity_Activity, each finishing this
 * screen.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.adapter.Adapter_Habit;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Project;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second page of the typeid 11 list, on the same layout as Activity_Habit.
 * It drops the first five items that Activity_Habit shows.
 */
public class Activity_Habit1 extends BaseActivity implements View.OnClickListener {

	private Activity_Habit1 context;

	private XListView mlv_ff;
	private ImageView iv_back, iv_select;
	private TextView tv_up, tv_next;

	private List<Bean_Itemevaluate> data = new ArrayList<Bean_Itemevaluate>();
	private Adapter_Habit ac;

	private int check = 1;// 当前选择的学期阶段
	private int typeid = 11;

	/**
	 * Stays 0 when gettypes returns no types, so the adapter flag is then false for both stages.
	 */
	private int schooltermstage = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit);
		context = this;
		initView();
		// Only the stage and the list are loaded here. Unlike the first page, there is no item 26
		// lookup.
		gettypes();
	}

	@Override
	protected void initView() {
		iv_back = (ImageView) findView(R.id.iv_back);
		tv_up = (TextView) findView(R.id.tv_up);
		tv_next = (TextView) findView(R.id.tv_next);
		iv_select = (ImageView) findView(R.id.iv_select);
		iv_select.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_up.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		mlv_ff = (XListView) findView(R.id.mlv_ff);
		mlv_ff.setPullLoadEnable(false);
		mlv_ff.setPullRefreshEnable(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;
		case R.id.iv_select:
			// 1 becomes 2 and any other value becomes 1, then the list is fetched again for that
			// stage.
			if (check == 1) {
				check = 2;
				iv_select.setImageResource(R.drawable.bt_select2);
				getitemevaluate();
			} else {
				check = 1;
				iv_select.setImageResource(R.drawable.bt_select1);
				getitemevaluate();
			}
			break;
		case R.id.tv_up:
			startActivity(new Intent(context, Activity_Habit.class));
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			context.finish();
			break;

		case R.id.tv_next:
			startActivity(new Intent(context, Activity_Activity.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			context.finish();
			break;
		}
	}

	/**
	 * 获取内容项评价情况
	 */
	private void getitemevaluate() {
		// Same query as the first page, so item positions line up across the two screens.
		String url = "/api/info/getitemevaluate?" + "typeid=" + typeid + "&studentid=" + AppStatus.stuid + "&itemid=0"
				+ "&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=" + check;

		L.e("获取内容项评价情况" + url);
		RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(
				new SubscriberOnNextListener() {

					@Override
					public void onNext(Object o) {
						L.json("getitemevaluate_suc\n" + o.toString());
						try {
							JSONObject obj = new JSONObject(o.toString());
							if (obj.getBoolean("success")) {
								String res = obj.getString("data");
								if (!TextUtils.isEmpty(res)) {
									Type listType = new TypeToken<List<Bean_Itemevaluate>>() {
									}.getType();
									// Replaces the previous list outright on each load.
									Activity_Habit1.this.data = new Gson().fromJson(res, listType);

									// 前5项已在上一页显示
									for (int i = 0; i < 5 && !Activity_Habit1.this.data.isEmpty(); i++) {
										Activity_Habit1.this.data.remove(0);
									}
									// True only while viewing the stage that gettypes reported as
									// current.
									ac = new Adapter_Habit(context, Activity_Habit1.this.data, typeid,
											schooltermstage == check);
									mlv_ff.setAdapter(ac);
								}
							} else {
								Toast.makeText(context, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(String s) {
					}
				}, this));
	}

	/**
	 * 获取学生表现内容类别
	 */
	private void gettypes() {
		String url = "/api/info/gettypes?" + "onlyevaluate=false&typeid=" + typeid;

		L.e("获取内容类别" + url);
		RetrofitUtils.getInstance(this).gettypes(url, new MySubscriber(new SubscriberOnNextListener() {

			@Override
			public void onNext(Object o) {
				L.json("gettypes_suc\n" + o.toString());
				try {
					JSONObject obj = new JSONObject(o.toString());
					if (obj.getBoolean("success")) {
						String res = obj.getString("data");
						if (!TextUtils.isEmpty(res)) {
							Type listType = new TypeToken<List<Bean_Project>>() {
							}.getType();
							List<Bean_Project> mData = new Gson().fromJson(res, listType);

							if (mData.size() > 0) {
								schooltermstage = mData.get(0).getSchooltermstage();
								check = schooltermstage;
								if (check == 1) {
									iv_select.setImageResource(R.drawable.bt_select1);
								} else {
									iv_select.setImageResource(R.drawable.bt_select2);
								}
							}
							// Runs even if the type list was empty, keeping check at its prior
							// value.
							getitemevaluate();

						}
					} else {
						Toast.makeText(context, "" + obj.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String s) {
			}
		}, this));
	}

}
