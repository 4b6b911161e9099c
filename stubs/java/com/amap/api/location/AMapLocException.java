// Stand-in for the AMap SDK (its location error): a fix that reached the listener came without error.
package com.amap.api.location;

public class AMapLocException {
	/**
	 * Always 0 here; the real SDK gives a nonzero code when a fix fails.
	 */
	public int getErrorCode() {
		return 0;
	}
}
