/*
 * Collects a service-position text typed by the user and submits it as one evaluation record for
 * the current student through RetrofitUtils.upevaluate. The item id, type id and score come from
 * the launching Intent. The back button closes the screen. The request's outcome is reported only
 * by a toast, and the screen stays open after a successful upload.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描    述：输入服务岗位
 */

public class Activity_Input2 extends BaseActivity implements View.OnClickListener {

    private Activity_Input2 context;

    private EditText ed_content;
    private ImageView iv_back;
    private TextView tv_next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input2);
        context = this;
        initView();
    }

    @Override
    protected void initView() {
        ed_content = findView(R.id.ed_content);
        iv_back = findView(R.id.iv_back);
        tv_next = findView(R.id.tv_next);

        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_next://上传岗位
                upWords();
                break;
        }
    }

    private void upWords() {
        // Trimmed so that input made only of spaces counts as empty and returns before any request
        // is built.
        String words = ed_content.getText().toString().trim();
        if (TextUtils.isEmpty(words)) {
            Toast.makeText(context, "请输入岗位", Toast.LENGTH_SHORT).show();
            return;
        }
        // Missing extras fall back to -1 for the item and type ids and to 3 for the score, and
        // these defaults are sent as they are.
        int itemid = getIntent().getIntExtra("itemid", -1);
        int typeid = getIntent().getIntExtra("typeid", -1);
        int score = getIntent().getIntExtra("score", 3);

        // The request names exactly one student, the one held in AppStatus.stuid.
        int[] studentids = new int[1];
        studentids[0] = AppStatus.stuid;

        Model_UpEvaluate evaluate = new Model_UpEvaluate();
        evaluate.setItemid(itemid);
        evaluate.setTypeid(typeid);
        evaluate.setScore(score);
        // Evaluate method 3 carries the service position text, while the image upload in
        // Activity_Interdisciplinary sends method 1 with an images array instead.
        evaluate.setEvaluatemethod(3);
        evaluate.setIscheck(false);
        evaluate.setStudentids(studentids);
        evaluate.setServiceposition(words);

        MySubscriber<Object> subscriber = new MySubscriber<>(new SubscriberOnNextListener<Object>() {
            @Override
            public void onNext(Object o) {
                L.e("upevaluate_suc\n" + o.toString());
                try {
                    // The reply is parsed from its toString form; if it lacks a boolean success
                    // field, the JSONException is only printed and the user sees no toast.
                    JSONObject json = new JSONObject(o.toString());
                    if (json.getBoolean("success")) {
                        Toast.makeText(context, "岗位上传成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, context);
        RetrofitUtils.getInstance(context).upevaluate(evaluate, subscriber);
    }

}
