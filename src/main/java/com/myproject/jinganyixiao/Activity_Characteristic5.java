/*
 * Shows a student's content-item evaluations for label 5, the last characteristic page; its next
 * button leads to Activity_FiveFingers and its up button back to page 4. onCreate inflates the
 * layout, binds the views and then fires the request, so the list view is ready before the
 * response arrives. A successful JSON reply fills a new Adapter_Characteristic from its data
 * array, while an unsuccessful one shows the returned message.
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
import com.myproject.adapter.Adapter_Characteristic;
import com.myproject.bean.Bean_Itemevaluate;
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

public class Activity_Characteristic5 extends BaseActivity implements View.OnClickListener
{
	/**
	 * Gives the anonymous response listener a reference to the activity for building the adapter
	 * and the toast.
	 */
	private Activity_Characteristic5 context;
	private ImageView iv_back;
	private TextView tv_up,tv_next;
	 
	private XListView mlv_ff;
	
	private List<Bean_Itemevaluate> data1 = new ArrayList<Bean_Itemevaluate>();
	 
	private Adapter_Characteristic ac;
	
	
	/**
	 * Sent as label=5; pages 3 and 4 differ from this page only here, in their layout and in their
	 * neighbours.
	 */
	private int label = 5;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_characteristic5);
		context = this;
		initView();
		getitemevaluate();
	}
	
	@Override
	protected void initView() 
	{
		iv_back = (ImageView) findView(R.id.iv_back);
		tv_up = (TextView) findView(R.id.tv_up);
		tv_next = (TextView) findView(R.id.tv_next);
		iv_back.setOnClickListener(this);
		tv_up.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		
		// The list is bound here so that the later callback can attach its adapter.
		mlv_ff = (XListView) findView(R.id.mlv_ff);
		mlv_ff.setPullLoadEnable(false);
		mlv_ff.setPullRefreshEnable(false);
	}

	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			case R.id.iv_back:
				context.finish();
				break;
			case R.id.tv_up://上一页
				startActivity(new Intent(context, Activity_Characteristic4.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				context.finish();
				break;
			// Leaves the characteristic pages for Activity_FiveFingers, sliding in from the right
			// and finishing this page so that back does not return to it.
			case R.id.tv_next://下一页
				startActivity(new Intent(context, Activity_FiveFingers.class));
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				context.finish();
				break;
	
			default:
				break;
		}	
	}

	/*** 获取内容项评价情况*/
	private void getitemevaluate()
	{
		// Gives typeid=6, itemid=0, label=5 and schooltermstage=0, with studentid and schooltermid
		// read from AppStatus when the request is made.
		String url = "/api/info/getitemevaluate" + "?typeid=" + 6 + "&studentid="+AppStatus.stuid +
							"&itemid="+0+"&label="+label+"&schooltermid="+AppStatus.schooltermid+
							"&schooltermstage="+0;
		L.e("获取内容项评价情况"+url);
		RetrofitUtils.getInstance(this).getitemevaluate(url,
				new MySubscriber(new SubscriberOnNextListener() {
					@Override
					public void onNext(Object o) {
						L.json("getitemevaluate_suc\n"+o.toString());
						try 
						{
							JSONObject jsonObject = new JSONObject(o.toString());
								// getBoolean throws when success is missing, and the catch below
								// absorbs this without touching the list.
								if(jsonObject.getBoolean("success"))
								{
									String data = jsonObject.getString("data");
									if(!TextUtils.isEmpty(data))
									{
										// Gson needs the full generic type from the TypeToken to
										// build Bean_Itemevaluate elements rather than untyped
										// maps.
										Type type = new TypeToken<List<Bean_Itemevaluate>>() {}.getType(); 
										data1 = new Gson().fromJson(data, type);
										
										ac = new Adapter_Characteristic(context, data1);
										mlv_ff.setAdapter(ac);
									}
								}
								else
								{
									Toast.makeText(context, ""+jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
								}
						} 
						catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onError(String error) {
					}
				}, this));
	}

}
