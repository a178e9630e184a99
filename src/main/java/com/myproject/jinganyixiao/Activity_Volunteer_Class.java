/*
 * Shows one class volunteer item (typeid 7, itemid 24) for the current student and term, and lets
 * users rate it, log entries or fill in a service position. onCreate loads the type-5 list once,
 * and only its size matters, for choosing the previous page. Each onResume reloads the item's
 * evaluations and splits them into teacher scores for the star bar, dated entries for the list and
 * entries carrying a service position. The serviceposition field is shared: the last loaded
 * position is shown on tv_confirm, passed to Activity_Uplog and sent with every score upload.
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
import com.myproject.adapter.Adapter_Volunteer;
import com.myproject.bean.Bean_Evaluates;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Project;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.MyListView;
import com.view.RatingBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
班级志愿活动
 */
public class Activity_Volunteer_Class extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the activity itself so the anonymous callbacks can use it as the Context for toasts,
     * intents and the adapter.
     */
    private Activity_Volunteer_Class context;
    private LinearLayout ll_bg;
    private TextView tv_add, tv_next, tv_up, tv_confirm;
    private ImageView iv_back;
    private com.view.RatingBar rb_1;
    private MyListView mlv_ff;
    private Adapter_Volunteer ac;
    /**
     * Filled by gettypes; onClick for tv_up uses only whether it is empty.
     */
    private List<Bean_Project> type5Data = new ArrayList<>();
    /**
     * Teacher evaluations with a score above zero; the first one sets the stars.
     */
    private List<Bean_Evaluates> tEvaluates = new ArrayList<>();//老师的打分集合
    /**
     * Non-teacher evaluations with a service date; these are the rows of mlv_ff.
     */
    private List<Bean_Evaluates> pEvaluates = new ArrayList<>();
    /**
     * Non-teacher evaluations with a service position; the last one supplies serviceposition. One
     * entry can be in both this list and pEvaluates.
     */
    private List<Bean_Evaluates> nEvaluates = new ArrayList<>();
    /**
     * Fixed ids used by every request and passed to the input screens; only the loaded evaluation
     * whose itemid equals 24 is used.
     */
    private int typeid = 7, itemid = 24;
    /**
     * Stays empty until a loaded evaluation carries a position, and then goes with each score
     * upload and to Activity_Uplog.
     */
    private String serviceposition = "";
    /**
     * Kept across resumes, so a reload with no matching item still shows the earlier match.
     */
    private Bean_Itemevaluate data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_class);
        context = this;
        initView();
        // Runs once, while getitemevaluate runs in onResume, so evaluations refresh after
        // returning from Activity_Uplog or Activity_Input1 but the type list does not.
        gettypes();
    }

    @Override
    protected void initView() {
        ll_bg = (LinearLayout) findView(R.id.ll_bg);
        rb_1 = (com.view.RatingBar) findView(R.id.rb_1);
        tv_add = (TextView) findView(R.id.tv_add);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_up = (TextView) findView(R.id.tv_up);
        tv_confirm = (TextView) findView(R.id.tv_confirm);

        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_add.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        mlv_ff = (MyListView) findView(R.id.mlv_ff);

        // The stars are editable only for a user whose gender value is not 100 and whose first
        // classroom id equals AppStatus.classroomid; for example, an empty classroom list leaves
        // them locked. Users with value 100 are the ones onClick lets add and fill in.
        if (AppStatus.user.getGender() == 100) {
            rb_1.setClickable(false);
        } else {
            if (AppStatus.user.getClassrooms() != null && AppStatus.user.getClassrooms().size() > 0
                    && AppStatus.classroomid == AppStatus.user.getClassrooms().get(0).getClassroomid()) {
                rb_1.setClickable(true);
            } else {
                rb_1.setClickable(false);
            }
        }

        rb_1.setOnRatingChangeListener(new com.view.RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount, boolean fromUser) {
                // Only user changes post a score. The float is truncated, so a rating of 3.5 is
                // sent as 3.
                if (fromUser == true) {
                    upWords((int) ratingCount);
                }
            }
        });
    }

    /*
    获取内容类别作用：
    获取基本信息 志愿活动的时候为判断跌倒哪页参数，如果为空则带到 Activity_FiveFingers1，否则 带到 Activity_Interdisciplinary
     */
    private void gettypes() {
        // On a success flag with non-empty data the parsed list replaces type5Data; a failure flag
        // shows the server message and errors are ignored, leaving the list empty so tv_up leads
        // to Activity_FiveFingers1.
        String url = "/api/info/gettypes?onlyevaluate=false&typeid=5";
        L.e("获取内容类别" + url);
        RetrofitUtils.getInstance(this).gettypes(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object result) {
                L.json("gettypes_suc\n" + result.toString());
                try {
                    JSONObject o = new JSONObject(result.toString());
                    if (o.getBoolean("success")) {
                        String data = o.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Project>>() {
                            }.getType();
                            type5Data = new Gson().fromJson(data, listType);
                        }
                    } else {
                        Toast.makeText(context, "" + o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
            }
        }, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_up:
                // A non-empty type list leads to Activity_Interdisciplinary with check -1,
                // otherwise to Activity_FiveFingers1; both slide in from the left, and finish
                // drops this page from the back stack.
                if (type5Data.size() > 0) {
                    startActivity(new Intent(context, Activity_Interdisciplinary.class).putExtra("check", -1));
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    this.finish();
                } else {
                    startActivity(new Intent(context, Activity_FiveFingers1.class));
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                    this.finish();
                }

                break;
            case R.id.tv_next:
                // Moves forward with the opposite slide direction and also finishes this page.
                startActivity(new Intent(context, Activity_Volunteer_OutSchool.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                this.finish();
                break;
            case R.id.tv_add:
                // The current serviceposition goes along, so the log screen sees the last position
                // loaded here.
                if (AppStatus.user.getGender() == 100) {
                    startActivity(new Intent(context, Activity_Uplog.class).putExtra("typeid", typeid).putExtra("itemid", itemid).putExtra("serviceposition",serviceposition));
                } else {
                    mToast("只有家长可以添加");
                }
                break;
            case R.id.tv_confirm:
                if (AppStatus.user.getGender() == 100) {
                    startActivity(new Intent(context, Activity_Input1.class).putExtra("typeid", typeid).putExtra("itemid", itemid));
                } else {
                    mToast("只有家长可以填写");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        getitemevaluate();
    }
  /*
    获取内容项评价情况
     */
    private void getitemevaluate() {
        // Asks for all items (itemid=0) of the type for the student and term; the item is picked
        // out below by itemid.
        String url = "/api/info/getitemevaluate?typeid=" + typeid + "&studentid=" + AppStatus.stuid + "&itemid=0&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=0";
        L.e("获取内容项评价情况" + url);
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object result) {
                L.json("getitemevaluate_suc\n" + result.toString());
                try {
                    JSONObject o = new JSONObject(result.toString());
                    if (o.getBoolean("success")) {
                        String data = o.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            List<Bean_Itemevaluate> datas = new Gson().fromJson(data, listType);
                            // The first entry with a matching itemid wins. If none matches, data
                            // keeps whatever an earlier load stored, or none on the first load.
                            for (int i = 0; i < datas.size(); i++) {
                                if (datas.get(i).getItemid() == itemid) {
                                    Activity_Volunteer_Class.this.data = datas.get(i);//當前選中data
                                    break;
                                }
                            }
                            // With no match ever loaded the array is empty, so the lists end up
                            // cleared and no stars or position are set.
                            Bean_Evaluates[] e = Activity_Volunteer_Class.this.data == null ? new Bean_Evaluates[0]
                                    : Activity_Volunteer_Class.this.data.getEvaluates();
                            // Clearing before refilling keeps entries from piling up on each
                            // resume.
                            tEvaluates.clear();
                            pEvaluates.clear();
                            nEvaluates.clear();
                            if (e.length > 0) {
                                for (int i = 0; i < e.length; i++) {
                                    if (e[i].isIsteacherevaluate()) {
                                        // Teacher entries scored zero or below are skipped, so an
                                        // unscored record never sets the stars.
                                        if (e[i].getScore() > 0) {
                                            tEvaluates.add(e[i]);
                                        }
                                    } else {
                                        if (!TextUtils.isEmpty(e[i].getServicedate())) {
                                            pEvaluates.add(e[i]);
                                        }
                                        if (!TextUtils.isEmpty(e[i].getServiceposition())) {
                                            nEvaluates.add(e[i]);
                                        }
                                    }
                                }
                            }
                            // A new adapter is built on each load, bound to pEvaluates as just
                            // refilled.
                            ac = new Adapter_Volunteer(context, pEvaluates);
                            mlv_ff.setAdapter(ac);

                            if (tEvaluates.size() > 0) {
                                // Uses the first positive teacher score found in the evaluates
                                // array.
                                rb_1.setStar(tEvaluates.get(0).getScore(), false);
                            }
                            if (nEvaluates.size() > 0) {
                                // The last entry wins: with positions A then B in the array, B is
                                // shown and later uploaded.
                                serviceposition = nEvaluates.get(nEvaluates.size() - 1).getServiceposition();
                                tv_confirm.setText(serviceposition);
                                ll_bg.setBackgroundResource(R.drawable.bg_inputs_on);
                            }
                        }
                    } else {
                        Toast.makeText(context, "" + o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        }, this));
    }

    /*
      老师评定
     */
    private void upWords(int score) {
        // The score is sent for the current student only; itemid, typeid and serviceposition come
        // from the fields, so a position loaded earlier goes with it.
        int[] studentids = {AppStatus.stuid};
        Model_UpEvaluate model = new Model_UpEvaluate();
        model.setItemid(itemid);
        model.setTypeid(typeid);
        model.setScore(score);
        model.setEvaluatemethod(4);
        model.setIscheck(false);
        model.setStudentids(studentids);
        model.setServiceposition(serviceposition);
        RetrofitUtils.getInstance(context).upevaluate(model, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object result) {
                L.e("upevaluate_suc\n" + result.toString());
                try {
                    JSONObject o = new JSONObject(result.toString());
                    // Evaluations are not reloaded here, so the stars keep the value the user
                    // chose.
                    if (o.getBoolean("success")) {
                        Toast.makeText(context, "打分成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // Unlike the two load requests, this request shows the error text to the user.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }

}
