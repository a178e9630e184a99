/*
 * Binds Bean_Itemevaluate items to rows with a title and a star bar that starts at the first
 * evaluate's score, or at 3. A user change uploads the truncated score through upevaluate under
 * the typeid given to the constructor. The bar takes touches only when schooltermstage is true,
 * the gender is not 100 and AppStatus.classroomid equals the id of the user's first classroom.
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
 * 习惯养成,体育锻炼
 */
public class Adapter_Habit extends BaseAdapter {
    private List<Bean_Itemevaluate> data = new ArrayList<>();
    private Context context;
    /**
     * When false, every bind locks the bar whatever the user or classroom.
     */
    private boolean schooltermstage;
    /**
     * Sent as the typeid of every upload from this adapter.
     */
    private int typeid;

    public Adapter_Habit(Context context, List<Bean_Itemevaluate> data, int typeid, boolean schooltermstage) {
        this.context = context;
        this.data = data;
        this.schooltermstage = schooltermstage;
        this.typeid = typeid;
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
        if (convertView == null) {
            // Only a missing row is inflated; a recycled one gets its title, stars, listener and
            // clickability set again below.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_habit, null);
        }
        final Bean_Itemevaluate info = data.get(position);
        RatingBar ratingBar = convertView.findViewById(R.id.rb_1);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        tv_title.setText(info.getItemname());

        // Only the first evaluate's score counts; null or empty evaluates give 3 stars.
        if (info.getEvaluates() != null && info.getEvaluates().length > 0) {
            ratingBar.setStar(info.getEvaluates()[0].getScore(), false);
        } else {
            ratingBar.setStar(3, false);
        }
        // A fresh listener on each bind keeps a recycled bar from uploading for the item it showed
        // before.
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount, boolean fromUser) {
                // Uploads only when fromUser is true; a rating of 4.5 is sent as 4.
                if (fromUser) {
                    upevaluate(info.getItemid(), (int) ratingCount);
                }
            }
        });
        // With schooltermstage true, gender 7 and classrooms 12 and 15, the bar opens only when
        // AppStatus.classroomid is 12. A user with no classrooms stays locked. Every path sets the
        // flag, as recycled bars keep their last value.
        if (schooltermstage) {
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
        } else {
            ratingBar.setClickable(false);
        }
        return convertView;
    }

    /**
     * Posts one score for AppStatus.stuid alone, with evaluatemethod 4 and ischeck false. The
     * reply arrives later in the subscriber.
     */
    private void upevaluate(int itemid, int score) {
        int[] stuids = new int[1];
        stuids[0] = AppStatus.stuid;
        Model_UpEvaluate data = new Model_UpEvaluate();
        data.setItemid(itemid);
        data.setTypeid(typeid);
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
                    // is only printed, so no toast shows.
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
                // Network or server errors surface as a toast with the text MySubscriber hands
                // over.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }
}
