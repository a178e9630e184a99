/*
 * Shows and records one rated evaluation item (typeid 7, itemid 26) for the current student, as
 * one page between Activity_Volunteer_OutSchool and Activity_Habit. Each onResume reloads the
 * student's evaluations for the type and picks out the matching item. The item's latest entry
 * fills the star rating and the position label. When AppStatus.user.getGender() returns 2, the
 * stars are clickable and a rating change by the user uploads a score at once. In that case
 * tv_confirm opens Activity_Input2 with the ids and the current score. For other users, an item
 * with no evaluations sends the page on to its neighbour in the direction the user came from.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_Evaluates;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.RatingBar;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Volunteer_Autonomy extends BaseActivity implements View.OnClickListener {
    private Activity_Volunteer_Autonomy context;
    private ImageView iv_back;
    private RatingBar rb_1;
    private TextView tv_next, tv_up, tv_confirm;
    /**
     * The fixed type and item this page reads and writes. serviceposition starts empty and is
     * later taken from the latest fetched evaluation.
     */
    private int typeid = 7, itemid = 26;
    private String serviceposition = "", imgurl;
    private LinearLayout ll_bg;
    /**
     * The last matched evaluation item; it is not cleared between reloads.
     */
    private Bean_Itemevaluate data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_autonomy);
        context = this;
        initView();
    }


    @Override
    protected void initView() {
        ll_bg = (LinearLayout) findView(R.id.ll_bg);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_up = (TextView) findView(R.id.tv_up);
        tv_confirm = (TextView) findView(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        rb_1 = (RatingBar) findView(R.id.rb_1);
        // Only users whose gender value is 2 can change the rating.
        if (AppStatus.user.getGender() == 2) rb_1.setClickable(true);
        else rb_1.setClickable(false);
        rb_1.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount, boolean fromUser) {
                // fromUser filters out the setStar call made while loading, so showing a stored
                // score does not upload it again.
                if (fromUser) {
                    upWords((int) ratingCount);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_next:
                // Next goes to Activity_Habit with a slide from the right, and up goes back to
                // Activity_Volunteer_OutSchool with a slide from the left. This activity finishes
                // in both cases.
                startActivity(new Intent(context, Activity_Habit.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                context.finish();
                break;
            case R.id.tv_up:
                startActivity(new Intent(context, Activity_Volunteer_OutSchool.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            case R.id.tv_confirm:
                if (AppStatus.user.getGender() == 2) {
                    Intent intent = new Intent(context, Activity_Input2.class);
                    intent.putExtra("typeid", typeid);
                    intent.putExtra("itemid", itemid);
                    // The current star step is cast to int, dropping any fraction.
                    intent.putExtra("score",(int)rb_1.getStarStep());
                    startActivity(intent);
                } else {
                    mToast("只有行政老师可以上传岗位和打分");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        // Reloading here means a score or position saved in Activity_Input2 shows up when the user
        // returns.
        super.onResume();
        getitemevaluate();
    }

    private void getitemevaluate() {
        // The query asks for itemid 0 and stage 0 for the current student and term; the item for
        // this page is then picked from the returned list by itemid.
        String url = "/api/info/getitemevaluate?typeid=" + typeid + "&studentid=" + AppStatus.stuid + "&itemid=0&schooltermid="
                + AppStatus.schooltermid + "&schooltermstage=0";
        L.e("获取内容项评价情况" + url);
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object object) {
                L.json("getitemevaluate_suc\n" + object.toString());
                try {
                    JSONObject jb = new JSONObject(object.toString());
                    boolean success = jb.getBoolean("success");
                    if (success) {
                        String d = jb.getString("data");
                        // An empty data string skips both the display and the redirect logic.
                        if (!TextUtils.isEmpty(d)) {
                            Type listType = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Bean_Itemevaluate> list = gson.fromJson(d, listType);
                            // Takes the first element whose itemid matches. If none matches, data
                            // keeps its earlier value, which is null on the first load.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getItemid() == itemid) {
                                    data = list.get(i);
                                    break;
                                }
                            }
                            if (data != null && data.getEvaluates() != null && data.getEvaluates().length > 0) {
                                // Show the latest evaluation
                                Bean_Evaluates bean = data.getEvaluates()[data.getEvaluates().length-1];
                                // false marks the change as not coming from the user, so the
                                // rating listener does not upload it.
                                rb_1.setStar(bean.getScore(), false);
                                serviceposition = bean.getServiceposition();
                                tv_confirm.setText(serviceposition);
                                ll_bg.setBackgroundResource(R.drawable.bg_input_on);
                            } else {
                                // Nothing evaluated yet: non-admin users skip to the neighbouring page
                                if (AppStatus.user.getGender() != 2) {
                                    // The "up" extra tells which way the user arrived. True
                                    // continues backward to Activity_Volunteer_OutSchool,
                                    // otherwise the page continues forward to Activity_Habit, so
                                    // users without edit rights pass over pages with nothing to
                                    // show.
                                    if (getIntent().getBooleanExtra("up", false)) {
                                        startActivity(new Intent(context, Activity_Volunteer_OutSchool.class));
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                        context.finish();
                                    }else{
                                        startActivity(new Intent(context, Activity_Habit.class));
                                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                        context.finish();
                                    }
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "" + jb.getString("message"), Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {

            }
        }, this));
    }

    /**
     * Uploads the score right after a user rating change. It always uses method code 6 and
     * includes only the current student. The position sent is the one from the last load, or empty
     * if none was found.
     */
    private void upWords(int score) {
        int[] stuids={AppStatus.stuid};
        Model_UpEvaluate data=new Model_UpEvaluate();
        data.setItemid(itemid);
        data.setTypeid(typeid);
        data.setScore(score);
        data.setEvaluatemethod(6);
        data.setIscheck(false);
        data.setStudentids(stuids);
        data.setServiceposition(serviceposition);
        // As with the other uploads, no dialog is shown; success or the server message appears as
        // a toast, and a JSONException is only logged.
        RetrofitUtils.getInstance(context).upevaluate(data, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object object) {
                L.e("upevaluate_suc\n" + object.toString());
                try {
                    JSONObject jb = new JSONObject(object.toString());
                    boolean success = jb.getBoolean("success");
                    if (success) {
                        Toast.makeText(context, "打分成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + jb.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }
}
