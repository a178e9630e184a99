/*
 * Second five-finger screen: lists the student's typeid 6 entries in an XListView through
 * Adapter_FiveFingers and decides where "next" leads. onCreate fetches the typeid 5 categories
 * once through gettypes into type5Data. getfingerevaluate runs on every resume and replaces the
 * adapter with the fresh list. On next, a non-empty type5Data opens Activity_Interdisciplinary and
 * an empty one opens Activity_Volunteer_Class. So if gettypes has not answered or has failed, the
 * volunteer screen is chosen.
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
import com.myproject.adapter.Adapter_FiveFingers;
import com.myproject.bean.Bean_Label;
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
 * 五指教育
 */
public class Activity_FiveFingers1 extends BaseActivity implements View.OnClickListener {
    private Activity_FiveFingers1 context;
    private ImageView iv_back;
    private TextView tv_up, tv_next;
    /**
     * Never changed here, so the list request always sends label=0.
     */
    private int label = 0;
    private List<Bean_Label> data = new ArrayList<Bean_Label>();
    /**
     * Only its size is read, in onClick, to choose the next screen.
     */
    private List<Bean_Project> type5Data = new ArrayList<Bean_Project>();
    private Adapter_FiveFingers ac;
    private XListView mlv_ff;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fivefingers1);
        context = this;
        initView();
        // The categories are fetched once per creation, unlike the evaluation list, which reloads
        // on every resume.
        gettypes();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume keeps the list current after returning from another screen.
        getfingerevaluate();
    }
    @Override
    protected void initView() {
        iv_back = findView(R.id.iv_back);
        tv_up = findView(R.id.tv_up);
        tv_next = findView(R.id.tv_next);
        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        mlv_ff = (XListView) findView(R.id.mlv_ff);
        // Both pull gestures are off, so the list changes only when getfingerevaluate sets a new
        // adapter.
        mlv_ff.setPullLoadEnable(false);
        mlv_ff.setPullRefreshEnable(false);
    }
//    iv_back: 关闭当前页面。
//    tv_up:返回上一步。
//    tv_next：下一步，有跨学科课程时跳转跨学科课程，否则跳转志愿者课程。
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_up:
                // Start the neighbour screen, then finish this one, so the screens replace each
                // other.
                startActivity(new Intent(context, Activity_FiveFingers.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            case R.id.tv_next:
                if(type5Data.size()>0){//有跨学科课程
                    startActivity(new Intent(context, Activity_Interdisciplinary.class));
                }else{
                    startActivity(new Intent(context, Activity_Volunteer_Class.class));
                }
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                context.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获取五指评价内容
     */
    private void getfingerevaluate() {
        // This is the same request as on Activity_FiveFingers: typeid 6 for the current student
        // and term.
        String url = "/api/info/getfingerevaluate?typeid=6&studentid=" + AppStatus.stuid + "&label=" + label+"&schooltermid="+AppStatus.schooltermid;
                L.e("获取五指评价内容" + url);
        RetrofitUtils.getInstance(this).getfingerevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object s) {
                L.json("getfingerevaluate_suc\n" + s.toString());
                try {
                    JSONObject json = new JSONObject(s.toString());
                    if (json.getBoolean("success")) {
                        String data_string = json.getString("data");
                        // An empty data string keeps whatever adapter the list already shows.
                        if (!TextUtils.isEmpty(data_string)) {
                            Type type = new TypeToken<List<Bean_Label>>() {
                            }.getType();
                            data = new Gson().fromJson(data_string, type);
                            // Each load builds a new adapter around the new list rather than
                            // updating the old one.
                            ac=new Adapter_FiveFingers(context,data);
                            mlv_ff.setAdapter(ac);
                        }
                    } else {
                        // A false success toasts the server message. A JSONException is only
                        // printed.
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
            }
        }, this));
    }

    /**
     * 获取内容类别
     */
    private void gettypes() {
        // A fixed query with no student or term, so the answer depends only on the server's typeid
        // 5 categories.
        String url = "/api/info/gettypes?onlyevaluate=false&typeid=5";
        L.e("获取内容类别" + url);
        RetrofitUtils.getInstance(this).gettypes(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object s) {
                L.json("gettypes_suc\n" + s.toString());
                try {
                    JSONObject json = new JSONObject(s.toString());
                    if (json.getBoolean("success")) {
                        String data_string = json.getString("data");
                        if (!TextUtils.isEmpty(data_string)) {
                            Type type = new TypeToken<List<Bean_Project>>() {
                            }.getType();
                            // A successful, non-empty answer replaces the list that onClick checks
                            // for the next screen.
                            type5Data = new Gson().fromJson(data_string, type);
                        }
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are silent. type5Data keeps its last value, the empty list before any answer.
            @Override
            public void onError(String message) {
            }
        }, this));
    }
}
