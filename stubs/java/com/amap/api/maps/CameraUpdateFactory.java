// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdateFactory): makes camera moves.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

/**
 * Each factory method fills only the matching fields of a fresh CameraUpdate; zoomIn and zoomOut
 * add plus or minus one.
 */
public class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng target) {
		CameraUpdate u = new CameraUpdate();
		u.target = target;
		return u;
	}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		CameraUpdate u = newLatLng(target);
		u.zoom = zoom;
		return u;
	}

	public static CameraUpdate zoomBy(float amount) {
		CameraUpdate u = new CameraUpdate();
		u.zoomBy = amount;
		return u;
	}

	public static CameraUpdate zoomIn() {
		return zoomBy(1);
	}

	public static CameraUpdate zoomOut() {
		return zoomBy(-1);
	}

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		CameraUpdate u = new CameraUpdate();
		u.bounds = bounds;
		u.padding = padding;
		return u;
	}
}
