/*
 * Adapts a list of Bean_Schoolterm to a list or grid, each cell showing one term's grade name and
 * term name. The caller's list is kept as given, and positions double as item ids.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myproject.bean.Bean_Schoolterm;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学期：每格显示年级和学期
 */
public class Adapter_Semester extends BaseAdapter {
    private List<Bean_Schoolterm> data = new ArrayList<>();
    private Context context;

    public Adapter_Semester(Context context, List<Bean_Schoolterm> data) {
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
        // A recycled cell is reused as is; both texts are set on every call, so no value from an
        // earlier term stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_semester, null);
        }
        // The local name shadows the field: this.data is the whole list, data is the one term at
        // this position.
        Bean_Schoolterm data = this.data.get(position);
        TextView tv_grade = convertView.findViewById(R.id.tv_grade);
        TextView tv_term = convertView.findViewById(R.id.tv_term);
        tv_grade.setText(data.getSchoolgradename());
        tv_term.setText(data.getSchooltermname());
        return convertView;
    }
}
