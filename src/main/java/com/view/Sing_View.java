/*
 * Draws a month calendar as a 7-by-7 grid. The top row holds the weekday labels, and the six rows
 * below hold dates that start on a Sunday, with days of the neighbouring months filling the spare
 * cells. year and month are the shared state: lastMonth and nextMonth move them, and changed()
 * redraws the view and tells the date listener. cellDate maps a grid cell to a date for both
 * onDraw and onTouchEvent, so a tapped cell reports the date drawn in it.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历：一行星期加 6 行 x 7 列日期（周日开头），前后月的日子补满格子
 */
public class Sing_View extends View {
	private static final String WEEK = "日一二三四五六";
	private int year, month;// month 为 1-12
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	public Sing_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public int getCalendarYear() {
		return year;
	}

	public int getCalendarMonth() {
		return month;
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		dateListener = listener;
	}

	public void lastMonth() {
		// Going back from January gives December of the previous year; nextMonth wraps the other
		// way.
		if (--month < 1) {
			month = 12;
			year--;
		}
		changed();
	}

	public void nextMonth() {
		if (++month > 12) {
			month = 1;
			year++;
		}
		changed();
	}

	private void changed() {
		invalidate();
		if (dateListener != null) {
			dateListener.onCalendarDateChanged(year, month);
		}
	}

	/** 第 row 行 col 列格子的日期 */
	private Calendar cellDate(int row, int col) {
		Calendar c = Calendar.getInstance();
		// Drops the time fields taken from the current moment, so the instance holds only the date
		// set next.
		c.clear();
		c.set(year, month - 1, 1);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting it minus one puts the 1st in its
		// weekday column of row 0. For a month starting on a Wednesday (4), cell (0,0) is three
		// days before the 1st and cell (0,3) is the 1st.
		c.add(Calendar.DAY_OF_MONTH, row * 7 + col - (c.get(Calendar.DAY_OF_WEEK) - 1));
		return c;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// The height resolves to the width when the parent allows it, which makes every cell a
		// square a seventh of each side.
		setMeasuredDimension(w, resolveSize(w, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = getWidth() / 7f, ch = getHeight() / 7f;
		paint.setTextSize(ch * 0.4f);
		// ascent is negative and descent positive, so this baseline puts the middle of the text at
		// the middle of the cell.
		float dy = ch / 2 - (paint.descent() + paint.ascent()) / 2;
		paint.setColor(0xFF888888);
		for (int col = 0; col < 7; col++) {
			canvas.drawText(WEEK.substring(col, col + 1), cw * col + cw / 2, dy, paint);
		}
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				Calendar c = cellDate(row, col);
				// Days of the shown month are drawn dark; days from the neighbouring months are
				// drawn light.
				paint.setColor(c.get(Calendar.MONTH) + 1 == month ? 0xFF333333 : 0xFFBBBBBB);
				canvas.drawText("" + c.get(Calendar.DAY_OF_MONTH), cw * col + cw / 2, ch * (row + 1) + dy, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP && clickListener != null) {
			// Subtracting 1 skips the weekday row. With a height of 700, a tap at y 150 gives 1.5,
			// which truncates to 1 and then becomes row 0. A tap on the header gives -1 and is
			// ignored.
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			int col = Math.max(0, Math.min(6, (int) (event.getX() * 7 / getWidth())));
			if (row >= 0 && row < 6) {
				Calendar c = cellDate(row, col);
				// The date text is year-month-day with no zero padding.
				clickListener.onCalendarClick(row, col, c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
						+ c.get(Calendar.DAY_OF_MONTH));
			}
		}
		// Returning true for every event, ACTION_DOWN included, is what lets the ACTION_UP reach
		// this method.
		return true;
	}
}
