// Stand-in for the AMap SDK (com.amap.api.maps.CameraUpdate): a move of the camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	/** New centre, or null to keep it. */
	LatLng target;
	/** New zoom level, or NaN to keep it. */
	float zoom = Float.NaN;
	/** Added to the zoom level. */
	float zoomBy;
	/** Box to show whole, with padding pixels round it. */
	LatLngBounds bounds;
	int padding;
}
