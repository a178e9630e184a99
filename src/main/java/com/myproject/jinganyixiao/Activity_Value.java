/*
 * Shows one student's evaluation items for category typeid 10 in the current school term. It lets
 * the user switch between two term stages, confirm an item, and move to other screens. On startup,
 * initView runs first, then gettypes; its reply sets the stage field and the selector image before
 * the first getitemevaluate call loads the list. Each load builds a new adapter whose items can be
 * acted on only when the shown stage equals the stage reported by gettypes. A confirm goes through
 * upevaluate, which reloads the list on success, while tv_up runs getitemevaluate1 to pick a
 * screen from category 7's data.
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
import com.myproject.adapter.Adapter_Value;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.bean.Bean_Project;
import com.myproject.model.Model_UpEvaluate;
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

public class Activity_Value extends BaseActivity implements View.OnClickListener {
    /**
     * Holds this activity itself so the anonymous callbacks can use it as the Context for intents
     * and toasts.
     */
    private Activity_Value context;
    private ImageView iv_back,iv_select;
    private TextView tv_up,tv_next;
    private XListView mlv_ff;
    private Adapter_Value ac;
    /**
     * Replaced as a whole by each successful getitemevaluate reply, then handed to a freshly built
     * adapter.
     */
    private List<Bean_Itemevaluate> data=new ArrayList<>();
    /**
     * 当前选择的学期阶段（1 或 2）
     */
    private int check=1;
    /**
     * Category sent by gettypes, getitemevaluate and upevaluate; getitemevaluate1 queries category
     * 7 instead.
     */
    private int typeid=10;
    /**
     * Stays 0 until a non-empty gettypes reply sets it; because the selector only yields 1 or 2,
     * the list is then built read-only.
     */
    private int schooltermstage = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_value);
        context=this;
        initView();
        // The list is loaded only from the gettypes reply, so the first item request already uses
        // the stage reported by the server.
        gettypes();
    }

    @Override
    protected void initView() {
        iv_select=(ImageView)findView(R.id.iv_select);
        iv_back=(ImageView)findView(R.id.iv_back);
        tv_up=(TextView) findView(R.id.tv_up);
        tv_next=(TextView)findView(R.id.tv_next);
        iv_back.setOnClickListener(this);
        tv_up.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_select.setOnClickListener(this);
        mlv_ff=(XListView)findView(R.id.mlv_ff);
        // Paging and pull-to-refresh are both off; the list changes only through explicit reloads
        // in this class.
        mlv_ff.setPullLoadEnable(false);
        mlv_ff.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id .iv_back:
                context.finish();
                break;
            case R.id .tv_up:
                // Does not navigate directly: the target screen is chosen after the category 7
                // reply arrives.
                getitemevaluate1();
                break;
            case R.id .tv_next:
                // Opens the habit screen and finishes this one so it does not stay on the back
                // stack.
                startActivity(new Intent(context,Activity_Habit.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                context.finish();
                break;
            case R.id .iv_select:
                // Any value other than 1, such as 0 copied from gettypes, switches to 1. Example:
                // check 2 becomes 1, the image becomes bt_select1, and stage 1 is reloaded.
                if(check==1){
                    check=2;
                    iv_select.setImageResource(R.drawable.bt_select2);
                    getitemevaluate();//刷新
                }else{
                    check=1;
                    iv_select.setImageResource(R.drawable.bt_select1);
                    getitemevaluate();//刷新

                }
                break;
        }
    }

    /**
     *获取内容项评价情况
     */
    private void getitemevaluate1() {
        // Sends stage 0 and itemid 0, unlike getitemevaluate, which sends the selected stage.
        String url= "/api/info/getitemevaluate?typeid="+7+
                "&studentid="+ AppStatus.stuid+"&itemid="+0+
                "&schooltermid="+AppStatus.schooltermid+"&schooltermstage="+0;
        L.e("获取内容项评价情况"+url);
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object results) {
                L.json("getitemevaluate_suc\n" + results.toString());
                try {
                    JSONObject jsonObject = new JSONObject(results.toString());
                    if (jsonObject.getBoolean("success")) {
                        String data = jsonObject.getString("data");
                        // An empty data string, or a failed JSON parse, leaves the user on this
                        // screen with no navigation.
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Itemevaluate>>() { }.getType();
                            List<Bean_Itemevaluate> items = new Gson().fromJson(data, listType);
                            Bean_Itemevaluate  autonomy  = null;
                            for(int i = 0; i < items.size(); i ++){
                                // Takes the first item with itemid 26. If there is none, autonomy
                                // stays null and the OutSchool screen opens.
                                if(items.get(i).getItemid() == 26){
                                    autonomy  = items.get(i);
                                    break;
                                }
                            }
                            // A gender value of 2 always opens the Autonomy screen, whatever item
                            // 26 holds. Otherwise Autonomy opens only when item 26 exists and has
                            // at least one evaluate; a missing item, a null array or an empty
                            // array all open OutSchool.
                            if(AppStatus.user.getGender() == 2){
                                startActivity(new Intent(context,Activity_Volunteer_Autonomy.class));
                                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                context.finish();
                            }else{
                                if(autonomy != null){
                                    if(autonomy.getEvaluates() != null){
                                        if(autonomy.getEvaluates().length > 0){
                                            startActivity(new Intent(context,Activity_Volunteer_Autonomy.class));
                                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                            context.finish();
                                        }else{
                                            startActivity(new Intent(context,Activity_Volunteer_OutSchool.class));
                                            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                            context.finish();
                                        }
                                    }else{
                                        startActivity(new Intent(context,Activity_Volunteer_OutSchool.class));
                                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                        context.finish();
                                    }
                                }else{
                                    startActivity(new Intent(context,Activity_Volunteer_OutSchool.class));
                                    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                                    context.finish();
                                }
                            }

                        }

                    }else {
                        Toast.makeText(context,""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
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
     * 上传确认信息
     */
    private void upevaluate(int itemid) {
        // Confirms one item for the current student only: the id array has a single element, and
        // evaluatemethod 5 and ischeck true are fixed.
        int[] stuids={AppStatus.stuid};
        Model_UpEvaluate model_upEvaluate=new Model_UpEvaluate();
        model_upEvaluate.setItemid(itemid);
        model_upEvaluate.setTypeid(typeid);
        model_upEvaluate.setEvaluatemethod(5);
        model_upEvaluate.setIscheck(true);
        model_upEvaluate.setStudentids(stuids);
        RetrofitUtils.getInstance(this).upevaluate(model_upEvaluate, new MySubscriber(new SubscriberOnNextListener() {
            @Override public void onNext(Object results) {
                // The progress dialog opened by showPD is closed in both callbacks, so it does not
                // stay on screen after the reply.
                dismissPD();
                L.e("upevaluate_suc\n" + results.toString());
                try {
                    JSONObject jsonObject = new JSONObject(results.toString());
                    if (jsonObject.getBoolean("success")) {
                        mToast("盖章成功");
                        // Reloads the current stage so the new adapter shows the confirmed state.
                        getitemevaluate();//刷新
                    }else {
                        mToast(""+jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override public void onError(String msg) {
                dismissPD();
                mToast(msg);
            }
        }, this));
        // The request is started before the dialog is shown, so the dialog appears while the call
        // is already running.
        showPD();
    }
    /**
     * 获取内容类别
     */
    private void gettypes() {
        String url= "/api/info/gettypes?onlyevaluate="+true
                +"&typeid="+typeid;
        L.e("获取内容类别"+url);
        RetrofitUtils.getInstance(this).gettypes(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object results) {
                L.json("gettypes_suc\n" + results.toString());
                try {
                    JSONObject jsonObject = new JSONObject(results.toString());
                    if (jsonObject.getBoolean("success")) {
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Project>>() { }.getType();
                            List<Bean_Project> types = new Gson().fromJson(data, listType);
                            // Only the first entry's stage is used. Example: stage 2 sets check to
                            // 2 and shows bt_select2; any value other than 1 shows bt_select2.
                            if(types.size()>0){
                                schooltermstage = types.get(0).getSchooltermstage();
                                check = schooltermstage;
                                /**
                                 * 上下学期选择器显示处理
                                 */
                                if(check==1){
                                    iv_select.setImageResource(R.drawable.bt_select1);
                                }else{
                                    iv_select.setImageResource(R.drawable.bt_select2);
                                }
                            }
                            // Runs even when the parsed list is empty; check then keeps its prior
                            // value and schooltermstage stays 0.
                            getitemevaluate();
                        }
                    }else {
                        Toast.makeText(context,""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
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
     * 获取内容项评价情况
     */
    private void getitemevaluate() {
        // The stage parameter is the selected check value, so each selector toggle fetches the
        // other stage's items.
        String url= "/api/info/getitemevaluate?typeid="+typeid+
                "&studentid="+ AppStatus.stuid+"&itemid="+0+
                "&schooltermid="+AppStatus.schooltermid+"&schooltermstage="+check;
        L.e("获取内容项评价情况"+url);
        // Captured when the request is sent so the reply can be checked against the stage selected
        // when it arrives.
        final int stage = check;
        RetrofitUtils.getInstance(this).getitemevaluate(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object results) {
                L.json("getitemevaluate_suc\n" + results.toString());
                if (stage != check) return; // the other stage was selected meanwhile
                try {
                    JSONObject jsonObject = new JSONObject(results.toString());
                    if (jsonObject.getBoolean("success")) {
                        String data = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(data)) {
                            Type listType = new TypeToken<List<Bean_Itemevaluate>>() { }.getType();
                            // The local data string shadows the field, so the qualified name is
                            // needed to overwrite the list field.
                            Activity_Value.this.data = new Gson().fromJson(data, listType);
                            // 仅当前学期阶段可操作
                            ac = new Adapter_Value(context,Activity_Value.this.data,schooltermstage == check,getOptions());
                            // Each row's confirm action passes that row's itemid to upevaluate,
                            // which reloads this list on success.
                            ac.setOnUpListener(new Adapter_Value.OnUp() {
                                @Override
                                public void onUp(int itemid) {
                                    upevaluate(itemid);
                                }
                            });
                            // A new adapter replaces the old one on every load instead of updating
                            // it in place.
                            mlv_ff.setAdapter(ac);
                        }
                    }else {
                        Toast.makeText(context,""+jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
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

}
