/*
 * Converts dp and sp to pixels with the display's density and scaled density, adding 0.5 before
 * truncating so the result rounds; 3 dp at density 1.5 gives 5.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;

public class MyUtils {

	/**
	 * 将dp值转换为px值
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 将sp值转换为px值
	 */
	public static int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
}
