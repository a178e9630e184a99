/*
 * Shows the first page of a student's typeid 11 evaluations for one term stage, and decides where
 * the back arrow leads. On start, gettypes reads the current stage and sets check and the selector
 * icon. It then calls getitemevaluate, so the list first appears at that stage. getitemevaluate1
 * runs at the same time and stores item 26 of typeid 7 in autonomy. Tapping iv_select flips check
 * and reloads the list, while tv_up and tv_next each open another screen and finish this one.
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

/****
 * 
 *         日常习惯和内容
 * 
 * Shows the first page of the typeid 11 item list for the selected term stage. The last five
 * items are left to Activity_Habit1. It also loads one typeid 7 item whose evaluations decide
 * where tv_up leads.
 */
public class Activity_Habit extends BaseActivity implements View.OnClickListener {

	/**
	 * Kept so the anonymous subscribers can hand the activity to Toast and to the adapter.
	 */
	private Activity_Habit context;

	private XListView mlv_ff;
	private ImageView iv_back, iv_select;
	private TextView tv_up, tv_next;

	private List<Bean_Itemevaluate> data = new ArrayList<Bean_Itemevaluate>();
	private Adapter_Habit ac;

	/**
	 * Set once by gettypes, then changed by the iv_select toggle, which maps 1 to 2 and any other
	 * value to 1.
	 */
	private int check = 1;// 当前选择的学期阶段
	private int typeid = 11;

	/**
	 * Stage from the first gettypes entry. It stays 0 if that list is empty, so the adapter flag
	 * is then false for both stages.
	 */
	private int schooltermstage = 0;

	/**
	 * Filled by getitemevaluate1. It is null until that reply arrives, or if no item 26 is found.
	 */
	private Bean_Itemevaluate autonomy = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_habit);
		context = this;
		initView();
		// Both requests go out together and their replies may come back in either order. Until
		// getitemevaluate1 answers, tv_up sees autonomy as null.
		gettypes();
		getitemevaluate1();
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
		// Paging and pull-to-refresh are off, because each load builds a fresh adapter instead.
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
			// Each branch reloads the list for the new stage right after switching the icon.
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
			// Gender 2 always goes back to Autonomy, whatever item 26 holds.
			if (AppStatus.user.getGender() == 2) {
				startActivity(new Intent(context, Activity_Volunteer_Autonomy.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				context.finish();
			} else {
				// 关联的自主管理项有评价内容时跳转自主管理，否则跳转校外实践
				if (autonomy != null && autonomy.getEvaluates() != null && autonomy.getEvaluates().length > 0) {
					startActivity(new Intent(context, Activity_Volunteer_Autonomy.class));
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					context.finish();
				} else {
					// Also reached when getitemevaluate1 has not replied yet, or found no item 26.
					startActivity(new Intent(context, Activity_Volunteer_OutSchool.class));
					overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
					context.finish();
				}
			}
			break;

		case R.id.tv_next:
			startActivity(new Intent(context, Activity_Habit1.class));
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			context.finish();
			break;
		}
	}

	/**
	 * 获取内容项评价情况
	 */
	private void getitemevaluate() {
		// itemid=0 and the stage held in check. studentid and schooltermid come from the shared
		// AppStatus.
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
									// Replaces the whole list, so items from the other stage do
									// not linger.
									Activity_Habit.this.data = new Gson().fromJson(res, listType);

									// 最后5项在下一页显示; with fewer than ten, the items past the fifth go there
									for (int i = 0; i < 5 && Activity_Habit.this.data.size() > 5; i++) {
										Activity_Habit.this.data
												.remove(Activity_Habit.this.data.size() - 1);
									}
									// The last argument is true only while viewing the stage
									// gettypes reported. For example, with schooltermstage 2 it is
									// true at check 2 and false after toggling to 1.
									ac = new Adapter_Habit(context, Activity_Habit.this.data, typeid,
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
		// onlyevaluate=false asks for every type under typeid 11. Only the first entry's stage is
		// used.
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
								// The list loads at the reported stage. A value other than 1 or 2
								// leaves the icon unchanged.
								check = schooltermstage;
								if (check == 1) {
									iv_select.setImageResource(R.drawable.bt_select1);
								} else if (check == 2) {
									iv_select.setImageResource(R.drawable.bt_select2);
								}
							}
							// Called even when the type list comes back empty; check then keeps
							// its prior value, 1 on first load.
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

	/**
	 * 获取内容项评价情况
	 */
	private void getitemevaluate1() {
		// Fixed typeid 7 and stage 0, independent of check. It runs only from onCreate, so
		// toggling the stage never refreshes autonomy.
		String url = "/api/info/getitemevaluate?" + "typeid=7" + "&studentid=" + AppStatus.stuid + "&itemid=0"
				+ "&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=0";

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
									List<Bean_Itemevaluate> mData = new Gson().fromJson(res, listType);

									for (int i = 0; i < mData.size(); i++) {
										// The first itemid 26 wins, and return leaves onNext at
										// once. If none matches, autonomy keeps its previous
										// value.
										if (mData.get(i).getItemid()==26) {
											autonomy = mData.get(i);
											return;
										}
									}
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
