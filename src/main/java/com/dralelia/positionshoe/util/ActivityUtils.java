/*
 * Keeps a static list of activities that lives as long as the process. clearAll finishes every one
 * of them and then empties the list, so a second call does nothing.
 */
package com.dralelia.positionshoe.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组要一起关闭的界面(与PositionShoeApplication的界面列表分开，所以不会关闭调用者自己)
 */
public class ActivityUtils {
	private static List<Activity> activityList = new ArrayList<Activity>();

	/**
	 * 关闭列表中所有界面并清空列表
	 */
	public static void clearAll() {
		for (Activity ac : activityList) {
			ac.finish();
		}
		activityList.clear();
	}
}
