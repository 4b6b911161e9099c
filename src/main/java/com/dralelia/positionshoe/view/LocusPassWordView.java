/*
 * Touch builds the pattern. ACTION_DOWN clears the old path and error state, each DOWN and MOVE
 * maps the finger to a dot with pointAt and adds it with select, and ACTION_UP reports the
 * indices. Every event ends in invalidate so onDraw repaints. Dot positions are recomputed from
 * the current size on every call, which keeps the pad a centred square.
 */
package com.dralelia.positionshoe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码盘：3x3 九个点，按住拖过的点依次连起来，松手时把点的序号（0-8，左上起按行）
 * 连成的字符串如 "0125" 交给 OnCompleteListener；markError() 把连线标红，
 * 下次按下或 clearPassword() 时清除
 */
public class LocusPassWordView extends View {

	private static final int NORMAL_COLOR = Color.parseColor("#a3a3a3");
	private static final int SELECTED_COLOR = Color.parseColor("#1aa260");
	private static final int ERROR_COLOR = Color.RED;
	/**
	 * Entry order is the password order; select keeps every index unique.
	 */
	private List<Integer> mSelected = new ArrayList<Integer>();   		//已连上的点
	private boolean isError = false;      		//是否显示为错误
	private boolean isTouching = false;   		//手指是否在盘上
	private float mMoveX;                 		//手指当前位置
	private float mMoveY;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCompleteListener mCompleteListener;

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mCompleteListener = listener;
	}

	/** 清除连线 */
	public void clearPassword() {
		mSelected.clear();
		isError = false;
		invalidate();
	}

	/** 把当前连线标为错误 */
	public void markError() {
		isError = true;
		invalidate();
	}

	/** 格子边长：九宫格是视图中居中的正方形，分成 3x3 格，每个点在格子中心 */
	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float pointX(int index) {
		// Example: a 300x400 view has cells of 100, no x offset and a y offset of 50, so dot 4
		// sits at (150, 200).
		return (getWidth() - 3 * cellSize()) / 2 + cellSize() * (index % 3 + 0.5f);
	}

	private float pointY(int index) {
		return (getHeight() - 3 * cellSize()) / 2 + cellSize() * (index / 3 + 0.5f);
	}

	/** 手指落在哪个点的圆内，没有为-1 */
	private int pointAt(float x, float y) {
		// The hit radius equals the drawn ring's radius, so the finger must land inside a ring;
		// the gaps between rings select nothing.
		float radius = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i);
			float dy = y - pointY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void select(int index) {
		// A negative index means no dot is under the finger; a dot already in the path is skipped.
		if (index < 0 || mSelected.contains(index)) {
			return;
		}
		if (!mSelected.isEmpty()) {
			// 跨过的中间点（如 0 到 2 跨过 1）也连上
			int last = mSelected.get(mSelected.size() - 1);
			// Even row sums and even column sums mean the dots are two apart in a line or
			// diagonal, with their average lying between them. So 0 and 8 give 4, while 0 and 5
			// fail because rows 0 + 1 make an odd sum.
			if ((last / 3 + index / 3) % 2 == 0 && (last % 3 + index % 3) % 2 == 0) {
				int middle = (last + index) / 2;
				if (!mSelected.contains(middle)) {
					mSelected.add(middle);
				}
			}
		}
		mSelected.add(index);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mMoveX = event.getX();
		mMoveY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each stroke starts empty, which also clears an error mark.
			mSelected.clear();
			isError = false;
			isTouching = true;
			select(pointAt(mMoveX, mMoveY));
			break;
		case MotionEvent.ACTION_MOVE:
			select(pointAt(mMoveX, mMoveY));
			break;
		case MotionEvent.ACTION_UP:
			isTouching = false;
			// A stroke that touched no dot reports nothing. The path stays drawn until the next
			// press or clearPassword.
			if (!mSelected.isEmpty() && mCompleteListener != null) {
				StringBuilder password = new StringBuilder();
				for (int index : mSelected) {
					password.append(index);
				}
				mCompleteListener.onComplete(password.toString());
			}
			break;
		// Cancel drops the path without reporting it.
		case MotionEvent.ACTION_CANCEL:
			isTouching = false;
			mSelected.clear();
			break;
		}
		invalidate();
		// Returning true keeps MOVE and UP events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = cellSize() / 3;
		int lineColor = isError ? ERROR_COLOR : SELECTED_COLOR;
		mPaint.setStrokeWidth(radius / 4);
		mPaint.setColor(lineColor);
		// Lines are drawn first so the rings are painted over them.
		for (int i = 1; i < mSelected.size(); i++) {
			int from = mSelected.get(i - 1);
			int to = mSelected.get(i);
			canvas.drawLine(pointX(from), pointY(from), pointX(to), pointY(to), mPaint);
		}
		if (isTouching && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			canvas.drawLine(pointX(last), pointY(last), mMoveX, mMoveY, mPaint);
		}
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(selected ? lineColor : NORMAL_COLOR);
			canvas.drawCircle(pointX(i), pointY(i), radius, mPaint);
			if (selected) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX(i), pointY(i), radius / 3, mPaint);
			}
		}
		// Leaves the shared paint in FILL style for the next frame.
		mPaint.setStyle(Paint.Style.FILL);
	}
}
