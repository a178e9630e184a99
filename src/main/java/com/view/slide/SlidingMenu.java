/*
 * Keeps a menu layout beneath the activity's window content and reveals it by shifting that
 * content right by the menu's width, with no animation. attachToActivity, setBehindOffsetRes and
 * setMenu build the view tree. showMenu and showContent switch the showing flag, the menu's
 * visibility and the content's translation together. The touch methods call them on a tap over the
 * shifted content or on a horizontal drag.
 */
package com.view.slide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑动菜单：菜单在下，窗口内容在上；显示菜单时内容右移一个菜单宽度。
 * 只支持调用方用到的值：mode 0（左侧）、触摸模式 1（全屏）、attachToActivity 的 0（整个窗口）。
 */
public class SlidingMenu extends FrameLayout {
	private View menu, content;
	private Drawable shadow;
	private int shadowWidth, behindOffset, touchModeAbove;
	private boolean showing;
	private float downX, downY;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow = ContextCompat.getDrawable(getContext(), resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	/** 没有滑动动画，渐变不用 */
	public void setFadeDegree(float degree) {
	}

	public void setOffsetFadeDegree(float degree) {
	}

	/** 把窗口 decor 的子视图放进本视图，盖在菜单之上 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The decor's first child is moved into this view, and this view takes its place in the
		// decor.
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		decor.addView(this);
	}

	public void setMenu(int layoutId) {
		menu = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// behindOffset is read here, so setBehindOffsetRes has to be called before setMenu; the
		// margin makes the menu that much narrower than this view.
		lp.rightMargin = behindOffset;
		menu.setVisibility(INVISIBLE);
		// Index 0 puts the menu under the content in drawing order.
		addView(menu, 0, lp);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		showing = true;
		menu.setVisibility(VISIBLE);
		// Uses the menu's laid-out width, which stays 0 until a layout pass has run; an invisible
		// menu is still laid out.
		content.setTranslationX(menu.getWidth());
		invalidate();
	}

	public void showContent() {
		showing = false;
		menu.setVisibility(INVISIBLE);
		content.setTranslationX(0);
		invalidate();
	}

	/** 菜单打开时点内容区关闭菜单；全屏触摸模式下横向拖动交给本视图 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			// While the menu shows, a press at or to the right of the shifted content's left edge
			// is taken over, so the tap closes the menu instead of reaching the content.
			return showing && ev.getX() >= content.getTranslationX();
		}
		return isDrag(ev);
	}

	/** 全屏触摸模式下的横向拖动：菜单关闭时向右，打开时向左 */
	private boolean isDrag(MotionEvent ev) {
		// A positive dx means a drag toward the side that changes the state: rightward to open,
		// leftward to close.
		float dx = showing ? downX - ev.getX() : ev.getX() - downX;
		// A drag needs full-screen touch mode, more travel than the touch slop, and more
		// horizontal than vertical travel.
		return touchModeAbove == 1 && dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
				&& dx > Math.abs(ev.getY() - downY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			if (showing) {
				showContent();
			} else if (isDrag(event)) {
				showMenu();
			}
		}
		// Claiming events while the menu shows, or in full-screen mode, keeps the gesture coming
		// here until its ACTION_UP.
		return showing || touchModeAbove == 1 || super.onTouchEvent(event);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (showing && shadow != null) {
			int left = (int) content.getTranslationX();
			// Drawn after the children, on a strip shadowWidth wide just left of the content's
			// left edge.
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}
}
