// Stand-in for the Umeng update SDK (com.umeng.update): the callback of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
	/** updateStatus: 0 new version, 1 no update, 2 no wifi, 3 time out. */
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
