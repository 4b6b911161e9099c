/*
 * Static helpers shared across the app: string constants, a check for non-empty strings, access to
 * the session id and debug logging through the application singleton, a dump of telephony and
 * build info to the log, and whole-day arithmetic on "yyyy-MM-dd" dates. isBeforeToday and
 * howLongToToday both format the current date in that pattern and pass it to getDayCount, so all
 * three share its parsing and rounding rules.
 */
package com.dralelia.positionshoe.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dralelia.positionshoe.PositionShoeApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class ValueHelper {

	/**
	 * Fetched once, when the class is first loaded; getSessionid and getInfo both use this one
	 * instance.
	 */
	private static final PositionShoeApplication positionShoeApplication = PositionShoeApplication
			.getInstance();

	public static final String RESPCODE = "respCode";
	public static final String RESPMSG = "respMsg";

	public static final String BABYID = "babyid";
	public static final String ISBIND = "isbind";
	public static final String HEADURL = "headurl";
	public static final String REGISTDATE = "registDate";
	public static final String USER = "user";
	public static final String CALLYOU = "callyou";
	public static final String USERNAME = "username";
	public static final String IMEI = "imei";
	public static final String MOBILE = "mobile";
	public static final String NAME = "name";
	public static final String DATA = "data";
	public static final String ELECTRICQUANTITY = "electricQuantity";
	public static final String ISMYBABY = "isMyBaby";
	public static final String HEADIMG = "headImg";
	public static final String ID = "id";
	public static final String SEX = "sex";
	public static final String PROVINCE = "province";
	public static final String BIRTHDAY = "birthday";
	public static final String SESSIONID = "sessionid";
	public static final String RES = "res";
	public static final String TAG = "hhhtag";
	public static final String TARGETSTEP = "targetStep";

	public static final String SP_NEED_TIP = "sp_need_tip";
	public static final String SP_LOCATION = "sp_location";
	/**
	 * 判断字符串是否合理
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isValid(String str) {
		// Rejects null, the empty string and the literal text "null"; any other text, including
		// blanks, counts as valid.
		if (null != str && !"".equals(str) && !"null".equals(str)) {
			return true;
		}
		return false;
	}

	public static String getSessionid() {
		return positionShoeApplication.getSessionid();
	}

	public static void printLog(String string) {

		// Every message goes out at info level under TAG.
		Log.i(TAG, string);
	}

	/**
	 * 获得系统硬件信息
	 */
	public static void getInfo() {
		// Only logs the values; nothing is returned or stored.
		TelephonyManager mTm = (TelephonyManager) positionShoeApplication
				.getSystemService(Context.TELEPHONY_SERVICE);
		String getDeviceId = mTm.getDeviceId();// 获取设备ID
		String getSubscriberId = mTm.getSubscriberId();// 获取设备用户ID
		String MODEL = android.os.Build.MODEL;
		String ID = android.os.Build.ID;
		String numer = mTm.getLine1Number();// 手机号码
		printLog("getDeviceId:" + getDeviceId);
		printLog("getSubscriberId:" + getSubscriberId);
		printLog("MODEL:" + MODEL);
		printLog("ID:" + ID);
		printLog("numer:" + numer);
	}

	/**
	 * 判断入参时间是否早于今天
	 * 
	 * @param tarStr
	 * @return
	 */
	public static boolean isBeforeToday(String tarStr) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		int day = getDayCount(tarStr, today);
		// True when tarStr is today or earlier, since a date equal to today gives 0; false for
		// future dates and for text that does not parse.
		return day >= 0;
	}

	/**
	 * 计算入参时间距离今天间隔的天数
	 * 
	 * @param registDate
	 * @return
	 */
	public static int howLongToToday(String registDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String today = sdf.format(new Date());
		// Positive for past dates, 0 for today and negative for future dates; -1 also comes back
		// when either string fails to parse, so that case looks the same as tomorrow.
		return getDayCount(registDate, today);
	}

	public static int getDayCount(String start, String end) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = sdf.parse(start);
			endDate = sdf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
			// A date that does not parse counts as the day after end, so isBeforeToday is false.
			return -1;
		}
		GregorianCalendar startCal = new GregorianCalendar();
		GregorianCalendar endCal = new GregorianCalendar();
		startCal.setTime(startDate);
		endCal.setTime(endDate);
		// The millisecond gap is divided by 86,400,000 and truncated toward zero; with both dates
		// at local midnight, a start three days before end gives 259,200,000 / 86,400,000 = 3.
		return (int) ((endCal.getTimeInMillis() - startCal.getTimeInMillis()) / (1000 * 3600 * 24));
	}
}
