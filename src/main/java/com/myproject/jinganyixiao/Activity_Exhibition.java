/*
 * Draws five apples whose pictures reflect score items for the student and term held in AppStatus,
 * and lets the user toggle a text panel or go to the citizen screen. onCreate binds the views into
 * an array before starting the score request, because the callback picks apple images by index.
 * The response is a list of score items, and item i sets the picture of apple i by the band its
 * score falls in. Any apple tap toggles the text panel.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_Tree;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Exhibition extends BaseActivity implements View.OnClickListener {
    private Activity_Exhibition context;
    private TextView tv_up;
    private RelativeLayout rl_text;
    private ImageView iv_back, iv_apple1, iv_apple2, iv_apple3, iv_apple4, iv_apple5;
    /**
     * Apples iv_apple1 to iv_apple5 in that order, so score item i is drawn on apples[i].
     */
    private ImageView[] apples=new ImageView[5];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibition);
        context = this;
        // Views must be bound before the request, since the callback writes into the apples array.
        initView();
        gettreescores();
    }

    @Override
    protected void initView() {
        rl_text = (RelativeLayout) findView(R.id.rl_text);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_up = (TextView) findView(R.id.tv_up);
        iv_apple1 = (ImageView) findView(R.id.iv_apple1);
        iv_apple2 = (ImageView) findView(R.id.iv_apple2);
        iv_apple3 = (ImageView) findView(R.id.iv_apple3);
        iv_apple4 = (ImageView) findView(R.id.iv_apple4);
        iv_apple5 = (ImageView) findView(R.id.iv_apple5);

        apples[0]=iv_apple1;
        apples[1]=iv_apple2;
        apples[2]=iv_apple3;
        apples[3]=iv_apple4;
        apples[4]=iv_apple5;

        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        iv_apple1.setOnClickListener(this);
        iv_apple2.setOnClickListener(this);
        iv_apple3.setOnClickListener(this);
        iv_apple4.setOnClickListener(this);
        iv_apple5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_up:
                startActivity(new Intent(context, Activity_Citizen.class));
                // Called right after startActivity so the switch slides in from the left instead
                // of using the default animation.
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            case R.id.iv_apple1:
            case R.id.iv_apple2:
            case R.id.iv_apple3:
            case R.id.iv_apple4:
            case R.id.iv_apple5:
                // Every apple toggles the same panel, so tapping two apples in a row shows it and
                // then hides it.
                rl_text.setVisibility(rl_text.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                break;
        }
    }

    private void gettreescores() {//获取苹果评分项
        // Student and term ids are read from static AppStatus fields, so whatever values they hold
        // when this screen opens are sent.
        String url = "/api/info/gettreescores?studentid=" + AppStatus.stuid + "&schooltermid=" + AppStatus.schooltermid;
        L.e("获取苹果树评分项" + url);
        RetrofitUtils.getInstance(this).gettreescores(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("gettreescores_suc\n" + o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object.getBoolean("success")) {
                        String suc = object.getString("data");
                        if (!TextUtils.isEmpty(suc)) {
                            Type type = new TypeToken<List<Bean_Tree>>() {
                            }.getType();
                            List<Bean_Tree> datas = new Gson().fromJson(suc, type);
                            for (int i = 0; i < datas.size(); i++) {
                                Bean_Tree tree=datas.get(i);
                                // Bands: up to 3.5 gives icon_apple1, above 3.5 up to 4 gives
                                // icon_apple2, above 4 up to 4.5 gives icon_apple3, and above 4.5
                                // up to 5 gives icon_apple4; for example 4.2 falls in the third
                                // band. A score above 5 matches no band and keeps the layout's
                                // image.
                                if (tree.getScore() <= 3.5) {
                                    apples[i].setImageResource(R.drawable.icon_apple1);
                                } else if (tree.getScore() > 3.5 && tree.getScore() <= 4) {
                                    apples[i].setImageResource(R.drawable.icon_apple2);
                                } else if (tree.getScore() > 4 && tree.getScore() <= 4.5) {
                                    apples[i].setImageResource(R.drawable.icon_apple3);
                                } else if (tree.getScore() > 4.5 && tree.getScore() <= 5) {
                                    apples[i].setImageResource(R.drawable.icon_apple4);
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

            // Failures leave every apple with its layout image.
            @Override
            public void onError(String s) {
            }
        }, this));
    }
}
