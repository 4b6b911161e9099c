// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface): there is no push
// service here, so the calls the app makes do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	/**
	 * Does nothing here; the real SDK registers the device with the push service.
	 */
	public static void init(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
