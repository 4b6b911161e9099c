/*
 * A HorizontalScrollView that stores the values passed to setParam: the host activity, the screen
 * width, and the button-row and bar layouts. Both constructors leave these fields null or zero
 * until setParam runs.
 */
package com.dralelia.positionshoe.bean;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 历史轨迹底部的时间段横条：可横向滚动，内容是一排时间段按钮
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private Activity activity;
	private int mScreenWidth;     		//屏幕宽度
	private View ll_content;      		//时间段按钮所在的布局
	private View rl_column;       		//整个横条所在的布局

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 传入屏幕宽度、按钮布局和横条布局 */
	public void setParam(Activity activity, int mScreenWidth, View ll_content, View rl_column) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		this.ll_content = ll_content;
		this.rl_column = rl_column;
	}
}
