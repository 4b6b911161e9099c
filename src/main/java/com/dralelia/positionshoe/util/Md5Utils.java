/*
 * Hashes UTF-8 text with MD5 and writes each of the 16 bytes as two lowercase hex digits, with the
 * separator between bytes; separator ":" gives 47 characters. Any failure is rethrown as a
 * RuntimeException.
 */
package com.dralelia.positionshoe.util;

import java.security.MessageDigest;

public class Md5Utils {

	/**
	 * 求字符串(UTF-8)的MD5值，以小写十六进制表示，每个字节之间用separator隔开
	 */
	public String toMd5(String str, String separator) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				if (i > 0) {
					sb.append(separator);
				}
				sb.append(String.format("%02x", bytes[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
