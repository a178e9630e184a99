/*
 * Wraps a ListView around an empty header row that cannot be selected, so real rows start at
 * adapter position 1; the pull-to-refresh setters do nothing.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 列表：带一个空的头部行（调用方的点击位置都减 1），不做上拉/下拉刷新
 */
public class XListView extends ListView {

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		addHeaderView(new View(context), null, false);
	}

	public void setPullLoadEnable(boolean enable) {
	}

	public void setPullRefreshEnable(boolean enable) {
	}
}
