/*
 * Draws a two-state switch from three bitmaps and turns touches into state changes. A short touch
 * goes through performClick and flips the state. A drag starts once the finger moves more than a
 * quarter of the width, and the release position picks on or off. Both paths end in changeState,
 * which notifies the listener only on a real change. onDraw reads isSlipping, mCurrentX and
 * mSwitchOn to place the slider and choose a background. setImageResource must be called before
 * the view draws or sizes itself to the images.
 */
package com.dralelia.positionshoe.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滑动开关：开/关两张背景图和一张滑块图；点一下切换，拖动滑块时松手位置过半为开，
 * 状态由用户改变时通知 OnSwitchListener（setSwitchState 不通知）
 */
public class MySlipSwitch extends View {

	private Bitmap mSwitchOnBkg;          		//开的背景
	private Bitmap mSwitchOffBkg;         		//关的背景
	private Bitmap mSlipBtn;              		//滑块
	private boolean mSwitchOn = false;    		//当前状态
	private boolean isSlipping = false;   		//是否正在拖动
	private float mDownX;                 		//按下时的横坐标
	private float mCurrentX;              		//拖动中手指的横坐标
	private OnSwitchListener onSwitchListener;

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int switchOnBkg, int switchOffBkg, int slipBtn) {
		mSwitchOnBkg = BitmapFactory.decodeResource(getResources(), switchOnBkg);
		mSwitchOffBkg = BitmapFactory.decodeResource(getResources(), switchOffBkg);
		mSlipBtn = BitmapFactory.decodeResource(getResources(), slipBtn);
		// requestLayout is needed because onMeasure sizes the view to the on background, which has
		// just changed.
		requestLayout();
		invalidate();
	}

	public void setSwitchState(boolean switchState) {
		mSwitchOn = switchState;
		invalidate();
	}

	public void setOnSwitchListener(OnSwitchListener listener) {
		onSwitchListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mSwitchOnBkg == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(mSwitchOnBkg.getWidth(), mSwitchOnBkg.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSwitchOnBkg == null) {
			return;
		}
		// The slider's rightmost left edge: a 100 px background with a 40 px slider gives 60.
		int maxLeft = mSwitchOnBkg.getWidth() - mSlipBtn.getWidth();
		float left;
		if (isSlipping) {
			// Centres the slider under the finger, clamped to the track: with the sizes above, a
			// finger at 90 gives 70, which is clamped to 60.
			left = Math.max(0, Math.min(maxLeft, mCurrentX - mSlipBtn.getWidth() / 2));
			canvas.drawBitmap(mCurrentX >= mSwitchOnBkg.getWidth() / 2 ? mSwitchOnBkg : mSwitchOffBkg, 0, 0, null);
		} else {
			left = mSwitchOn ? maxLeft : 0;
			canvas.drawBitmap(mSwitchOn ? mSwitchOnBkg : mSwitchOffBkg, 0, 0, null);
		}
		canvas.drawBitmap(mSlipBtn, left, (mSwitchOnBkg.getHeight() - mSlipBtn.getHeight()) / 2, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			isSlipping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The slop is a quarter of the width, so width 100 needs more than 25 px. Once
			// slipping, every later move is followed, even back towards the start.
			if (isSlipping || Math.abs(event.getX() - mDownX) > getWidth() / 4) {
				isSlipping = true;
				mCurrentX = event.getX();
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isSlipping) {
				isSlipping = false;
				// The same half-width rule as the background preview while dragging: with width
				// 100, a release at x = 50 turns the switch on.
				changeState(event.getX() >= getWidth() / 2);
			} else {
				performClick();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			isSlipping = false;
			invalidate();
			break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the later MOVE and UP
		// events coming to this view.
		return true;
	}

	/** 点一下切换开关 */
	@Override
	public boolean performClick() {
		super.performClick();
		changeState(!mSwitchOn);
		return true;
	}

	private void changeState(boolean switchOn) {
		// Compared before the assignment, so a drag released on the side it started from redraws
		// without notifying.
		boolean changed = switchOn != mSwitchOn;
		mSwitchOn = switchOn;
		invalidate();
		if (changed && onSwitchListener != null) {
			onSwitchListener.onSwitched(mSwitchOn);
		}
	}
}
