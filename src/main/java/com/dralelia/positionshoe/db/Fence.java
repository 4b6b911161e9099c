/*
 * Pairs a fence name with its radius, both kept as strings as read from the database's text
 * columns. It is Serializable with a fixed serialVersionUID of 1, so serialized copies stay
 * readable as long as that value is kept.
 */
package com.dralelia.positionshoe.db;

import java.io.Serializable;

/**
 * 围栏
 * 
 *
 */
public class Fence implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String fencename;
	private String radius;
	public Fence() {
		
	}
	
	public Fence(String fencename,String fenceRadius) {
		this.fencename = fencename;
		this.radius = fenceRadius;
	}
	public String getFencename() {
		return fencename;
	}
	public void setFencename(String fencename) {
		this.fencename = fencename;
	}
	public String getRadius() {
		return radius;
	}
	public void setRadius(String radius) {
		this.radius = radius;
	}
	
	@Override
	public String toString() {
		return "Fence [fencename=" + fencename + ", radius=" + radius + "]";
	}

	
}
