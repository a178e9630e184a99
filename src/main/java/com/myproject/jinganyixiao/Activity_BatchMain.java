/*
 * Lets the user choose a project type and then one of its content items from two drop-down lists,
 * and then opens a batch scoring screen chosen by how the current user may evaluate that item. The
 * type list is loaded once when the screen is created. The content list is fetched again from the
 * server each time it is opened, for the type chosen at that moment. The chosen type and item are
 * held in bp and bc, and picking a new type clears the item. Only one drop-down is open at a time:
 * opening either one first closes the other.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.adapter.Adapter_Content;
import com.myproject.adapter.Adapter_Project;
import com.myproject.bean.Bean_Content;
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
 * 批量评分项目选择页
 */
public class Activity_BatchMain extends BaseActivity implements View.OnClickListener {
    private Activity_BatchMain context;
    private ImageView iv_back;
    private ImageView iv_down;
    private ImageView iv_down1;
    private TextView tv_project;
    private TextView tv_content;
    private TextView tv_next;
    private LinearLayout ll_project;
    private LinearLayout ll_projectlv;
    private LinearLayout ll_content;
    private LinearLayout ll_contentlv;

    private XListView mlv_project;
    private XListView mlv_content;
    /**
     * Project types from gettypes, replaced as a whole on a successful response, so click
     * positions are only meaningful against the current list.
     */
    private List<Bean_Project> data = new ArrayList<Bean_Project>();
    /**
     * Content items for the type in bp, replaced by each getcontents response.
     */
    private List<Bean_Content> data1 = new ArrayList<Bean_Content>();
    private Adapter_Project as;
    private Adapter_Content ac;
    /**
     * Selected type. It stays null until a row of mlv_project is tapped, and the content drop-down
     * will not open while it is null.
     */
    private Bean_Project bp;
    /**
     * Selected content item. It is null until picked and is reset to null whenever the type
     * changes, so tv_next cannot go ahead with an item that belongs to another type.
     */
    private Bean_Content bc;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batchmain);
        context = this;
        // initView must run before gettypes because the gettypes callback sets the adapter on
        // mlv_project.
        initView();
        gettypes();
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_down = (ImageView) findView(R.id.iv_down);
        iv_down1 = (ImageView) findView(R.id.iv_down1);
        tv_project = (TextView) findView(R.id.tv_project);
        tv_content = (TextView) findView(R.id.tv_content);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_project.setOnClickListener(this);
        tv_content.setOnClickListener(this);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        iv_down1.setOnClickListener(this);
        ll_contentlv = (LinearLayout) findView(R.id.ll_contentlv);
        ll_content = (LinearLayout) findView(R.id.ll_content);
        mlv_content = (XListView) findView(R.id.mlv_content);
        mlv_content.setPullLoadEnable(false);
        mlv_content.setPullRefreshEnable(false);
        mlv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an item closes the drop-down and restores the collapsed background and
                // down arrow, the same three steps used wherever this list is closed.
                ll_contentlv.setVisibility(View.GONE);
                ll_content.setBackgroundResource(R.drawable.bg_search);
                iv_down1.setImageResource(R.drawable.icon_down);
                // The code treats position as one past the data index, so tapping position 1
                // selects data1.get(0).
                bc = data1.get(position - 1);
                tv_content.setText(data1.get(position - 1).getItemname());
            }
        });
        ll_project = (LinearLayout) findView(R.id.ll_project);
        ll_projectlv = (LinearLayout) findView(R.id.ll_projectlv);
        mlv_project = (XListView) findView(R.id.mlv_project);
        mlv_project.setPullLoadEnable(false);
        mlv_project.setPullRefreshEnable(false);
        mlv_project.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ll_projectlv.setVisibility(View.GONE);
                ll_project.setBackgroundResource(R.drawable.bg_search);
                iv_down.setImageResource(R.drawable.icon_down);
                // Same one-off offset as the content list: position 1 selects data.get(0).
                bp = data.get(position - 1);
                tv_project.setText(data.get(position - 1).getName());
                // A new type makes the previous item invalid, so both its label and bc are
                // cleared.
                tv_content.setText("");
                bc = null;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_down:
                // Opening the type list first closes the content list if it is showing, which
                // keeps only one drop-down visible.
                if (ll_projectlv.getVisibility() == View.GONE) {
                    if (ll_contentlv.getVisibility() == View.VISIBLE) {
                        ll_contentlv.setVisibility(View.GONE);
                        ll_content.setBackgroundResource(R.drawable.bg_search);
                        iv_down1.setImageResource(R.drawable.icon_down);
                    }
                    // If no types are loaded, the tap does nothing: the arrow stays down and the
                    // list stays hidden.
                    if (data.size() > 0) {
                        iv_down.setImageResource(R.drawable.icon_up);
                        ll_projectlv.setVisibility(View.VISIBLE);
                        ll_project.setBackgroundResource(R.drawable.bg_search2);
                        as = new Adapter_Project(context, data, bp == null ? -1
                                : bp.getTypeid());
                        // The adapter is rebuilt on every open so it receives the current bp's
                        // typeid, or -1 when nothing is chosen.
                        mlv_project.setAdapter(as);
                    }
                } else {
                    ll_projectlv.setVisibility(View.GONE);
                    ll_project.setBackgroundResource(R.drawable.bg_search);
                    iv_down.setImageResource(R.drawable.icon_down);
                }
                break;
            case R.id.iv_down1:
                // Unlike the type list, the content list is not shown here. getcontents makes it
                // visible only once its response arrives.
                if (ll_contentlv.getVisibility() == View.GONE) {
                    if (ll_projectlv.getVisibility() == View.VISIBLE) {
                        ll_projectlv.setVisibility(View.GONE);
                        ll_project.setBackgroundResource(R.drawable.bg_search);
                        iv_down.setImageResource(R.drawable.icon_down);
                    }
                    // Contents are requested per type, so a type must be chosen before this list
                    // can open.
                    if (bp == null) {
                        mToast("请先选择项目");
                    } else {
                        getcontents();
                    }
                } else {
                    ll_contentlv.setVisibility(View.GONE);
                    ll_content.setBackgroundResource(R.drawable.bg_search);
                    iv_down1.setImageResource(R.drawable.icon_down);
                }
                break;
            case R.id.tv_next:
                if (bc == null) {
                    mToast("请选择项目内容");
                } else {
                    // The evaluate method is chosen in priority order: the admin-teacher method if
                    // non-zero, otherwise the main-teacher method if non-zero, otherwise the
                    // course-teacher method, but only when the logged-in user's id appears among
                    // the item's course teachers. For example, admin 0, main 0 and the user listed
                    // as a course teacher with a course-teacher method of 5 gives method 5.
                    int method = 0;
                    if (bc.getAdminteacher_evaluatemthod() != 0) {
                        method = bc.getAdminteacher_evaluatemthod();
                    } else if (bc.getMainteacher_evaluatemethod() != 0) {
                        method = bc.getMainteacher_evaluatemethod();
                    } else {
                        if (bc.getCourceteachers() != null
                                && bc.getCourceteachers().length > 0) {
                            for (int i = 0; i < bc.getCourceteachers().length; i++) {
                                if (bc.getCourceteachers()[i].getTeacherid() == AppStatus.user
                                        .getUserid()) {
                                    method = bc.getCourceteacher_evaluatemethod();
                                    // The loop stops at the first match. The method read here is
                                    // stored per item, so any later match would give the same
                                    // value.
                                    break;
                                }
                            }
                        }
                    }
                    // A value of 0 means none of the roles applied to this user. Method 4 and
                    // method 5 open two different batch screens with the item and type ids, and
                    // the second also passes the item's activeicon. Any other non-zero value is
                    // rejected with a message.
                    if (method == 0) {
                        mToast("暂无权限");
                    } else if (method == 4) {
                        Intent intent = new Intent(context, Activity_Batch.class);
                        intent.putExtra("itemid", bc.getItemid());
                        intent.putExtra("typeid", bp.getTypeid());
                        startActivity(intent);
                    }else if(method==5){
                        Intent intent = new Intent(context, Activity_Batch1.class);
                        intent.putExtra("itemid", bc.getItemid());
                        intent.putExtra("typeid", bp.getTypeid());
                        intent.putExtra("activeicon", bc.getActiveicon());
                        startActivity(intent);
                    }else {
                        mToast("此项目内容不支持批量打分");
                    }
                }
                break;
        }
    }

    /**
     * 获取内容类别
     */
    private void gettypes() {
        String url="/api/info/gettypes?onlyevaluate=true&isbatch=true";
        L.e("获取内容类别"+url);
        // The response is read as a JSON string with a boolean success, a data field holding the
        // list, and a message that is shown when success is false.
        RetrofitUtils.getInstance(this).gettypes(url, new MySubscriber(new SubscriberOnNextListener() {

            @Override
            public void onNext(Object t) {
                L.json("gettypes_suc\n" + t.toString());
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String json = jsonObject.getString("data");
                        // An empty data string leaves the previous list and adapter unchanged.
                        if (!TextUtils.isEmpty(json)) {
                            Type type = new TypeToken<List<Bean_Project>>() {
                            }.getType();
                            data = new Gson().fromJson(json, type);
                            as = new Adapter_Project(context, data, bp == null ? -1 : bp.getTypeid());
                            // On this first load bp is still null, because no type can be picked
                            // before this list arrives, so the adapter gets -1.
                            mlv_project.setAdapter(as);
                        }
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A JSONException from parsing or from a missing key is printed and otherwise
                    // ignored, and the screen keeps its current state.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {

            }
        }, this));
    }

    /**
     * 获取项目内容
     */
    private void getcontents() {
        // The current bp's type id is appended, so the request matches the selection at the moment
        // the list is opened.
        String url="/api/info/getcontents?onlyevaluate=true&label=0&isbatch=true&typeid=" + bp.getTypeid();
        L.e("获取项目内容"+url);
        // Captured so the response can be compared against the type it was requested for.
        final Bean_Project asked = bp;
        RetrofitUtils.getInstance(this).getcontents(url, new MySubscriber(new SubscriberOnNextListener() {

            @Override
            public void onNext(Object t) {
                L.json("getcontents_suc\n" + t.toString());
                if (asked != bp) return; // another project was picked meanwhile
                try {
                    JSONObject jsonObject = new JSONObject(t.toString());
                    boolean success = jsonObject.getBoolean("success");
                    if (success) {
                        String json = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(json)) {
                            Type type = new TypeToken<List<Bean_Content>>() {
                            }.getType();
                            // The list and up arrow are shown as soon as a non-empty data string
                            // arrives, even if it parses to no items. The highlighted background
                            // is added only when items remain.
                            ll_contentlv.setVisibility(View.VISIBLE);
                            iv_down1.setImageResource(R.drawable.icon_up);
                            data1 = new Gson().fromJson(json, type);
                            //类别7时去掉内容项26
                            if(bp.getTypeid()==7){
                                // Only the first item with that id is removed. Breaking right
                                // after remove also avoids stepping over the element that just
                                // shifted into index i.
                                for(int i=0;i<data1.size();i++){
                                    if(data1.get(i).getItemid()==26){
                                       data1.remove(i);
                                        break;
                                    }
                                }
                            }
                            if(data1.size()>0){
                                ll_content.setBackgroundResource(R.drawable.bg_search2);
                            }
                            // After a type change bc is null, so the adapter gets -1. When the
                            // list is reopened for the same type, it gets the chosen item's id.
                            ac = new Adapter_Content(context, data1, bc == null ? -1 : bc.getItemid());
                            mlv_content.setAdapter(ac);
                        }
                    } else {
                        String msg = jsonObject.getString("message");
                        Toast.makeText(context, msg + "", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {

            }
        }, this));
    }
}
