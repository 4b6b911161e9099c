/*
 * Checks a phone number string: the result is true only when the whole string matches the pattern
 * of 11 digits starting with 1.
 */
package com.dralelia.positionshoe.util;

import java.util.regex.Pattern;

public class Until {
	// 验证手机号码
		public boolean isPhoneNumeric(String phoneNumber) {
			Pattern pattern = Pattern
					.compile("1(3[0-9]|5([0-3]|[5-9])|8(0|[5-9]))[0-9]{8}");
			java.util.regex.Matcher matcher = pattern.matcher(phoneNumber);
			if (matcher.matches()) {
				return true;
			}
			return false;
		}
}
