/*
 * Binds Bean_Label entries to pick rows that show the label name and mark the row whose label
 * equals the label passed to the constructor.
 */
package com.myproject.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.myproject.bean.Bean_Label;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项目
 */
public class Adapter_FFS extends BaseAdapter {
    private List<Bean_Label> data = new ArrayList<>();
    private Context context;
    /**
     * Set only by the constructor, so the marked row changes only with a new adapter.
     */
    private int label;

    public Adapter_FFS(Context context, List<Bean_Label> data, int label) {
        this.context = context;
        this.data = data;
        this.label = label;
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
        Bean_Label data = this.data.get(position);
        TextView tv_content = convertView.findViewById(R.id.tv_content);
        ImageView iv_check = convertView.findViewById(R.id.iv_check);
        tv_content.setText(data.getLabelname());
        // Both branches set the mark, since a recycled row keeps the previous row's visibility.
        // Each row with a matching label is marked, so repeated labels mark more than one row.
        if (label == data.getLabel()) {
            iv_check.setVisibility(View.VISIBLE);
        } else {
            iv_check.setVisibility(View.GONE);
        }

        return convertView;
    }
}
