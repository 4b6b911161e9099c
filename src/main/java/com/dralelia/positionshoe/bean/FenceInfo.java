/*
 * Plain mutable holder for a circular fence; every field is zero or null until its setter runs.
 * Latitude is kept in lag and longitude in log, so swapping them moves the centre.
 */
package com.dralelia.positionshoe.bean;

/**
 * 安全围栏：id、名称、半径（米）、中心纬度 lag、经度 log
 */
public class FenceInfo {

	private int id;
	private String name;          		//围栏名称
	private int radius;           		//半径（米）
	private double lag;           		//纬度
	private double log;           		//经度

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getRadius() {
		return radius;
	}
	public void setRadius(int radius) {
		this.radius = radius;
	}
	public double getLag() {
		return lag;
	}
	public void setLag(double lag) {
		this.lag = lag;
	}
	public double getLog() {
		return log;
	}
	public void setLog(double log) {
		this.log = log;
	}
}
