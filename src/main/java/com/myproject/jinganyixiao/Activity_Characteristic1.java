/*
 * Shows a list of content-item evaluation results for the student and school term held in
 * AppStatus, requesting them with label 1. The list is requested once in onCreate, after initView
 * binds the views. A successful response is parsed with Gson into Bean_Itemevaluate objects and
 * shown through a new Adapter_Characteristic. Back and Up both just close the screen, while Next
 * replaces it with Activity_Characteristic2.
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

public class Activity_Characteristic1 extends BaseActivity implements View.OnClickListener {
    private XListView mlv_ff;
    private Activity_Characteristic1 context;
    private List<Bean_Itemevaluate> data1 = new ArrayList<Bean_Itemevaluate>();
    private Adapter_Characteristic ac;
    /**
     * Sent as the label query parameter. It is the only request value that differs from
     * Activity_Characteristic2, which sends 2.
     */
    private int label = 1;
    private TextView tv_up;
    private TextView tv_next;
    private ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_characteristic1);
        context = this;
        initView();
        // Runs after initView because the callback sets the adapter on mlv_ff.
        getitemevaluate();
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
        mlv_ff.setPullLoadEnable(false);
        mlv_ff.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_up:
                context.finish();
                break;
            case R.id.tv_next:
                // The next page is started and this one is finished, so it does not stay
                // underneath. The animation pair slides the new page in from the right.
                startActivity(new Intent(context, Activity_Characteristic2.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                context.finish();
                break;
        }
    }

    /**
     * 获取内容项评价情况
     */
    private void getitemevaluate() {
        // The query combines fixed typeid, itemid and schooltermstage values, the label field, and
        // the student and school-term ids read from AppStatus at call time.
        String url="/api/info/getitemevaluate?typeid=6&studentid="
                + AppStatus.stuid + "&itemid=0&label="
                + label + "&schooltermid=" + AppStatus.schooltermid
                + "&schooltermstage=0";
        L.e("获取内容项评价情况"+url);
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {

            @Override
            public void onNext(Object t) {
                L.json("getitemevaluate_suc\n" + t.toString());
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String data = jsonObject.getString("data");
                        // An empty data string means no adapter is ever set, so the list stays
                        // blank.
                        if (!TextUtils.isEmpty(data)) {
                            Type type = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            data1 = new Gson().fromJson(data, type);
                            ac = new Adapter_Characteristic(context, data1);
                            mlv_ff.setAdapter(ac);
                        }
                    } else {
                        // On failure the server's message is shown. Appending an empty string
                        // keeps the toast from receiving a null message object.
                        String msg = jsonObject.getString("message");
                        Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse errors and missing keys are only printed, and the list keeps whatever
                    // it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {

            }
        }, this));
    }
}
