/*
 * Holds one step-count reading as ints: steps, distance walked, a time-bucket value and cal.
 */
package com.dralelia.positionshoe.bean;

/**
 * 儿童步数信息
 */
public class QueryStepInfo {

	private int steps;         //步数
	private int walkingDistance;//走过距离
	private int timeBucket;    //时间段
	private int cal;
	/**
	 * This is the only constructor, so every instance starts with all four values given; the
	 * setters can change them later.
	 */
	public QueryStepInfo(int steps, int walkingDistance, int timeBucket, int cal) {
		super();
		this.steps = steps;
		this.walkingDistance = walkingDistance;
		this.timeBucket = timeBucket;
		this.cal = cal;
	}
	public int getSteps() {
		return steps;
	}
	public void setSteps(int steps) {
		this.steps = steps;
	}
	public int getWalkingDistance() {
		return walkingDistance;
	}
	public void setWalkingDistance(int walkingDistance) {
		this.walkingDistance = walkingDistance;
	}
	public int getTimeBucket() {
		return timeBucket;
	}
	public void setTimeBucket(int timeBucket) {
		this.timeBucket = timeBucket;
	}
	public int getCal() {
		return cal;
	}
	public void setCal(int cal) {
		this.cal = cal;
	}
	
}
