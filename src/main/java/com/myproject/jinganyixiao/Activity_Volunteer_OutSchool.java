/*
 * Shows the out-of-school practice page: the parent-written service logs of the current student
 * and term, buttons to step to the previous or next volunteer page, and a button to add a log.
 * Each onResume re-fetches all item evaluations, keeps those of itemid, filters them into
 * pEvaluates and binds a new Adapter_Volunteer, so coming back from Activity_Uplog shows the new
 * entry. The request uses whatever AppStatus.stuid and AppStatus.schooltermid hold at that moment.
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
import com.myproject.adapter.Adapter_Volunteer;
import com.myproject.bean.Bean_Evaluates;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.MyListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
校外实践
 */
public class Activity_Volunteer_OutSchool extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity for use as a Context inside the anonymous listener below.
     */
    private Activity_Volunteer_OutSchool context;
    private TextView tv_add, tv_next, tv_up;
    private ImageView iv_back;
    private MyListView mlv_ff;
    private Adapter_Volunteer ac;
    /**
     * Reused across reloads: cleared and refilled each time, then handed to a new adapter.
     */
    private List<Bean_Evaluates> pEvaluates = new ArrayList<>();//实践日志
    /**
     * typeid selects the evaluation type in the request and in the upload extras; itemid picks
     * which returned item's evaluations are shown and which item a new log is filed under.
     */
    private int typeid = 7, itemid = 25;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate, because BaseActivity reads the flag there.
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volunteer_outschool);
        context = this;
        // No fetch here: onResume always follows onCreate and loads the list.
        initView();
    }

    @Override
    protected void initView() {
        tv_add = (TextView) findView(R.id.tv_add);
        iv_back = (ImageView) findView(R.id.iv_back);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_up = (TextView) findView(R.id.tv_up);
        mlv_ff = (MyListView) findView(R.id.mlv_ff);

        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_up:
                // Previous and next replace this page instead of stacking on it: finish follows
                // each start, and the slide animations run in opposite directions for the two
                // buttons.
                startActivity(new Intent(context, Activity_Volunteer_Class.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                this.finish();
                break;
            case R.id.tv_next:
                startActivity(new Intent(context, Activity_Volunteer_Autonomy.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                this.finish();
                break;
            case R.id.tv_add:
                // AppStatus.user must be non-null here, since getGender is called on it directly.
                if (AppStatus.user.getGender() == 100) {
                    // Passes typeid 7 and itemid 25 so the upload page files the log under this
                    // item.
                    startActivity(new Intent(context, Activity_Uplog.class).putExtra("typeid", typeid).putExtra("itemid", itemid));
                } else {
                    mToast("只有家长可以添加");
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从添加日志返回时重新加载
        getitemevaluate();
    }

    /*
    获取内容项评价情况
     */
    private void getitemevaluate() {
        // The query always sends itemid=0 and schooltermstage=0, and the reply is narrowed to this
        // page's item on the client; with stuid 12 and schooltermid 3 the path is
        // /api/info/getitemevaluate?typeid=7&studentid=12&itemid=0&schooltermid=3&schooltermstage=0.
        String url = "/api/info/getitemevaluate?typeid=" + typeid + "&studentid=" + AppStatus.stuid + "&itemid=0&schooltermid=" + AppStatus.schooltermid + "&schooltermstage=0";
        L.e("获取内容项评价情况" + url);
        // RetrofitUtils runs the request on an io thread and delivers onNext on the main thread,
        // so the list and views can be changed here directly.
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object result) {
                L.json("getitemevaluate_suc\n" + result.toString());
                try {
                    // The reply arrives as raw JSON text; its success flag decides between showing
                    // the data and toasting the server's message.
                    JSONObject o = new JSONObject(result.toString());
                    if (o.getBoolean("success")) {
                        String data = o.getString("data");
                        // An empty data string leaves the previous list and adapter as they were.
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Itemevaluate>>() {
                            }.getType();
                            List<Bean_Itemevaluate> datas = new Gson().fromJson(data, listType);
                            // Cleared before refilling so a reload does not duplicate rows; if no
                            // item matches, the list ends up empty.
                            pEvaluates.clear();
                            for (int i = 0; i < datas.size(); i++) {
                                // Only the first item whose id equals itemid is used; the break
                                // below ends the scan there.
                                if (datas.get(i).getItemid() == itemid) {
                                    Bean_Evaluates[] e = datas.get(i).getEvaluates();
                                    // 只列出家长填写的、有日期的日志
                                    for (int j = 0; e != null && j < e.length; j++) {
                                        if (!e[j].isIsteacherevaluate() && !TextUtils.isEmpty(e[j].getServicedate())) {
                                            pEvaluates.add(e[j]);
                                        }
                                    }
                                    break;
                                }
                            }
                            // A new adapter on each load; for example, three matching entries give
                            // three rows.
                            ac = new Adapter_Volunteer(context, pEvaluates);
                            mlv_ff.setAdapter(ac);
                        }
                    } else {
                        // Only the message is shown; the list keeps its earlier contents.
                        Toast.makeText(context, "" + o.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged, and the list stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        }, this));
    }
}
