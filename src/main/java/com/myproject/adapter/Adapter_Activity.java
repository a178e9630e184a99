/*
 * Binds Bean_Itemevaluate items to rows that show the item name and a star bar. The bar starts at
 * the score of the item's first evaluate, or at 3 when it has none. getView decides from AppStatus
 * whether the bar takes touches. A user change calls upevaluate, which posts the score for the
 * student AppStatus.stuid with typeid 8 and reports the reply in a toast.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.jinganyixiao.R;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.L;
import com.view.RatingBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动共性（ItemCommonality）
 */
public class Adapter_Activity extends BaseAdapter {
    /**
     * Holds the caller's list itself, not a copy, so row count and rows follow later edits to it
     * once the list view refreshes.
     */
    private List<Bean_Itemevaluate> data = new ArrayList<>();
    private Context context;

    public Adapter_Activity(Context context, List<Bean_Itemevaluate> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is and only a missing one is inflated. The title, stars,
        // listener and clickability below are all set again, so nothing from the earlier row
        // stays.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_habit, null);
        }
        final Bean_Itemevaluate info = data.get(position);
        RatingBar ratingBar = convertView.findViewById(R.id.rb_1);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(info.getItemname());
        if (info.getEvaluates() != null && info.getEvaluates().length > 0) {
            ratingBar.setStar(info.getEvaluates()[0].getScore(), false);
        } else {
            ratingBar.setStar(3, false);
        }
        // A fresh listener is set on each bind, so a recycled bar uploads for this row's item and
        // not for the one it showed before.
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount, boolean fromUser) {
                // A score is uploaded only when fromUser is true; the float rating is cut to an
                // int, so 3.5 is sent as 3.
                if (fromUser) {
                    upevaluate(info.getItemid(), (int) ratingCount);
                }
            }
        });

        // Gender 100 locks the bar. Otherwise it opens only when the user has a classroom and
        // AppStatus.classroomid equals the first one's id; with classrooms 12 and 15 and
        // classroomid 15 it stays locked. Each branch sets the flag because a recycled bar keeps
        // its last value.
        if (AppStatus.user.getGender() == 100) {
            ratingBar.setClickable(false);
        } else {
            if (AppStatus.user.getClassrooms() != null && AppStatus.user.getClassrooms().size() > 0) {
                if (AppStatus.classroomid == AppStatus.user.getClassrooms().get(0).getClassroomid()) {
                    ratingBar.setClickable(true);
                } else {
                    ratingBar.setClickable(false);
                }
            } else {
                ratingBar.setClickable(false);
            }
        }
        return convertView;
    }

    /**
     * Sends one score for AppStatus.stuid alone, with evaluatemethod 4 and ischeck false. The
     * reply arrives later in the subscriber, not in this call.
     */
    private void upevaluate(int itemid, int score) {
        int[] stuids = new int[1];
        stuids[0] = AppStatus.stuid;
        Model_UpEvaluate data = new Model_UpEvaluate();
        data.setItemid(itemid);
        data.setTypeid(8);
        data.setEvaluatemethod(4);
        data.setIscheck(false);
        data.setScore(score);
        data.setStudentids(stuids);
        RetrofitUtils.getInstance(context).upevaluate(data,new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object o) {
                L.e("upevaluate_suc\n" + o.toString());
                try {
                    // If success is true, a fixed toast shows; if false, the message field is
                    // shown. A body that is not JSON or lacks a field throws JSONException, which
                    // is only printed, so no toast appears.
                    JSONObject jsonObject = new JSONObject(o.toString());
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(context, "打分成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "" + jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }
}
