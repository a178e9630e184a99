/*
 * Lists service logs, each row showing one evaluation's service date and log text.
 * Activity_Volunteer_OutSchool fills the list with parent-written entries and builds a fresh
 * adapter on every reload.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myproject.bean.Bean_Evaluates;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务日志：日期和日志内容
 */
public class Adapter_Volunteer extends BaseAdapter {
    private List<Bean_Evaluates> data = new ArrayList<>();
    private Context context;

    public Adapter_Volunteer(Context context, List<Bean_Evaluates> data) {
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
        // A recycled row is reused; date and log are both rewritten each time, so no earlier
        // entry's text stays behind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_volunteer, null);
        }
        Bean_Evaluates data = this.data.get(position);
        TextView tv_date = convertView.findViewById(R.id.tv_date);
        TextView tv_log = convertView.findViewById(R.id.tv_log);
        tv_date.setText(data.getServicedate());
        tv_log.setText(data.getServicelog());
        return convertView;
    }
}
