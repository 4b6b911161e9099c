/*
 * Mutable holder for one half-hour step slot. getScore returns the step count as text, so 1234
 * steps gives "1234"; cal is stored separately and not derived from steps.
 */
package com.dralelia.positionshoe.bean;

/**
 * 半小时计步时段：时间段、步数、卡路里；分数即该时段的步数
 */
public class SportDot {

	private String time;          		//时间段，如 "0:30 - 1:00"
	private int steps;            		//步数
	private int cal;              		//卡路里

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public int getCal() {
		return cal;
	}
	public void setCal(int cal) {
		this.cal = cal;
	}
	public String getScore() {
		return String.valueOf(steps);
	}
}
