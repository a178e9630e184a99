/*
 * Lets a user pick a class and then a student, and forwards both with the current term id to the
 * cover screen. At start two requests run: one flattens the permitted grades into a classroom
 * list, and the other scans the history for the current term's id. Two drop-down lists share the
 * screen, and opening one closes the other. The student list comes from a search that needs a
 * chosen class, run either from the drop-down arrow with an empty keyword or on each edit of the
 * search box. Shared fields hold the current choices, and picking a new class clears the chosen
 * student.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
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
import com.myproject.adapter.Adapter_Student;
import com.myproject.bean.Bean_Classroom;
import com.myproject.bean.Bean_Grade;
import com.myproject.bean.Bean_Schoolterm;
import com.myproject.bean.Bean_Semester;
import com.myproject.bean.Bean_Student;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Evaluate_T extends BaseActivity implements View.OnClickListener {
    private Activity_Evaluate_T context;
    private ImageView iv_back;
    private TextView tv_class, tv_student, tv_next;
    private ImageView iv_down, iv_down1;
    private LinearLayout ll_class, ll_classlv;
    private LinearLayout ll_student, ll_studentlv;
    /**
     * Classrooms of every permitted grade, flattened in response order; empty until the classroom
     * request succeeds.
     */
    private List<Bean_Classroom> data = new ArrayList<>();
    /**
     * Students from the latest accepted search; replaced, not appended, on each response.
     */
    private List<Bean_Student> data1 = new ArrayList<>();
    private XListView mlv_class, mlv_student;
    private Adapter_Class as;
    private Adapter_Student ac;
    /**
     * Chosen class; null until one is picked, and student search is refused or skipped while it is
     * null.
     */
    private Bean_Classroom classroom;
    private int searches;// 学生查询次数，只用最后一次的结果
    /**
     * Chosen student; required before moving on, and reset whenever a new class is picked.
     */
    private Bean_Student stu;
    /**
     * Stays 0 if the history lists no current term or has not answered yet.
     */
    private int schooltermid = 0;
    private EditText ed_ss_content;
    private ImageView iv_search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_t);
        context = this;
        // Both requests start before the views are bound; their callbacks only fill data and
        // schooltermid, so they do not depend on the views.
        getclassroom();
        getmyhistory();
        initView();

    }

    @Override
    protected void initView() {
        iv_search = (ImageView) findView(R.id.iv_search);
        iv_search.setOnClickListener(this);

        ed_ss_content = (EditText) findView(R.id.ed_ss_content);
        ed_ss_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text triggers a search; clearing the box leaves both the icon and
                // the last results as they are.
                String content = ed_ss_content.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    iv_search.setImageResource(R.drawable.icon_search_on);
                    // searching needs a selected class
                    if (classroom != null) {
                        // Every edit sends a request, so fast typing issues several; the counter
                        // in serchstudent drops all but the newest reply.
                        serchstudent(content);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        iv_back = (ImageView) findView(R.id.iv_back);
        iv_down = (ImageView) findView(R.id.iv_down);
        iv_down1 = (ImageView) findView(R.id.iv_down1);
        tv_class = (TextView) findView(R.id.tv_class);
        tv_student = (TextView) findView(R.id.tv_student);
        tv_next = (TextView) findView(R.id.tv_next);

        tv_class.setOnClickListener(this);
        tv_student.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_down1.setOnClickListener(this);

        ll_studentlv = (LinearLayout) findView(R.id.ll_studentlv);
        ll_student = (LinearLayout) findView(R.id.ll_student);
        mlv_student = (XListView) findView(R.id.mlv_student);
        mlv_student.setPullLoadEnable(false);
        mlv_student.setPullRefreshEnable(false);
        mlv_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a student closes its drop-down and restores the collapsed background and
                // arrow.
                ll_studentlv.setVisibility(View.GONE);
                ll_student.setBackgroundResource(R.drawable.bg_search);
                iv_down1.setImageResource(R.drawable.icon_down);
                // List positions run one ahead of data1, so position 1 is the first student.
                stu = data1.get(position - 1);
                tv_student.setText(stu.getStuname());
            }
        });


        ll_class = (LinearLayout) findView(R.id.ll_class);
        ll_classlv = (LinearLayout) findView(R.id.ll_classlv);
        mlv_class = (XListView) findView(R.id.mlv_class);
        mlv_class.setPullLoadEnable(false);
        mlv_class.setPullRefreshEnable(false);
        mlv_class.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ll_classlv.setVisibility(View.GONE);
                ll_class.setBackgroundResource(R.drawable.bg_search);
                iv_down.setImageResource(R.drawable.icon_down);
                // Same one-position offset as the student list.
                classroom = data.get(position - 1);
                // The label shows grade name and class name run together.
                tv_class.setText(data.get(position - 1).getSchoolgrade() + data.get(position - 1).getClassname());
                // The old student choice is cleared and must be picked again from the new class.
                tv_student.setText("");
                stu = null;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_down:
                // Opening the class list first closes the student list, so at most one drop-down
                // is open.
                if (ll_classlv.getVisibility() == View.GONE) {
                    if (ll_studentlv.getVisibility() == View.VISIBLE) {
                        ll_studentlv.setVisibility(View.GONE);
                        ll_student.setBackgroundResource(R.drawable.bg_search);
                        iv_down1.setImageResource(R.drawable.icon_down);
                    }
                    if (data.size() > 0) {
                        iv_down.setImageResource(R.drawable.icon_up);
                        ll_classlv.setVisibility(View.VISIBLE);
                        ll_class.setBackgroundResource(R.drawable.bg_search2);
                        as = new Adapter_Class(context, data, classroom == null ? -1 : classroom.getClassroomid());
                        mlv_class.setAdapter(as);
                    } else {
                        // Shown when the classroom list is empty, either because the request has
                        // not succeeded or because it returned no classes.
                        mToast("暂无权限");
                    }
                } else {
                    // A second tap on the arrow closes the open list.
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
                    // The class list is closed above even when this check fails and returns.
                    if (classroom == null) {
                        mToast("请先选择班级");
                        return;
                    }
                    // An empty keyword fetches the whole class; the list is shown by the response
                    // callback, not here.
                    serchstudent("");
                } else {
                    ll_studentlv.setVisibility(View.GONE);
                    ll_student.setBackgroundResource(R.drawable.bg_search);
                    iv_down1.setImageResource(R.drawable.icon_down);
                }
                break;
            case R.id.tv_next:
                // Moving on needs a student, and classroom is then set too, since a student can
                // only be picked after a class.
                if (stu != null) {
                    Intent intent = new Intent(context, Activity_Cover.class);
                    // The beans are passed as extras, so they must be Serializable or Parcelable;
                    // schooltermid goes as 0 when no current term was found.
                    intent.putExtra("stu", stu);
                    intent.putExtra("schooltermid", schooltermid);
                    intent.putExtra("classroom", classroom);
                    startActivity(intent);
                    context.finish();
                } else {
                    mToast("请先选择查看对象");
                }
                break;
        }
    }

    private void getclassroom() {//获取班级信息
        String url = "/api/common/getclassroom?schoolgradeid=0&limitrights=true";
        L.e("获取学校班级" + url);
        RetrofitUtils.getInstance(this).getclassroom(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getclassroom_suc\n" + o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object.getBoolean("success")) {
                        String suc = object.getString("data");
                        if (!TextUtils.isEmpty(suc)) {
                            Type type = new TypeToken<List<Bean_Grade>>() {
                            }.getType();
                            List<Bean_Grade> datas = new Gson().fromJson(suc, type);
                            // Example: grade G1 with classes A and B and grade G2 with class C
                            // give data [A, B, C], each stamped with its own grade's name and id.
                            for (int i = 0; i < datas.size(); i++) {
                                List<Bean_Classroom> classrooms = datas.get(i).getClassrooms();
                                for (int j = 0; j < classrooms.size(); j++) {
                                    Bean_Classroom classroom = classrooms.get(j);
                                    classroom.setSchoolgrade(datas.get(i).getGradename());
                                    classroom.setSchoolgradeid(datas.get(i).getGradeid());
                                    data.add(classroom);
                                }
                            }
                        }
                    } else {
                        // A server refusal shows its message and leaves data empty, which later
                        // blocks the class drop-down.
                        Toast.makeText(context, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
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

    private void serchstudent(String content) {
        // Callers must have set classroom first; the keyword is percent-encoded so spaces and
        // non-ASCII text travel as escapes in the query.
        String url = "/api/common/getstudent?classroomid=" + classroom.getClassroomid() + "&keywords=" + Uri.encode(content);
        L.e("获取学校学生" + url);
        // Example: typing two letters sends searches 1 and 2; if reply 1 arrives after request 2
        // was sent, 1 no longer equals searches and it is dropped, while reply 2 is shown.
        final int search = ++searches;
        RetrofitUtils.getInstance(this).getstudent(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getstudent_suc\n" + o.toString());
                if (search != searches) return; // a later search is on its way
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object.getBoolean("success")) {
                        String suc = object.getString("data");
                        if (!TextUtils.isEmpty(suc)) {
                            Type type = new TypeToken<List<Bean_Classroom>>() {
                            }.getType();
                            // The drop-down opens here, only once a reply with data has arrived
                            // for the newest search.
                            ll_studentlv.setVisibility(View.VISIBLE);
                            ll_student.setBackgroundResource(R.drawable.bg_search2);
                            iv_down1.setImageResource(R.drawable.icon_up);
                            List<Bean_Classroom> datas = new Gson().fromJson(suc, type);
                            // The response is parsed as a list of classrooms, and only the first
                            // entry's students are used; an empty reply lists no one.
                            data1 = datas.isEmpty() ? new ArrayList<Bean_Student>() : datas.get(0).getStudents();
                            // The adapter is given the chosen student's id, or -1 when none is
                            // chosen.
                            ac = new Adapter_Student(context, data1, stu == null ? -1 : stu.getStuid());
                            mlv_student.setAdapter(ac);
                        }
                    } else {
                        Toast.makeText(context, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Failed searches change nothing, so the previous list stays.
            @Override
            public void onError(String s) {
            }
        }, this));
    }

    private void getmyhistory() {
        String url = "/api/info/getmyhistory";
        L.e("获取我的历程" + url);
        RetrofitUtils.getInstance(this).getmyhistory(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getmyhistory_suc\n" + o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object.getBoolean("success")) {
                        String suc = object.getString("data");
                        if (!TextUtils.isEmpty(suc)) {
                            Type type = new TypeToken<List<Bean_Semester>>() {
                            }.getType();
                            List<Bean_Semester> datas = new Gson().fromJson(suc, type);
                            // Every term is checked, so if several are marked current the last one
                            // in response order wins.
                            for (int i = 0; i < datas.size(); i++) {
                                List<Bean_Schoolterm> terms = datas.get(i).getSchoolterms();
                                for (int j = 0; j < terms.size(); j++) {
                                    if (terms.get(j).isIscurrent()) {
                                        schooltermid = terms.get(j).getSchooltermid();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On failure schooltermid keeps its default of 0.
            @Override
            public void onError(String s) {
            }
        }, this));
    }
}
