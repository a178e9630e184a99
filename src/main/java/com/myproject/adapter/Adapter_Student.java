/*
 * Binds Bean_Student entries to pick rows that show the student name and mark the row whose stuid
 * equals the stuid passed to the constructor.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.bean.Bean_Student;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选学生
 */
public class Adapter_Student extends BaseAdapter {
    private List<Bean_Student> data = new ArrayList<>();
    private Context context;
    /**
     * Set only by the constructor, so the marked row changes only with a new adapter.
     */
    private int stuid;

    public Adapter_Student(Context context, List<Bean_Student> data, int stuid) {
        this.context = context;
        this.data = data;
        this.stuid = stuid;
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
            // Recycled rows are reused; only a missing row is inflated from item_project.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_project, null);
        }
        Bean_Student data = this.data.get(position);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        ImageView iv_check = convertView.findViewById(R.id.iv_check);
        tv_content.setText(data.getStuname());
        // Both branches set the mark, since a recycled row keeps the previous row's visibility.
        // Each row whose stuid matches is marked, so repeated ids mark more than one row.
        if (stuid == data.getStuid()) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }

        return convertView;
    }
}
