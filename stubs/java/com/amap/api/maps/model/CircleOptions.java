// Stand-in for the AMap SDK (com.amap.api.maps.model.CircleOptions): what a new circle looks like.
package com.amap.api.maps.model;

public class CircleOptions {
	LatLng center;
	double radius;
	int fillColor;
	int strokeColor = 0xFF000000;
	float strokeWidth = 10;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** In metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}
}
