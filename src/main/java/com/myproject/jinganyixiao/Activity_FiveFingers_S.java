/*
 * Upload screen for one finger slot: the parent picks a course from a dropdown, writes a sentence
 * and posts it as an evaluation. In onCreate, setData builds the dropdown options from the "ints"
 * extra, keeping, in the fixed label order, each of the five courses whose label appears there.
 * initView then wires the views and reads the slot position. Tapping a row sets label and the
 * shown name. tv_next posts through upevaluate for users whose gender value is 100, and a
 * successful answer closes the screen so the caller reloads in onResume.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.adapter.Adapter_FFS;
import com.myproject.bean.Bean_Label;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_FiveFingers_S extends BaseActivity implements View.OnClickListener {
    private Activity_FiveFingers_S context;
    private ImageView iv_back, iv_down;
    private TextView tv_select, tv_next;
    private int fingerposition;
    private XListView mlv_select;
    private LinearLayout ll_selectlv, ll_select;
    private Adapter_FFS as;
    private List<Bean_Label> data = new ArrayList<Bean_Label>();
    private EditText ed_content;
    /**
     * -1 means no course has been picked yet, and upevaluate refuses to send until a row is
     * tapped.
     */
    private int label = -1;
    /**
     * labels and labelname pair by index: labels[i] is shown as labelname[i].
     */
    private int[] labels = {1, 2, 3, 4, 5};
    private String[] labelname = {"健康课程", "社会课程", "科创课程", "艺术课程", "阅读课程"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fivefingers_s);
        context = this;
        // setData reads only the intent, and it must fill data before the dropdown can first be
        // opened.
        setData();
        initView();
    }

    @Override
    protected void initView() {
        ed_content = (EditText) findView(R.id.ed_content);
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_down = (ImageView) findView(R.id.iv_down);
        tv_select = (TextView) findView(R.id.tv_select);
        tv_next = (TextView) findView(R.id.tv_next);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_down.setOnClickListener(this);
        ll_selectlv = (LinearLayout) findView(R.id.ll_selectlv);
        ll_select = (LinearLayout) findView(R.id.ll_select);
        mlv_select = (XListView) findView(R.id.mlv_select);
        mlv_select.setPullLoadEnable(false);
        mlv_select.setPullRefreshEnable(false);
        mlv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//position:列表从1开始，集合从0开始
                ll_selectlv.setVisibility(View.GONE);
                ll_select.setBackgroundResource(R.drawable.bg_search);
                iv_down.setImageResource(R.drawable.icon_down);
                // Example: tapping the third row gives position 3, which maps to data[2], the third
                // course offered.
                Bean_Label bean_label = data.get(position - 1);
                label = bean_label.getLabel();
                tv_select.setText(bean_label.getLabelname());

            }
        });
        // Defaults to 0 when the extra is absent. The value is sent unchanged as the evaluation's
        // finger position.
        fingerposition=getIntent().getIntExtra("fingerposition",0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.iv_down:
                // The dropdown toggles on its visibility. Opening builds a new Adapter_FFS with
                // the current label each time, so the list is given the latest choice. Closing
                // restores the collapsed background and arrow, as a row tap does.
                if (ll_selectlv.getVisibility() == View.GONE) {
                    iv_down.setImageResource(R.drawable.icon_up);
                    ll_selectlv.setVisibility(View.VISIBLE);
                    ll_select.setBackgroundResource(R.drawable.bg_search2);
                    as = new Adapter_FFS(context, data,label);
                    mlv_select.setAdapter(as);
                } else {
                    ll_selectlv.setVisibility(View.GONE);
                    ll_select.setBackgroundResource(R.drawable.bg_search);
                    iv_down.setImageResource(R.drawable.icon_down);
                }
                break;
            case R.id.tv_next:
            if (AppStatus.user.getGender()==100) {//只有家长才可以上传一句话
                upevaluate();
            }else{
                mToast("只有家长才可以上传一句话");
            }
                break;
            default:
                break;
        }
    }
    private void setData(){
        int[] ints = getIntent().getIntArrayExtra("ints");//还没有一句话的课程
        // The outer loop runs over the five fixed labels and the inner loop scans ints. break adds
        // each label at most once even if it repeats, and zeros match nothing. For example,
        // {0,2,0,4,5} gives 社会课程, 艺术课程 and 阅读课程.
        for (int i = 0; i < 5; i++) {
            for (int course : ints) {
                if (course == labels[i]) {
                    Bean_Label bean_label = new Bean_Label(labels[i], labelname[i]);
                    data.add(bean_label);
                    break;
                }
            }
        }
    }
    /**
     * 上传一句话
     */
    private void upevaluate() {
        // The course is checked before the text. Either one missing shows a toast and sends no
        // request.
        if (label==-1) {
            Toast.makeText(context, "请选择课程", Toast.LENGTH_SHORT).show();
            return;
        }
        // Trimming makes whitespace-only input count as empty.
        String content = ed_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(context, "请输入一句话", Toast.LENGTH_SHORT).show();
            return;
        }
        // The evaluation targets only the current student, as a one-element id array.
        int[] ints = {AppStatus.stuid};
        Model_UpEvaluate mue = new Model_UpEvaluate();
        mue.setItemlabel(label);
        // typeid 6 is the same type the list screens query. evaluatemethod and ischeck are fixed
        // for every upload.
        mue.setTypeid(6);
        mue.setFingerposition(fingerposition);
        mue.setEvaluatemethod(2);
        mue.setIscheck(false);
        mue.setWords(content);
        mue.setStudentids(ints);
        RetrofitUtils.getInstance(context).upevaluate(mue, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object s) {
                L.e("upevaluate_suc\n" + s.toString());

                try {
                    JSONObject json = new JSONObject(s.toString());
                    // On success the screen toasts and closes. On failure it stays open with the
                    // text kept, so the user can retry.
                    if (json.getBoolean("success")) {
                        Toast.makeText(context, "上传成功", Toast.LENGTH_SHORT).show();
                         context.finish();
                    } else {
                        Toast.makeText(context, "" + json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // A transport error shows its message and leaves the screen open.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }

        }, context));
    }
}
