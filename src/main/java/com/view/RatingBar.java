/*
 * Draws five stars and fills them up to the current rating, clipping one star for a fraction such
 * as 3.5. A tap on a clickable bar sets a whole-star rating from where the finger lifted and tells
 * the listener; a rating set from code informs it only when fromUser is true.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 5 颗星的评分条；不可点击（setClickable(false)）时只读
 */
public class RatingBar extends View {
	private static final int COUNT = 5;
	private float star;
	private OnRatingChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public interface OnRatingChangeListener {
		void onRatingChange(float ratingCount, boolean fromUser);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRatingChangeListener(OnRatingChangeListener listener) {
		this.listener = listener;
	}

	/** 显示分数；只有 fromUser 为 true 时通知监听 */
	public void setStar(float count, boolean fromUser) {
		// Clamped to 0 through 5 before redrawing, so 7 becomes 5 and -1 becomes 0.
		star = Math.max(0, Math.min(COUNT, count));
		invalidate();
		if (fromUser && listener != null) {
			listener.onRatingChange(star, true);
		}
	}

	/**
	 * Returns the rating itself, fraction included.
	 */
	public float getStarStep() {
		return star;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch pass on, so a non-clickable bar stays read-only.
		if (!isClickable()) {
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			// Maps x to a star: with width 300, x = 130 gives 130 * 5 / 300 = 2.16, truncated to
			// 2, plus 1 = star 3; the clamp keeps a lift outside the view within 1 to 5.
			int n = (int) (event.getX() * COUNT / getWidth()) + 1;
			setStar(Math.max(1, Math.min(COUNT, n)), true);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Defaults to 150 by 28 dp, for example 300 by 56 pixels at density 2, unless the parent's
		// spec fixes or limits the size.
		setMeasuredDimension(resolveSize((int) (150 * d), widthMeasureSpec), resolveSize((int) (28 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = getWidth() / (float) COUNT;
		// The star's outer radius is 45% of the smaller of cell width and height, so it fits its
		// cell with a margin.
		float r = Math.min(cell, getHeight()) * 0.45f;
		path.reset();
		for (int i = 0; i < 10; i++) {// 五角星，外角与内角交替
			double a = Math.PI * i / 5 - Math.PI / 2;
			// Even points lie on the outer radius and odd ones at 40% of it; angles step by 36
			// degrees, starting straight up.
			float rr = i % 2 == 0 ? r : r * 0.4f;
			float x = (float) (rr * Math.cos(a)), y = (float) (rr * Math.sin(a));
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
		}
		path.close();
		for (int i = 0; i < COUNT; i++) {
			canvas.save();
			// Each star is drawn at the centre of its cell, since the shared path is built around
			// the origin.
			canvas.translate(cell * i + cell / 2, getHeight() / 2f);
			paint.setColor(0xFFDDDDDD);
			canvas.drawPath(path, paint);
			if (star > i) {// 满星或部分星
				// Clips to the filled fraction from the star's left edge: for rating 3.5 and i = 3
				// the width is 2r * 0.5, half the star; a full star has width 2r.
				canvas.clipRect(-r, -r, -r + 2 * r * Math.min(1, star - i), r);
				paint.setColor(0xFFFFB400);
				canvas.drawPath(path, paint);
			}
			// restore undoes both the translate and the clip before the next cell.
			canvas.restore();
		}
	}
}
