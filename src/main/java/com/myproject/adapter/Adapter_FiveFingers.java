/*
 * Feeds a list from Bean_Label entries: each row shows the label's name and, under it, the
 * non-empty words of that label's evaluations, one per line. The list given to the constructor is
 * kept by reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.myproject.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.myproject.bean.Bean_Evaluates;
import com.myproject.bean.Bean_Label;
import com.myproject.jinganyixiao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 五指教育汇总：课程名和家长写的句子
 */
public class Adapter_FiveFingers extends BaseAdapter {
    /**
     * The constructor replaces this with its argument, which must be non-null because getCount
     * calls size on it.
     */
    private List<Bean_Label> data = new ArrayList<>();
    private Context context;

    public Adapter_FiveFingers(Context context, List<Bean_Label> data) {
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
        // Positions serve as ids, so an id names a different item once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; both text fields are rewritten below, so
        // a reused row keeps nothing from its old item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fivefingers, null);
        }
        Bean_Label data = this.data.get(position);
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_words = convertView.findViewById(R.id.tv_words);
        tv_name.setText(data.getLabelname());
        // One sentence per line; evaluates may be null
        StringBuilder words = new StringBuilder();
        if (data.getEvaluates() != null) {
            for (Bean_Evaluates e : data.getEvaluates()) {
                if (!TextUtils.isEmpty(e.getWords())) {
                    // A break goes only between sentences: for words "A", "", "B" the text is
                    // "A\nB", with no leading or trailing break.
                    if (words.length() > 0) words.append("\n");
                    words.append(e.getWords());
                }
            }
        }
        // An empty builder clears the old text of a reused row when a label has no words.
        tv_words.setText(words);
        return convertView;
    }
}
