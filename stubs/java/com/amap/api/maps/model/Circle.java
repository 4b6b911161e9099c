// Stand-in for the AMap SDK (com.amap.api.maps.model.Circle): a circle of a radius in metres on the map.
package com.amap.api.maps.model;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;

public class Circle {
	private final AMap map;
	private final CircleOptions options;

	/** The map makes them in addCircle. */
	public Circle(AMap map, CircleOptions options) {
		this.map = map;
		this.options = options;
	}

	public void setRadius(double radius) {
		options.radius = radius;
		map.refresh();
	}

	public void remove() {
		map.remove(this);
	}

	public void draw(Canvas canvas, Projection projection) {
		LatLng c = options.center;
		if (c == null) return;
		// a point the radius east of the centre gives the radius on the screen
		double east = Math.toDegrees(options.radius / (6378137 * Math.cos(Math.toRadians(c.latitude))));
		Point p = projection.toScreenLocation(c);
		float r = projection.toScreenLocation(new LatLng(c.latitude, c.longitude + east)).x - p.x;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(options.fillColor);
		canvas.drawCircle(p.x, p.y, r, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(options.strokeColor);
		paint.setStrokeWidth(options.strokeWidth);
		canvas.drawCircle(p.x, p.y, r, paint);
	}
}
