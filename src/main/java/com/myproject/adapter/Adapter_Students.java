/*
 * Binds Bean_Student entries to rows that show the student name and mark each student whose id is
 * a key in the map passed to the constructor, so many rows can be marked at once.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 批量修改的
 */
public class Adapter_Students extends BaseAdapter {
    /**
     * The caller's map itself, keyed by student id. Entries the caller adds or removes change the
     * marks once the list view refreshes.
     */
    private Map<Integer, Bean_Student> stuids = new HashMap<>();

    private List<Bean_Student> data = new ArrayList<>();
    private Context context;

    public Adapter_Students(Context context, List<Bean_Student> data, Map<Integer, Bean_Student> stuids) {
        this.context = context;
        this.data = data;
        this.stuids = stuids;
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
        // A student is marked when the map holds a non-null value for its id; a key mapped to null
        // counts as unmarked. Both branches set the mark, so a recycled row drops the previous
        // row's state.
        if (stuids.get(data.getStuid()) != null) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }

        return convertView;
    }
}
