/*
 * Lets the user pick one class, then several of its students, and submit one evaluation for that
 * item on all of them. Classes load once at startup from the server into data. Choosing a class
 * sets classroomid and unlocks the student search, which fills data1 and the student list. Row
 * taps, the select-all toggle and grid taps all change the selection map stuids, then call setData
 * to rebuild data2 and the grid of chosen students. Submitting sends the ids in data2.
 */
package com.myproject.jinganyixiao;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.adapter.Adapter_Class;
import com.myproject.adapter.Adapter_Students;
import com.myproject.adapter.Adapter_StudentsGv;
import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Grade;
import com.myproject.bean.Bean_Student;
import com.myproject.dialig.Dialog_Tip3;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.ImageLoaderListener;
import com.myproject.utils.L;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.view.MyGridView;
import com.view.MyListView;
import com.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Batch1 extends BaseActivity implements View.OnClickListener {
	private Activity_Batch1 context;
	private LinearLayout ll_class,ll_classlv,ll_studentlv,rl_student;
	private ImageView iv_down,iv_down1,iv_search,iv_all,iv_badge1,iv_back;
	private Adapter_Class as;
	private XListView mlv_class;
	private List<Bean_Classroom> data=new ArrayList<>();
	/**
	 * data1 holds the student rows of the current search result, and data2 holds the chosen
	 * students shown in the grid; data2 is rebuilt from stuids on every setData call.
	 */
	private List<Bean_Student> data1=new ArrayList<>(),data2=new ArrayList<>();
	private TextView tv_next,tv_class,tv_student;
	private Adapter_Students acs;
	private Adapter_StudentsGv acg;
	private MyListView mlv_student;
	private MyGridView gv_students;
	private EditText ed_ss_content;
	/**
	 * classroomid stays -1 until a class row is tapped, and the student dropdown refuses to open
	 * while it is -1. classIndex is the chosen row's index in data.
	 */
	private int itemid,classroomid=-1,classIndex=-1;
	/**
	 * Selected students keyed by stuid, so selecting the same student twice keeps one entry; the
	 * same map is passed to Adapter_Students.
	 */
	private Map<Integer, Bean_Student> stuids=new HashMap<Integer, Bean_Student>();
	/**
	 * Flipped on each select-all tap; false means the next tap selects every listed student.
	 */
	private boolean isAll=false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setSteepStatusBar(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch1);
		context=this;
		// Falls back to -1 when the intent has no item id; that value is then sent in both the
		// class request and the submission.
		itemid=getIntent().getIntExtra("itemid", -1);
		// The class request starts before the views are bound, and its reply only appends to data,
		// so no view is needed when it arrives.
		getevaluateclassroombyitem();
		initView();
	}

	@Override
	protected void initView() {
		tv_student=(TextView) findView(R.id.tv_student);
		iv_badge1=(ImageView) findView(R.id.iv_badge1);
		iv_search=(ImageView) findView(R.id.iv_search);
		iv_all=(ImageView) findView(R.id.iv_all);
		iv_all.setOnClickListener(this);
		ed_ss_content=(EditText) findView(R.id.ed_ss_content);
		ed_ss_content.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only a non-empty trimmed keyword triggers a search, so clearing the box leaves
				// the last result list as it is.
				String keyword = ed_ss_content.getText().toString().trim();
				if(!TextUtils.isEmpty(keyword)){
					iv_search.setImageResource(R.drawable.icon_search_on);
					serchstudent(keyword);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		iv_back=(ImageView) findView(R.id.iv_back);
		iv_down=(ImageView) findView(R.id.iv_down);
		iv_down1=(ImageView) findView(R.id.iv_down1);
		tv_class=(TextView) findView(R.id.tv_class);
		tv_next=(TextView) findView(R.id.tv_next);
		tv_class.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_down.setOnClickListener(this);
		iv_down1.setOnClickListener(this);
		ll_studentlv=(LinearLayout) findView(R.id.ll_studentlv);
		rl_student=(LinearLayout) findView(R.id.rl_student);
		mlv_student=(MyListView) findView(R.id.mlv_student);
		mlv_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView iv_check=(ImageView) view.findViewById(R.id.iv_check);
				// The row's check icon is the toggle: if it is hidden the student is added to
				// stuids, otherwise removed, and the grid is then rebuilt to match.
				if(iv_check.getVisibility()==View.GONE){
					stuids.put(data1.get(position).getStuid(), data1.get(position));
					iv_check.setVisibility(View.VISIBLE);
				}else{
					stuids.remove(data1.get(position).getStuid());
					iv_check.setVisibility(View.GONE);
				}
				setData();
			}
		});
		ll_class=(LinearLayout) findView(R.id.ll_class);
		ll_classlv=(LinearLayout) findView(R.id.ll_classlv);
		mlv_class=(XListView) findView(R.id.mlv_class);
		mlv_class.setPullLoadEnable(false);
		mlv_class.setPullRefreshEnable(false);
		mlv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ll_classlv.setVisibility(View.GONE);
				ll_class.setBackgroundResource(R.drawable.bg_search);
				iv_down.setImageResource(R.drawable.icon_down);
				// The tapped position is shifted down by one before indexing data, so position 1
				// reads data[0].
				classIndex=position-1;
				classroomid=data.get(classIndex).getClassroomid();
				tv_class.setText(data.get(position-1).getSchoolgrade()
						+ data.get(position-1).getClassname());
				// Changing class drops every selected student, so a submission never mixes
				// students from an earlier class.
				stuids.clear();
				setData();
			}
		});
		gv_students=(MyGridView) findView(R.id.gv_students);
		gv_students.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Removing from stuids also unticks the student in the list once acs is notified.
				stuids.remove(data2.get(position).getStuid());
				setData();
				acs.notifyDataSetChanged();
			}
		});
		String activeicon=getIntent().getStringExtra("activeicon");
		ImageLoader.getInstance().displayImage(activeicon,iv_badge1,getOptions(),new ImageLoaderListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			context.finish();
			break;
		case R.id.tv_next:
			upevaluate();
			break;
		case R.id.iv_down:
			// Opening one dropdown first closes the other, so at most one list is expanded at a
			// time.
			if (ll_classlv.getVisibility() == View.GONE) {
				if (ll_studentlv.getVisibility() == View.VISIBLE) {
					ll_studentlv.setVisibility(View.GONE);
					rl_student.setBackgroundResource(R.drawable.bg_search);
					iv_down1.setImageResource(R.drawable.icon_down);
				}
				if (data.size() > 0) {
					iv_down.setImageResource(R.drawable.icon_up);
					ll_classlv.setVisibility(View.VISIBLE);
					ll_class.setBackgroundResource(R.drawable.bg_search2);
					as = new Adapter_Class(context, data,classroomid);
					mlv_class.setAdapter(as);
				}else{
					mToast("暂无权限");
				}
			} else {
				ll_classlv.setVisibility(View.GONE);
				ll_class.setBackgroundResource(R.drawable.bg_search);
				iv_down.setImageResource(R.drawable.icon_down);
			}
			break;
		case R.id.iv_down1:
			if (ll_studentlv.getVisibility() == View.GONE) {
				if (ll_classlv.getVisibility() == View.VISIBLE) {
					ll_classlv.setVisibility(View.GONE);
					ll_class.setBackgroundResource(R.drawable.bg_search);
					iv_down.setImageResource(R.drawable.icon_down);
				}
				if(classroomid==-1){
					mToast("请先选择班级");
					return;
				}
				// An empty keyword asks for the whole class; the reply handler is what shows the
				// list and flips the arrow.
				serchstudent("");
			}else{
				gv_students.setVisibility(View.GONE);
				ll_studentlv.setVisibility(View.GONE);
				rl_student.setBackgroundResource(R.drawable.bg_search);
				iv_down1.setImageResource(R.drawable.icon_down);
				// Collapsing writes a short summary: the first name, then " 、" plus the next two
				// names, and at a fourth name "……" ends it. Five chosen gives "A 、B 、C……", while
				// three give "A 、B 、C" with no ellipsis.
				String str="";
				if(data2.size()>0){
					for (int i = 0; i < data2.size(); i++) {
						if(i==0){
							str=data2.get(i).getStuname();
						}else{
							if(i==3){
								str+="……";
								break;
							}
							str+=" 、"+data2.get(i).getStuname();
						}
					}
				}
				tv_student.setText(str);
			}
			break;
		case R.id.iv_all:
			if(isAll){
				isAll=!isAll;
				iv_all.setImageResource(R.drawable.icon_all_on);
				stuids.clear();
				setData();
				if(acs!=null){
					acs.notifyDataSetChanged();
				}
			}else{
				isAll=!isAll;
				iv_all.setImageResource(R.drawable.icon_all_off);
				// Selects every row in the current result only; students chosen earlier from other
				// searches stay in stuids.
				for (int i = 0; i < data1.size(); i++) {
					stuids.put(data1.get(i).getStuid(),data1.get(i));
				}
				setData();
				if(acs!=null){
					acs.notifyDataSetChanged();
				}
			}
			
			break;
		}
	}
	/**
	 * Order in data2 follows HashMap key iteration, not the order of taps, and this order is also
	 * the order of ids sent on submit.
	 */
	private void setData() {
		data2.clear();
		// A new grid adapter is made on every call instead of notifying the old one.
		for (Integer i : stuids.keySet()) {
			data2.add(stuids.get(i));
		}
		acg=new Adapter_StudentsGv(context, data2);
		gv_students.setAdapter(acg);
	}
	private void getevaluateclassroombyitem() {
		String url = "/api/info/getevaluateclassroombyitem?itemid="+itemid;
		L.e("根据项目内容获取可评价的年级和班级" + url);
		RetrofitUtils.getInstance(this).getevaluateclassroombyitem(url,new MySubscriber(new SubscriberOnNextListener() {

			@Override
			public void onNext(Object obj) {
				L.json("getevaluateclassroombyitem_suc\n" + obj.toString());
				JSONObject object;
				try {
					object = new JSONObject(obj.toString());
					if (object.getBoolean("success")) {
						String json=object.getString("data");
						if(!TextUtils.isEmpty(json)){
							Type tp=new TypeToken<List<Bean_Grade>>(){}.getType();
							List<Bean_Grade> grades = new Gson().fromJson(json, tp);
							// Flattens grades into one list of classrooms, and stamps each with
							// its grade name so tv_class can show grade plus class name. With
							// grade G holding classes 1 and 2, data gains two entries, both with
							// schoolgrade G.
							for (int i = 0; i < grades.size(); i++) {
								List<Bean_Classroom> classrooms = grades.get(i).getClassrooms();
								for (int j = 0; j < classrooms.size(); j++) {
									Bean_Classroom classroom = classrooms.get(j);
									classroom.setSchoolgrade(grades.get(i).getGradename());
									data.add(classroom);
								}
							}
						}
					} else {
						Toast.makeText(context, object.getString("message")+"", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				mToast(msg);
			}
		}, context));
	}
	
	/*** 获取学校学生  */
	private void serchstudent(String keyword) {
		// The keyword is URL-encoded, so spaces or non-ASCII names survive in the query string.
		String url = "/api/common/getstudent"
				+ "?classroomid="+classroomid+"&keywords=" + Uri.encode(keyword);
		L.e("获取学校学生" + url);
		RetrofitUtils.getInstance(this).getstudent(url,new MySubscriber(new SubscriberOnNextListener() {

			@Override
			public void onNext(Object obj) {
				L.json("getstudent_suc\n" + obj.toString());
				JSONObject object;
				try {
					object = new JSONObject(obj.toString());
					if (object.getBoolean("success")) {
						String json=object.getString("data");
						if(!TextUtils.isEmpty(json)){
							Type tp=new TypeToken<List<Bean_Classroom>>(){}.getType();
							// The student panel is opened and the summary text cleared only when
							// the reply carries data, so a failed reply leaves the panel shut.
							tv_student.setText("");
							ll_studentlv.setVisibility(View.VISIBLE);
							gv_students.setVisibility(View.VISIBLE);
							rl_student.setBackgroundResource(R.drawable.bg_search3);
							iv_down1.setImageResource(R.drawable.icon_up);
							List<Bean_Classroom> classrooms = new Gson().fromJson(json, tp);
							// Only the first classroom in the reply is used, since the request
							// names a single classroomid; an empty reply lists no one.
							data1 = classrooms.isEmpty() ? new ArrayList<Bean_Student>() : classrooms.get(0).getStudents();
							// The adapter gets the live stuids map, so re-searching keeps the same
							// selection state.
							acs=new Adapter_Students(context, data1, stuids);
							mlv_student.setAdapter(acs);
						}
					} else {
						Toast.makeText(context, object.getString("message")+"", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String msg) {
				
			}
		}, context));
	}
	private void upevaluate() {
		// Submission needs at least one chosen student in data2.
		if(data2.size()==0){
			mToast("请选择学生");
			return;
		}
		// Copies the ids from data2 in its current order into the plain int array the model takes.
		int[] studentids=new int[data2.size()];
		for (int i = 0; i < data2.size(); i++) {
			studentids[i]=data2.get(i).getStuid();
		}
		// typeid, like itemid, falls back to -1 when the intent lacks it.
		int typeid = getIntent().getIntExtra("typeid", -1);
		Model_UpEvaluate model=new Model_UpEvaluate();
		model.setItemid(itemid);
		model.setTypeid(typeid);
		// The submission is sent with its check flag set to true.
		model.setEvaluatemethod(5);
		model.setIscheck(true);
		model.setStudentids(studentids);
		RetrofitUtils.getInstance(this).upevaluate(model, new MySubscriber(
				new SubscriberOnNextListener() {
					
					@Override
					public void onNext(Object obj) {
						// Both callbacks dismiss the progress dialog that showPD opens after the
						// request is queued.
						dismissPD();
						L.e("upevaluate_suc\n" + obj.toString());
						JSONObject object;
						try {
							object = new JSONObject(obj.toString());
							if (object.getBoolean("success")) {
								// On success a tip dialog confirms it and the screen stays open,
								// so the same selection could be sent again.
								new Dialog_Tip3(context, "盖章成功").show();
							} else {
								new Dialog_Tip3(context, object.getString("message")+"").show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onError(String msg) {
						dismissPD();
						mToast(msg);
					}
				}, context));
		showPD();
	}
	
}
