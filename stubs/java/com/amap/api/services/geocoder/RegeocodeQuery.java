// Stand-in for the AMap SDK (com.amap.api.services.geocoder.RegeocodeQuery): "what is at this point?"
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
	private final LatLonPoint point;

	/** radius in metres round the point; type the coordinate system (GeocodeSearch.AMAP). */
	public RegeocodeQuery(LatLonPoint point, float radius, String type) {
		// The radius and type are dropped here; the SDK's query keeps them.
		this.point = point;
	}

	public LatLonPoint getPoint() {
		return point;
	}
}
