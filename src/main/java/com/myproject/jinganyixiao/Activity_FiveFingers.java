/*
 * Shows five finger slots for the current student and term, each either lit with the name of the
 * course that already has an evaluation at that position or left as "选择". onResume calls
 * getfingerevaluate, which fetches the student's typeid 6 entries, resets all five slots, lights
 * slots from each entry's first evaluation and records in ints the labels of entries that have
 * none. Tapping a slot opens Activity_FiveFingers_S with that slot's 1-based position and ints,
 * but only for users whose gender value is 100. The arrow buttons open the previous or next screen
 * and close this one. Because the load runs on every resume, returning from the upload screen
 * refreshes the slots.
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
import com.myproject.bean.Bean_Label;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ClassName: Activity_FiveFingers
 * Description: 五指教育
 */
public class Activity_FiveFingers extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity so the anonymous callbacks can use it for intents, toasts and finish.
     */
    private Activity_FiveFingers context;
    private ImageView iv_back;
    private TextView tv_up, tv_next, tv_up1, tv_up2, tv_up3, tv_up4, tv_up5;
    private LinearLayout rl_up1, rl_up2, rl_up3, rl_up4, rl_up5;
    /**
     * Index i holds the row of slot i+1, filled in initView, so a finger position p maps to index
     * p-1 here and in tv_ups.
     */
    private LinearLayout[] rl_ups = new LinearLayout[5];
    private TextView[] tv_ups = new TextView[5];
    /**
     * Never changed here, so every load sends label=0.
     */
    private int label = 0;
    /**
     * Replaced by the parsed list on each non-empty load and read only inside that load.
     */
    private List<Bean_Label> data = new ArrayList<Bean_Label>();
    /**
     * Made anew on every non-empty load, with a slot for each returned entry and at least five,
     * all 0, then ints[i] takes the label of the i-th returned entry
     * that has no evaluations. The whole array goes to the upload screen as the "ints" extra.
     */
    private int[] ints=new int[5];
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fivefingers);
        context = this;
        initView();
    }
    /**
     * Loading here rather than in onCreate makes the slots pick up uploads made on
     * Activity_FiveFingers_S once this screen is shown again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getfingerevaluate();
    }
    @Override
    protected void initView() {
        tv_up1 = findView(R.id.tv_up1);
        tv_up2 = findView(R.id.tv_up2);
        tv_up3 = findView(R.id.tv_up3);
        tv_up4 = findView(R.id.tv_up4);
        tv_up5 = findView(R.id.tv_up5);
        // These arrays must be filled before the first load indexes them; onCreate calls initView
        // before onResume runs, so they are.
        tv_ups[0] = tv_up1;
        tv_ups[1] = tv_up2;
        tv_ups[2] = tv_up3;
        tv_ups[3] = tv_up4;
        tv_ups[4] = tv_up5;
        rl_up1 = findView(R.id.rl_up1);
        rl_up2 = findView(R.id.rl_up2);
        rl_up3 = findView(R.id.rl_up3);
        rl_up4 = findView(R.id.rl_up4);
        rl_up5 = findView(R.id.rl_up5);
        rl_ups[0] = rl_up1;
        rl_ups[1] = rl_up2;
        rl_ups[2] = rl_up3;
        rl_ups[3] = rl_up4;
        rl_ups[4] = rl_up5;
        rl_up1.setOnClickListener(this);
        rl_up2.setOnClickListener(this);
        rl_up3.setOnClickListener(this);
        rl_up4.setOnClickListener(this);
        rl_up5.setOnClickListener(this);
        iv_back = findView(R.id.iv_back);
        tv_up = findView(R.id.tv_up);
        tv_next = findView(R.id.tv_next);
        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
    }
//    iv_back: 关闭当前页面。
//    rl_up1,rl_up2,rl_up3,rl_up4,rl_up5:跳转上传界面。
//    tv_up:返回上一步。
//    tv_next：下一步。
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            // The five slot cases differ only in the fingerposition extra, 1 to 5. ints is sent as
            // it stands when tapped, so a tap before the first load answers sends five zeros.
            case R.id.rl_up1:
            if (AppStatus.user.getGender()==100) {//只有家长才可以去评价五指教育
                startActivity(new Intent(context, Activity_FiveFingers_S.class).putExtra("fingerposition", 1).putExtra("ints",ints));
            }else{
                mToast("只有家长才可以添加");
            }
                break;
            case R.id.rl_up2:
            if (AppStatus.user.getGender()==100) {//只有家长才可以去评价五指教育
                startActivity(new Intent(context, Activity_FiveFingers_S.class).putExtra("fingerposition", 2).putExtra("ints",ints));
            }else{
                mToast("只有家长才可以添加");
            }
                break;
            case R.id.rl_up3:
            if (AppStatus.user.getGender()==100) {//只有家长才可以去评价五指教育
                startActivity(new Intent(context, Activity_FiveFingers_S.class).putExtra("fingerposition", 3).putExtra("ints",ints));
            }else{
                mToast("只有家长才可以添加");
            }
                break;
            case R.id.rl_up4:
            if (AppStatus.user.getGender()==100) {//只有家长才可以去评价五指教育
                startActivity(new Intent(context, Activity_FiveFingers_S.class).putExtra("fingerposition", 4).putExtra("ints",ints));
            }else{
                mToast("只有家长才可以添加");
            }
                break;
            case R.id.rl_up5:
            if (AppStatus.user.getGender()==100) {//只有家长才可以去评价五指教育
                startActivity(new Intent(context, Activity_FiveFingers_S.class).putExtra("fingerposition", 5).putExtra("ints",ints));
            }else{
                mToast("只有家长才可以添加");
            }
                break;
            case R.id.tv_up:
                // Both arrow buttons start the neighbouring screen and then finish this one, so
                // the screens replace each other instead of stacking.
                startActivity(new Intent(context, Activity_Characteristic5.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                context.finish();
                break;
            case R.id.tv_next:
                startActivity(new Intent(context, Activity_FiveFingers1.class));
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
        // The query is built by concatenation with typeid fixed at 6. For example, stuid 12 and
        // schooltermid 3 give "...&studentid=12&label=0&schooltermid=3".
        String url = "/api/info/getfingerevaluate?typeid=6&studentid=" + AppStatus.stuid + "&label=" + label+"&schooltermid="+AppStatus.schooltermid;
                L.e("获取五指评价内容" + url);
        RetrofitUtils.getInstance(this).getfingerevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object s) {
                L.json("getfingerevaluate_suc\n" + s.toString());
                try {
                    JSONObject json = new JSONObject(s.toString());
                    // A false success only toasts the server message. A JSONException from a
                    // missing key or a malformed body is printed and leaves the slots as they
                    // were.
                    if (json.getBoolean("success")) {
                        String data_string = json.getString("data");
                        // An empty data string leaves both the slots and ints from the previous
                        // load untouched.
                        if (!TextUtils.isEmpty(data_string)) {
                            Type type = new TypeToken<List<Bean_Label>>() {
                            }.getType();
                            data = new Gson().fromJson(data_string, type);
                            // The size is at least the entry count, so ints[i] below never runs
                            // past the end. Seven entries give length 7. Three entries give length
                            // 5, with slots 3 and 4 left at 0.
                            ints = new int[Math.max(5, data.size())];
                            // All five slots are switched off before any are lit, so a slot whose
                            // evaluation no longer comes back returns to "选择".
                            for (int i = 0; i < 5; i++) {
                                rl_ups[i].setBackgroundResource(R.drawable.icon_up_off);
                                tv_ups[i].setText("选择");
                                ints[i]=0;
                            }
                            for (int i = 0; i < data.size(); i++) {
                                Bean_Label bean_label = data.get(i);
                                // Only the first evaluation's fingerposition picks the slot, and
                                // values outside 1 to 5 light nothing. If two entries share a
                                // position, the later entry's name wins.
                                if (bean_label.getEvaluates() != null && bean_label.getEvaluates().length > 0) {
                                    switch (bean_label.getEvaluates()[0].getFingerposition()){
                                        case 1:
                                            rl_ups[0].setBackgroundResource(R.drawable.icon_up_on);
                                            tv_ups[0].setText(bean_label.getLabelname());
                                            break;
                                        case 2:
                                            rl_ups[1].setBackgroundResource(R.drawable.icon_up_on);
                                            tv_ups[1].setText(bean_label.getLabelname());
                                            break;
                                        case 3:
                                            rl_ups[2].setBackgroundResource(R.drawable.icon_up_on);
                                            tv_ups[2].setText(bean_label.getLabelname());
                                            break;
                                        case 4:
                                            rl_ups[3].setBackgroundResource(R.drawable.icon_up_on);
                                            tv_ups[3].setText(bean_label.getLabelname());
                                            break;
                                        case 5:
                                            rl_ups[4].setBackgroundResource(R.drawable.icon_up_on);
                                            tv_ups[4].setText(bean_label.getLabelname());
                                            break;
                                    }
                                }else{
                                    // The label is stored at the entry's own index, so evaluated
                                    // entries leave zeros in between. For example, labels 1 to 5
                                    // with entries 0 and 2 evaluated give {0,2,0,4,5}.
                                    ints[i]=bean_label.getLabel();
                                }
                            }
                        }
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors are silent and the slots keep their previous state.
            @Override
            public void onError(String message) {
            }
        }, this));
    }
}
