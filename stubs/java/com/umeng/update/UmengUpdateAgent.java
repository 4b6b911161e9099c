// Stand-in for the Umeng update SDK (com.umeng.update): there is no update server here, so
// every check answers that there is no update, on the main thread.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setDefault() {
		updateAutoPopup = true;
		updateListener = null;
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Checks for a new version; the listener set at the time of the answer gets it. */
	public static void update(Context context) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// With no update there is nothing to pop up, whatever updateAutoPopup says.
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** Shows a new version's dialog; never reached, as no check reports a new version. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
