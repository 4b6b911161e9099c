/*
 * Immutable pair of a date string and an imei. Only the date is readable, and CalendarView matches
 * it as plain text.
 */
package com.dralelia.positionshoe.bean;

/**
 * 有轨迹的一天：日期（yyyy-M-d）和设备imei
 */
public class HistoryTraceInfo {

	private String date;          		//日期 yyyy-M-d
	private String imei;          		//imei号

	public HistoryTraceInfo(String date, String imei) {
		this.date = date;
		this.imei = imei;
	}

	public String getDate() {
		return date;
	}
}
