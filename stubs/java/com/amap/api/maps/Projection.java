// Stand-in for the AMap SDK (com.amap.api.maps.Projection): screen pixels <-> LatLng on a Mercator map
// of 256 * 2^zoom pixels round the world, centred on the camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public class Projection {
	private final double scale, cx, cy, halfWidth, halfHeight;

	Projection(LatLng target, float zoom, int width, int height) {
		scale = Math.pow(2, zoom);
		cx = x(target.longitude) * scale;
		cy = y(target.latitude) * scale;
		halfWidth = width / 2.0;
		halfHeight = height / 2.0;
	}

	/** Pixels from the date line at zoom 0. */
	static double x(double longitude) {
		return (longitude + 180) / 360 * 256;
	}

	/** Pixels from the top at zoom 0. */
	static double y(double latitude) {
		double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
		return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256;
	}

	/** The latitude at y pixels from the top at zoom 0. */
	static double latitude(double y) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - y / 128))));
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(x(point.longitude) * scale - cx + halfWidth),
				(int) Math.round(y(point.latitude) * scale - cy + halfHeight));
	}

	public LatLng fromScreenLocation(Point point) {
		double wx = (point.x - halfWidth + cx) / scale, wy = (point.y - halfHeight + cy) / scale;
		return new LatLng(latitude(wy), wx / 256 * 360 - 180);
	}
}
