/*
 * Thin wrappers around MyUtils.dip2px. The one-argument form uses the application context's
 * density, so it needs no view or activity.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;

import com.dralelia.positionshoe.PositionShoeApplication;

public class TypedValueAssit {

	/**
	 * 按应用的屏幕密度将dp值转换为px值
	 */
	public static int dip2px(int dp) {
		return MyUtils.dip2px(PositionShoeApplication.getContext(), dp);
	}

	public static int dip2px(Context context, int dp) {
		return MyUtils.dip2px(context, dp);
	}
}
