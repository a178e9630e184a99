/*
 * Shows the chosen students in a grid, one name per cell, from the list given to the constructor.
 * getItem returns the Bean_Student itself, so a click handler can read its id.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myproject.bean.Bean_Student;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已选学生：每格显示学生姓名
 */
public class Adapter_StudentsGv extends BaseAdapter {
    private List<Bean_Student> data = new ArrayList<>();
    private Context context;

    public Adapter_StudentsGv(Context context, List<Bean_Student> data) {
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
        // Only a missing cell is inflated; the name is set on every call, so a reused cell shows
        // the current student.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_studentsgv, null);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        tv_name.setText(data.get(position).getStuname());
        return convertView;
    }
}
