/*
 * Gives one score at once to a set of students in one classroom. On create it loads the classrooms
 * the user may evaluate for the item passed in the intent and flattens them into data. Picking a
 * classroom resets the selection; searching, or opening the student dropdown, fills data1 with
 * that classroom's students. The selection lives in stuids, keyed by student id. setData copies
 * its values into data2 and rebuilds the grid of chosen students. The next button sends data2's
 * ids, with the star count from the rating bar, in one upevaluate request.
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
import com.myproject.utils.L;
import com.view.MyGridView;
import com.view.MyListView;
import com.view.RatingBar;
import com.view.XListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Batch extends BaseActivity implements View.OnClickListener {
    private Activity_Batch context;
    private ImageView iv_back,iv_down,iv_down1,iv_search,iv_all;
    private TextView tv_class,tv_student,tv_next;
    private LinearLayout ll_class,ll_classlv;
    private XListView mlv_class;
    /**
     * Flat list of every permitted classroom, across all grades. It is filled asynchronously by
     * getevaluateclassroombyitem and read by the class dropdown.
     */
    private List<Bean_Classroom>data = new ArrayList<>();
    /**
     * Students of the current classroom or search result, as shown in the student list.
     */
    private List<Bean_Student>data1 = new ArrayList<>();
    /**
     * Snapshot of the selected students, rebuilt from stuids by setData. It backs the grid, the
     * summary text and the upload.
     */
    private List<Bean_Student>data2 = new ArrayList<>();
    /**
     * -1 means no classroom picked yet; the student dropdown refuses to open while it stays -1.
     */
    private int classroomid = -1;
    private Adapter_Class as;
    private MyListView mlv_student;
    private LinearLayout ll_studentlv,rl_student;
    private Adapter_Students acs;
    private EditText ed_ss_content;
    private Adapter_StudentsGv acg;
    private MyGridView gv_students;
    private RatingBar rb_1;
    /**
     * Keyed by student id, so selecting the same student twice keeps a single entry.
     */
    private Map<Integer,Bean_Student>stuids = new HashMap<>();
    private boolean isAll = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);
        context = this;
        // Started before initView, but its reply is handled later on the callback, after the views
        // below exist.
        getevaluateclassroombyitem();
        initView();
    }

    @Override
    protected void initView() {
        tv_student = (TextView) findView(R.id.tv_student);
        rb_1 = (RatingBar) findView(R.id.rb_1);
        iv_search = (ImageView) findView(R.id.iv_search);
        iv_all = (ImageView) findView(R.id.iv_all);
        iv_all.setOnClickListener(this);
        ed_ss_content = (EditText) findView(R.id.ed_ss_content);
        ed_ss_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cleared box triggers no request and leaves the current list as it is. Any
                // other text sends a search on every change, using whatever classroomid is set at
                // that moment.
                String str = ed_ss_content.getText().toString().trim();
                if (TextUtils.isEmpty(str)){

                }else{
                    iv_search.setImageResource(R.drawable.icon_search_on);
                    serchstudent(str);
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
        tv_next = (TextView) findView(R.id.tv_next);
        tv_class.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_down1.setOnClickListener(this);
        ll_studentlv = (LinearLayout) findView(R.id.ll_studentlv);
        rl_student = (LinearLayout) findView(R.id.rl_student);
        mlv_student = (MyListView) findView(R.id.mlv_student);
        mlv_student.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView iv_check = (ImageView) view.findViewById(R.id.iv_check);
                // The check icon's visibility is the only per-row record of selection. A hidden
                // icon means the tap selects the student, a visible one means it deselects.
                if (iv_check.getVisibility() == View.GONE){
                    stuids.put(data1.get(position).getStuid(),data1.get(position));
                    iv_check.setVisibility(View.VISIBLE);
                }else{
                    stuids.remove(data1.get(position).getStuid());
                    iv_check.setVisibility(View.GONE);
                }
                setData();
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
                // The list's positions are shifted by one against data, so a tap on position 1
                // reads data.get(0).
                classroomid = data.get(position-1).getClassroomid();
                tv_class.setText(data.get(position-1).getSchoolgrade()+data.get(position-1).getClassname());
                // Students picked in the previous classroom are dropped, so a selection never
                // mixes classrooms.
                stuids.clear();
                setData();
            }
        });
        gv_students = (MyGridView) findView(R.id.gv_students);
        gv_students.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a chosen student in the grid deselects them. The list adapter is then
                // told to redraw, because it was given the same stuids map.
                stuids.remove(data2.get(position).getStuid());
                setData();
                acs.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all:                      //全选
                // Toggles between selecting every student in data1 and clearing the whole
                // selection; isAll tracks which of the two the next tap does.
                if (isAll == true){
                    isAll = false;
                    iv_all.setImageResource(R.drawable.icon_all_on);
                    stuids.clear();
                    setData();
                    if (acs != null) acs.notifyDataSetChanged();
                }else{
                    isAll = true;
                    iv_all.setImageResource(R.drawable.icon_all_off);
                    for (int i = 0;i<data1.size();i++){
                        stuids.put(data1.get(i).getStuid(),data1.get(i));
                    }
                    setData();
                    if (acs != null) acs.notifyDataSetChanged();
                }
                break;
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_down:
                if (ll_classlv.getVisibility() == View.GONE){
                    // Closes the student panel first, so at most one dropdown is open at a time.
                    if (ll_studentlv.getVisibility() == View.VISIBLE){
                        ll_studentlv.setVisibility(View.GONE);
                        rl_student.setBackgroundResource(R.drawable.bg_search);
                        iv_down1.setImageResource(R.drawable.icon_down);
                    }
                    // data stays empty until the classroom request succeeds with at least one
                    // classroom, so the dropdown only opens once there is something to pick.
                    if (data.size()>0){
                        iv_down.setImageResource(R.drawable.icon_up);
                        ll_classlv.setVisibility(View.VISIBLE);
                        ll_class.setBackgroundResource(R.drawable.bg_search2);
                        as = new Adapter_Class(context,data,classroomid);
                        mlv_class.setAdapter(as);
                        return;
                    }else{
                        mToast("暂无权限");
                        return;
                    }
                }else{
                    ll_classlv.setVisibility(View.GONE);
                    ll_class.setBackgroundResource(R.drawable.bg_search);
                    iv_down.setImageResource(R.drawable.icon_down);
                    return;
                }
            case R.id.iv_down1:
                if (ll_studentlv.getVisibility() == View.GONE){
                    if (ll_classlv.getVisibility() == View.VISIBLE){
                        ll_classlv.setVisibility(View.GONE);
                        ll_class.setBackgroundResource(R.drawable.bg_search);
                        iv_down.setImageResource(R.drawable.icon_down);
                    }
                    if (classroomid == -1){
                        mToast("请先选择班级");
                        return;
                    }
                    // An empty keyword loads the whole classroom. The panel is opened by the
                    // reply's success handler, not here.
                    serchstudent("");
                }else {
                    gv_students.setVisibility(View.GONE);
                    ll_studentlv.setVisibility(View.GONE);
                    rl_student.setBackgroundResource(R.drawable.bg_search);
                    iv_down1.setImageResource(R.drawable.icon_down);
                    // Summarises the selection as at most three names. For example A, B, C, D and
                    // E give "A 、B 、C……", while A and B give "A 、B".
                    String names = "";
                    if (data2.size()>0){
                        for (int i = 0;i<data2.size();i++){
                            if (i==0){
                                names = data2.get(i).getStuname() ;
                            }else if (i==3){
                                names = names+ "……" ;
                                break;
                            }else{
                                names = names+" 、"+data2.get(i).getStuname();
                            }
                        }
                    }
                    tv_student.setText(names);
                }
                break;
            case R.id.tv_next:
                upevaluate();
                break;
            default: break;
        }
    }

    /**
     * @功能描述：  根据项目内容获取可评价的年级和班级（带权限）
     * String itemid:项目内容id
     */
    private void getevaluateclassroombyitem(){
        String url = "/api/info/getevaluateclassroombyitem?itemid="+
                getIntent().getIntExtra("itemid",-1);
        L.e("根据项目内容获取可评价的年级和班级"+url);
        RetrofitUtils.getInstance(Activity_Batch.this).getevaluateclassroombyitem(
                url, new MySubscriber(new SubscriberOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        L.json("getevaluateclassroombyitem_suc\n"+o.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            if (jsonObject.getBoolean("success")){
                                String d = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(d)){
                                    Type type = new TypeToken<List<Bean_Grade>>() {}.getType();
                                    List<Bean_Grade> grades = new Gson().fromJson(d, type);
                                    for (int i = 0;i<grades.size();i++){
                                        List<Bean_Classroom>classrooms = grades.get(i).getClassrooms();
                                        for (int j = 0;j<classrooms.size();j++){
                                            Bean_Classroom c = classrooms.get(j);
                                            c.setSchoolgrade(grades.get(i).getGradename());
                                            data.add(c);
                                        }
                                    }
                                }
                            }else{
                                Toast.makeText(context,""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(String msg) {
                        mToast(msg);
                    }
                },context));
    }

    /**
     * @功能描述：  获取学校学生
     * String classroomid:班级id
     * String keywords:查询关键字
     */
    private void serchstudent(String str){
        String url = "/api/common/getstudent?classroomid="+
                classroomid+"&keywords="+Uri.encode(str);
        L.e("获取学校学生"+url);
        RetrofitUtils.getInstance(Activity_Batch.this).getstudent(
                url, new MySubscriber(new SubscriberOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        L.json("getstudent_suc\n"+o.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            if (jsonObject.getBoolean("success")){
                                String d = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(d)){
                                    Type type = new TypeToken<List<Bean_Classroom>>() {}.getType();
                                    tv_student.setText("");
                                    ll_studentlv.setVisibility(View.VISIBLE);
                                    gv_students.setVisibility(View.VISIBLE);
                                    rl_student.setBackgroundResource(R.drawable.bg_search3);
                                    iv_down1.setImageResource(R.drawable.icon_up);
                                    // Expects the reply's data to be a list of classrooms, each
                                    // holding its students.
                                    List<Bean_Classroom> classrooms = new Gson().fromJson(d, type);
                                    // Only the first classroom in the response is used; an empty reply lists no one.
                                    data1 = classrooms.isEmpty() ? new ArrayList<Bean_Student>() : classrooms.get(0).getStudents();         //只有一个班级
                                    // Gets the same stuids map, so the new rows can be drawn
                                    // against the current selection.
                                    acs = new Adapter_Students(context,data1,stuids);
                                    mlv_student.setAdapter(acs);
                                }
                            }else{
                                Toast.makeText(context,""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onError(String msg) {

                    }
                },context));
    }

    /**
     * 项目内容打分/打星级
     */
    private void upevaluate(){
        // Nothing is sent when no student is selected.
        if (data2.size() == 0){
            mToast("请选择学生");
            return;
        }
        int [] studentids = new int[data2.size()];
        for (int i = 0;i<data2.size();i++){
            studentids[i] = data2.get(i).getStuid();
        }
        // Both ids come from the intent that opened this page, with -1 when one is absent.
        int itemid = getIntent().getIntExtra("itemid",-1);
        int typeid = getIntent().getIntExtra("typeid",-1);
        Model_UpEvaluate model_upEvaluate = new Model_UpEvaluate();
        model_upEvaluate.setItemid(itemid);
        model_upEvaluate.setTypeid(typeid);
        model_upEvaluate.setEvaluatemethod(4);
        model_upEvaluate.setIscheck(false);
        // The star value is cast to int, which drops any fraction, so 3.5 stars are sent as a
        // score of 3.
        model_upEvaluate.setScore((int)rb_1.getStarStep());
        model_upEvaluate.setStudentids(studentids);
        RetrofitUtils.getInstance(Activity_Batch.this).upevaluate(
                model_upEvaluate, new MySubscriber(new SubscriberOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        dismissPD();
                        L.e("upevaluate_suc\n"+o.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            if (jsonObject.getBoolean("success")){
                                // The result is shown in a Dialog_Tip3, with the server's message
                                // on failure. JSON errors are only logged.
                                new Dialog_Tip3(context, "打分成功").show();
                            }else{
                                new Dialog_Tip3(context, ""+jsonObject.getString("message")).show();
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
                },context));
        // The progress dialog is shown after the request is started. Both callbacks close it
        // before showing a result.
        showPD();
    }

    //设值
    private void setData(){
        data2.clear();
        Set<Integer> keys =  stuids.keySet();
        for ( Object k : keys) {
            data2.add(stuids.get(k));
        }
        acg = new Adapter_StudentsGv(context,data2);
        gv_students.setAdapter(acg);
    }
}
