/*
 * A HashMap created with one entry, key "sessionid", holding ValueHelper.getSessionid() at
 * construction.
 */
package com.dralelia.positionshoe.util;

import java.util.HashMap;

public class SessionIdMap extends HashMap<String, String> {
	private static final long serialVersionUID = 2333333L;

	public SessionIdMap() {
		put("sessionid", ValueHelper.getSessionid());
	}

}
