// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu): holds
// the content and a behind view (the menu) that toggle() shows over the content on the mode's
// side, leaving the behind offset of the content visible; a touch there closes the menu.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The menu opens and closes at once by visibility, with no sliding or swipe-to-open as in the
 * library. TOUCHMODE_MARGIN and TOUCHMODE_FULLSCREEN act alike: unless the mode is TOUCHMODE_NONE,
 * a down-press beside the open menu closes it and is consumed. The content beside the menu is
 * dimmed with alpha fadeDegree*255, so 0.35 gives 89.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private View mContent;
	private View mMenu;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private float mFadeDegree;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setContent(View view) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = view;
		addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = view;
		mMenu.setVisibility(View.GONE);
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		placeMenu();
	}

	public void setMode(int mode) {
		mMode = mode;
		placeMenu();
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		placeMenu();
	}

	private void placeMenu() {
		if (mMenu == null) {
			return;
		}
		LayoutParams lp = (LayoutParams) mMenu.getLayoutParams();
		lp.gravity = (mMode == RIGHT ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP;
		lp.leftMargin = mMode == RIGHT ? mBehindOffset : 0;
		lp.rightMargin = mMode == RIGHT ? 0 : mBehindOffset;
		mMenu.setLayoutParams(lp);
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMenuShowing() && mTouchModeAbove != TOUCHMODE_NONE
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			float x = ev.getX();
			if (x < mMenu.getLeft() || x >= mMenu.getRight()) {
				showContent();
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		// The content left visible beside the open menu is dimmed by the fade degree.
		if (child == mMenu && isMenuShowing()) {
			canvas.drawColor(Color.argb((int) (mFadeDegree * 255), 0, 0, 0));
		}
		return super.drawChild(canvas, child, drawingTime);
	}
}
