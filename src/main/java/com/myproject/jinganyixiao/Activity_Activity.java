/*
 * Lists how one student was evaluated for the content type with id 8 in the current term. Every
 * time the page resumes it asks the server again and builds a new list adapter from the reply. The
 * student and term come from the static AppStatus fields. The up and next arrows replace this page
 * with its neighbour pages, each with a slide animation that matches the direction.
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
import com.myproject.adapter.Adapter_Activity;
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

public class Activity_Activity extends BaseActivity implements View.OnClickListener {
    private Activity_Activity context;
    private ImageView iv_back;
    private TextView tv_next,tv_up;
    private XListView mlv_ff;
    private Adapter_Activity ac;
    private List<Bean_Itemevaluate>data = new ArrayList<>();
    /**
     * Fixed for this page; it is the type sent as typeid in the query built in getitemevaluate.
     */
    private int typeid = 8;    //类型ID
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_up = (TextView) findView(R.id.tv_up);
        tv_next = (TextView) findView(R.id.tv_next);
        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        mlv_ff = (XListView) findView(R.id.mlv_ff);
        // Both pull gestures are turned off, because the list is filled only by the request made
        // in onResume.
        mlv_ff.setPullLoadEnable(false);
        mlv_ff.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_next:
                startActivity(new Intent(context, Activity_Citizen.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                // Finishing after the transition means the pages replace one another rather than
                // stacking, so back does not walk through earlier pages.
                context.finish();
                break;
            case R.id.tv_up:
                startActivity(new Intent(context, Activity_Habit1.class));
                // The left-in, right-out animation makes this read as going back one page, the
                // reverse of tv_next.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            default: break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate also refreshes the list when the user comes back
        // to this page.
        getitemevaluate();
    }

    /**
     * @功能描述：  获取内容项评价情况
     * String typeid:类型id
     * String studentid:学生id
     * String itemid:内容id
     * String schooltermid:学期+id
     * String schooltermstage:学段id
     */
    private void getitemevaluate(){
        // itemid and schooltermstage are sent as 0. The student and term ids are read from
        // AppStatus when the call is made, so they must be set before this page resumes.
        String url = "/api/info/getitemevaluate?typeid="+
                typeid+"&studentid="+ AppStatus.stuid+"&itemid=0" +
                "&schooltermid="+
                AppStatus.schooltermid+"&schooltermstage=0";
        L.e("获取内容项评价情况"+url);
        RetrofitUtils.getInstance(Activity_Activity.this).getitemevaluate(
                url, new MySubscriber(new SubscriberOnNextListener() {
                    @Override
                    public void onNext(Object o) {
                        L.json("getitemevaluate_suc\n"+o.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(o.toString());
                            if (jsonObject.getBoolean("success")){
                                String d = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(d)){
                                    Type type = new TypeToken<List<Bean_Itemevaluate>>() {}.getType();
                                    // Replaces the list rather than appending to it, so repeated
                                    // resumes do not duplicate rows. A reply with empty data
                                    // leaves the previous adapter in place.
                                    data = new Gson().fromJson(d, type);
                                    ac = new Adapter_Activity(context,data);
                                    mlv_ff.setAdapter(ac);
                                }
                            }else{
                                // Failures reported by the server are shown as a toast; transport
                                // errors reach onError, which does nothing.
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

}
