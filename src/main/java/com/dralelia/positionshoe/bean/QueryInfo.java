/*
 * Holds one track point. The constructor fixes position and time; desc and endTime can be set
 * later, and endTime stays null unless a later point is merged into this one.
 */
package com.dralelia.positionshoe.bean;

import com.amap.api.maps.model.LatLng;

/**
 * 轨迹点：位置、地址描述、时间；相距不到100米的后续点并入本点时记下其时间作为结束时间
 */
public class QueryInfo {

	private LatLng la;            		//经纬度
	private String desc;          		//地址描述，"NO"表示没有地址
	private String time;          		//时间 yyyy-MM-dd HH:mm:ss
	private String endTime;       		//合并后的结束时间，未合并时为null

	public QueryInfo(LatLng la, String desc, String time) {
		this.la = la;
		this.desc = desc;
		this.time = time;
	}

	public LatLng getLa() {
		return la;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getTime() {
		return time;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
