/*
 * Binds Bean_Itemevaluate items to rows with a title and a star bar that starts at the first
 * evaluate's score, or at 3. A user change on the bar uploads the truncated score with typeid 6
 * through upevaluate. Each bind starts with the bar locked. Unless the gender is 100, getcontents
 * then asks the server for the item's course teachers. It unlocks the bar when the user is among
 * them and the bar is still tagged with that item.
 */
package com.myproject.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.myproject.bean.Bean_Content;
import com.myproject.bean.Bean_Itemevaluate;
import com.myproject.jinganyixiao.R;
import com.myproject.model.Model_UpEvaluate;
import com.myproject.retrofit2.MySubscriber;
import com.myproject.retrofit2.RetrofitUtils;
import com.myproject.retrofit2.SubscriberOnNextListener;
import com.myproject.utils.AppStatus;
import com.myproject.utils.L;
import com.view.RatingBar;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特色项目（FeatureProject ）
 */
public class Adapter_Characteristic extends BaseAdapter {
    /**
     * The caller's list is kept by reference, so later edits to it show after the list view
     * refreshes.
     */
    private List<Bean_Itemevaluate> data = new ArrayList<>();
    private Context context;

    public Adapter_Characteristic(Context context, List<Bean_Itemevaluate> data) {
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
        if (convertView == null) {
            // Reuses a recycled row when one is given; only a missing row is inflated from
            // item_characteristic.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_characteristic, null);
        }
        final Bean_Itemevaluate info = data.get(position);
        ImageView iv_curriculum = convertView.findViewById(R.id.iv_curriculum);
        TextView tv_title = convertView.findViewById(R.id.tv_title);
        RatingBar ratingBar = convertView.findViewById(R.id.rb_1);

        tv_title.setText(info.getItemname());
        // Only the first evaluate's score is shown; null or empty evaluates fall back to 3 stars.
        if (info.getEvaluates() != null && info.getEvaluates().length > 0) {
            ratingBar.setStar(info.getEvaluates()[0].getScore(), false);
        } else {
            ratingBar.setStar(3, false);
        }
        // Replaced on every bind, so the upload goes to this row's item even when the bar came
        // from another row.
        ratingBar.setOnRatingChangeListener(new RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float ratingCount, boolean fromUser) {
                // Uploads only when fromUser is true; the rating is truncated to an int before
                // sending.
                if (fromUser) {
                    upevaluate(info.getItemid(), (int) ratingCount);
                }
            }
        });

        // A gender value of 100 disables rating at once. Otherwise the bar, maybe recycled from
        // another item, is disabled until getcontents gets its reply for this item.
        ratingBar.setTag(info.getItemid());
        ratingBar.setClickable(false);
        // Each bind for such a user starts one server request, so scrolling back to a row asks
        // again.
        if (AppStatus.user.getGender() != 100) {
            getcontents(info.getItemid(), ratingBar);
        }

        return convertView;
    }

    /**
     * Posts one score for AppStatus.stuid alone, with typeid 6, evaluatemethod 4 and ischeck
     * false. The result arrives later in the subscriber.
     */
    private void upevaluate(int itemid, int score) {
        int[] stuids = new int[1];
        stuids[0] = AppStatus.stuid;
        Model_UpEvaluate data = new Model_UpEvaluate();
        data.setItemid(itemid);
        data.setTypeid(6);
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
                    // shown. A body that is not JSON or lacks these fields throws JSONException,
                    // which is only printed.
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
                // Shows the error text that MySubscriber hands over.
                Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
            }
        }, context));
    }

    // Enables rating only when the current user is one of the item's course teachers
    private void getcontents(int itemid, RatingBar ratingBar) {
        // Asks for the item's contents with onlyevaluate=true, label 0 and typeid 6, limited to
        // AppStatus.gradeid. With itemid 5 and gradeid 2, the query ends in itemid=5&gradeid=2.
        String url = "/api/info/getcontents?onlyevaluate=true&label=0&typeid=6&itemid=" + itemid + "&gradeid=" + AppStatus.gradeid;
        L.e("获取项目内容" + url);
        // The reply comes back asynchronously, when the bar may already be bound to another item,
        // which the tag check below guards against.
        RetrofitUtils.getInstance(context).getcontents(url,new MySubscriber(new SubscriberOnNextListener() {
            @Override
            public void onNext(Object result) {
                L.json("getcontents_suc\n" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    if (jsonObject.getBoolean("success")) {
                        // The data field is parsed with Gson as a list of Bean_Content. An empty
                        // string stops here, and only the first entry's teachers are checked.
                        String json = jsonObject.getString("data");
                        if (!TextUtils.isEmpty(json)) {
                            Type type = new TypeToken<List<Bean_Content>>() {
                            }.getType();
                            Gson gson = new Gson();
                            List<Bean_Content> list = gson.fromJson(json, type);
                            if (list.size() > 0) {
                                Bean_Content data = list.get(0);
                                if (data.getCourceteachers() != null && data.getCourceteachers().length > 0) {
                                    for (int i = 0; i < data.getCourceteachers().length; i++) {
                                        // The first course teacher whose id equals the user's id
                                        // enables the bar, if it still shows this item, and ends
                                        // the search. If none matches, or onError runs, the bar is
                                        // left as it was.
                                        if (data.getCourceteachers()[i].getTeacherid() == AppStatus.user.getUserid()
                                                && ratingBar.getTag().equals(itemid)) {
                                            ratingBar.setClickable(true);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {

            }
        }, context));
    }
}
