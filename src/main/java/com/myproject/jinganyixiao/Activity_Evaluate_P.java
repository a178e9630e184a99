/*
 * Shows the user's school terms in a grid and opens the cover screen for whichever term is tapped.
 * onCreate binds the views and then requests the user's history. The response callback flattens
 * each semester's term list into one shared list, tags each term with its semester's grade name,
 * and binds that list to the grid. A tap looks up the term at the same index in that list, passes
 * its id on, and closes this screen.
 */
package com.myproject.jinganyixiao;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.adapter.Adapter_Semester;
import com.myproject.bean.Bean_Schoolterm;
import com.myproject.bean.Bean_Semester;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.BaseActivity;
import com.myproject.utils.L;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Evaluate_P extends BaseActivity implements View.OnClickListener {
    private Activity_Evaluate_P context;

    private GridView gv_semester;
    /**
     * Terms in grid order, filled by the history callback and read by the item listener, so grid
     * position equals list index.
     */
    private List<Bean_Schoolterm> data = new ArrayList<>();
    private Adapter_Semester as;

    private ImageView iv_back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.setSteepStatusBar(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_p);
        context = this;
        // Views are bound before the request starts because the response callback sets the grid's
        // adapter.
        initView();
        getmyhistory();
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findView(R.id.iv_back);
        iv_back.setOnClickListener(this);

        gv_semester = (GridView) findView(R.id.gv_semester);
        gv_semester.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, Activity_Cover.class);
                intent.putExtra("schooltermid", data.get(position).getSchooltermid());
                startActivity(intent);
                // Finishing removes this picker from the back stack, so going back from the cover
                // screen does not return here.
                context.finish();
            }
        });
    }

    private void getmyhistory() {
        String url = "/api/info/getmyhistory";
        L.e("获取我的历程" + url);
        RetrofitUtils.getInstance(this).getmyhistory(url, new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.json("getmyhistory_suc\n" + o.toString());
                try {
                    JSONObject object = new JSONObject(o.toString());
                    if (object.getBoolean("success")) {
                        String suc = object.getString("data");
                        if (!TextUtils.isEmpty(suc)) {
                            Type type = new TypeToken<List<Bean_Semester>>() {
                            }.getType();
                            List<Bean_Semester> datas = new Gson().fromJson(suc, type);
                            // Flattening keeps order: two semesters with 2 and 3 terms give five
                            // cells, with the first semester's terms at positions 0 and 1 and the
                            // second's at 2 to 4.
                            for (int i = 0; i < datas.size(); i++) {
                                List<Bean_Schoolterm> terms = datas.get(i).getSchoolterms();
                                for (int j = 0; j < terms.size(); j++) {
                                    Bean_Schoolterm term = terms.get(j);
                                    // Each term is stamped with its parent semester's grade name,
                                    // since the grid gets only the flat term list.
                                    term.setSchoolgradename(datas.get(i).getSchoolgradename());
                                    data.add(term);
                                }
                            }
                            as = new Adapter_Semester(context, data);
                            gv_semester.setAdapter(as);
                        }
                    } else {
                        Toast.makeText(context, "" + object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Network failures are ignored, leaving the grid empty.
            @Override
            public void onError(String s) {
            }
        }, this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                context.finish();
                break;
        }
    }
}
