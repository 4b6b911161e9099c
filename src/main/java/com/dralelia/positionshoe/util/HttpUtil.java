/*
 * Delegates to HttpPostAsyn.getPost with an empty parameter map and null.
 */
package com.dralelia.positionshoe.util;

import java.util.HashMap;

public class HttpUtil {

	/**
	 * 请求url，返回服务器的json字符串；失败时返回null
	 */
	public static String getJSON(String url) {
		return HttpPostAsyn.getPost(url, new HashMap<String, String>(), null);
	}
}
