/*
 * Shows a student's content-item evaluations for label 4, the middle page between pages 3 and 5 in
 * a chain walked by the up and next buttons. onCreate sets the layout and calls initView before
 * getitemevaluate, so mlv_ff is bound before the asynchronous callback gives it an adapter. The
 * callback parses the response JSON, builds a list adapter from its data array on success, and
 * toasts the server message otherwise.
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

public class Activity_Characteristic4 extends BaseActivity implements View.OnClickListener
{
	/**
	 * Lets the anonymous listener use this activity as the context for the adapter and the toast.
	 */
	private Activity_Characteristic4 context;
	private ImageView iv_back;
	private TextView tv_up,tv_next;
	
	private XListView mlv_ff;
	
	private List<Bean_Itemevaluate> data1 = new ArrayList<Bean_Itemevaluate>();
	 
	private Adapter_Characteristic ac;

	
	/**
	 * Becomes the label query value; it is the only field that sets this page's request apart from
	 * pages 3 and 5.
	 */
	private int label = 4;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_characteristic4);
		context = this;
		initView();
		getitemevaluate();
	}
	
	@Override
	protected void initView() 
	{
		iv_back = (ImageView)findView(R.id.iv_back);
		tv_up = (TextView)findView(R.id.tv_up);
		tv_next = (TextView)findView(R.id.tv_next);
		iv_back.setOnClickListener(this);
		tv_up.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		
		mlv_ff = (XListView) findView(R.id.mlv_ff);
		// Loading more and pull-to-refresh are both off, because the page shows one fetched list
		// and does no paging.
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
			// Going back to page 3 slides in from the left, and finishing this page keeps the back
			// stack one page deep.
			case R.id.tv_up://上一页
				startActivity(new Intent(context, Activity_Characteristic3.class));
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				context.finish();
				break;
			case R.id.tv_next://下一页
				startActivity(new Intent(context, Activity_Characteristic5.class));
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
		// For example, this yields typeid=6, itemid=0, label=4 and schooltermstage=0, with the
		// student and term ids read from AppStatus when the request is made.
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
								if(jsonObject.getBoolean("success"))
								{
									String data = jsonObject.getString("data");
									// An empty data string sets no adapter, so the list stays
									// blank.
									if(!TextUtils.isEmpty(data))
									{
										Type type = new TypeToken<List<Bean_Itemevaluate>>() {}.getType(); 
										// Replaces the initial empty list with the parsed one
										// before it is handed to the new adapter.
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
