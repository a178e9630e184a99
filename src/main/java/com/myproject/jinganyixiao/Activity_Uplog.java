/*
 * Collects a service date and log text for the current student and uploads them as an evaluation
 * record. A Sing_View calendar, opened and closed by the date icon and paged by the arrow icons,
 * writes the picked day into tv_data. The calendar keeps its month heading in step through a
 * date-changed listener. Submitting through tv_next checks both fields, then sends a
 * Model_UpEvaluate. The record holds the date, the text, AppStatus.stuid, and the itemid, typeid
 * and serviceposition extras of the launching intent. The server's success flag picks the toast,
 * and the screen stays open either way.
 */
package com.myproject.jinganyixiao;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;
import com.view.Sing_View;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Uplog extends BaseActivity implements View.OnClickListener {
    private Activity_Uplog context;
    private EditText ed_content;
    private ImageView iv_back,iv_l, iv_r,iv_date;
    private LinearLayout ll_date;
    private TextView tv_next,tv_data,tv_date;
    private Sing_View sing_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uplog);
        context=this;
        initView();
    }


    /**
     * The heading starts as year.month read from the calendar, and the listener below replaces it
     * with the year年month月 form whenever the calendar reports a month change.
     */
    @Override
    protected void initView() {
        ed_content=(EditText)findView(R.id.ed_content);
        ll_date=(LinearLayout)findView(R.id.ll_date);
        tv_data=(TextView)findView(R.id.tv_data);
        iv_date=(ImageView)findView(R.id.iv_date);
        iv_back=(ImageView)findView(R.id.iv_back);
        tv_next=(TextView)findView(R.id.tv_next);
        tv_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_date.setOnClickListener(this);
        sing_view=(Sing_View)findView(R.id.sing_view);
        tv_date=(TextView)findView(R.id.tv_date);
        iv_l=(ImageView)findView(R.id.iv_l);
        iv_r=(ImageView)findView(R.id.iv_r);
        iv_l.setOnClickListener(this);
        iv_r.setOnClickListener(this);
        tv_date.setText(sing_view.getCalendarYear()+"."+sing_view.getCalendarMonth());
        sing_view.setOnCalendarClickListener(new Sing_View.OnCalendarClickListener(){
            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {
                L.e(dateFormat);
                // dateFormat separates its parts with '-'; the selection is shown with '.'
                // instead, and the calendar popup closes.
                tv_data.setText(dateFormat.replaceAll("-","."));
                ll_date.setVisibility(View.GONE);
                // Clicking a day of the neighbouring month switches the calendar to that month
                int month=Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-")+1,dateFormat.lastIndexOf("-")));
                // Differences of 1 or -11 cover the wrap across a year. With the calendar on month
                // 1 and a click on month 12, 1-12 = -11, so it steps back. With the calendar on
                // month 12 and a click on month 1, the second test gives 1-12 = -11 and steps
                // forward. Clicks in the shown month change nothing.
                if(sing_view.getCalendarMonth()-month==1||sing_view.getCalendarMonth()-month==-11){
                    sing_view.lastMonth();
                }else if(month-sing_view.getCalendarMonth()==1||month-sing_view.getCalendarMonth()==-11){
                    sing_view.nextMonth();
                }
            }
        });
        sing_view.setOnCalendarDateChangedListener(new Sing_View.OnCalendarDateChangedListener() {
            @Override
            public void onCalendarDateChanged(int year, int month) {
                tv_date.setText(year+"年"+month+"月");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_date:
                // Toggles the calendar popup between visible and gone.
                ll_date.setVisibility(ll_date.getVisibility()==View.GONE?View.VISIBLE:View.GONE);
                break;
            case R.id.iv_l:
                sing_view.lastMonth();
                break;
            case R.id.iv_r:
                sing_view.nextMonth();
                break;
            case R.id.iv_back:
                context.finish();
                break;
            case R.id.tv_next:
                upWords();
                break;
            default:
                break;
        }
    }

    /**
     * Requires a picked date and non-empty text before uploading. If the intent lacks the extras,
     * the ids fall back to -1 and the position to null.
     */
    private void upWords() {
        String date=tv_data.getText().toString().trim();
        String content=ed_content.getText().toString().trim();
        if(TextUtils.isEmpty(date)){
            Toast.makeText(context, "请选择时间", Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(content)){
            Toast.makeText(context, "请输入日志内容", Toast.LENGTH_SHORT).show();
            return;
        }
        int itemid=getIntent().getIntExtra("itemid",-1);
        int typeid=getIntent().getIntExtra("typeid",-1);
        String position=getIntent().getStringExtra("serviceposition");
        // Only the current student is sent, as a one-element array.
        int[] stuids={AppStatus.stuid};
        Model_UpEvaluate model=new Model_UpEvaluate();
        model.setItemid(itemid);
        model.setTypeid(typeid);
        model.setEvaluatemethod(3);
        model.setIscheck(false);
        model.setStudentids(stuids);
        model.setServicedate(date);
        model.setServiceposition(position);
        model.setServicelog(content);
        // No progress dialog is used here, so the callback toasts are the only feedback; a
        // JSONException is only logged.
        RetrofitUtils.getInstance(context).upevaluate(model, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object object) {
                L.e("upevaluate_suc\n" + object.toString());
                try {
                    JSONObject jb = new JSONObject(object.toString());
                    boolean success = jb.getBoolean("success");
                    if (success) {
                        Toast.makeText(context, "班级小岗位上传成功", Toast.LENGTH_SHORT).show();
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
