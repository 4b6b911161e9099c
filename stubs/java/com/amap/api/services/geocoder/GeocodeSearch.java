// Stand-in for the AMap SDK (com.amap.api.services.geocoder.GeocodeSearch): the geocoding server. There is no
// place-name data here: a point's address is its coordinates in words, answered through the main looper.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class GeocodeSearch {
	public static final String AMAP = "autonavi";
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** The listener set now hears onRegeocodeSearched(result, 0) from the main looper. */
	public void getFromLocationAsyn(RegeocodeQuery query) {
		final OnGeocodeSearchListener l = listener;
		LatLonPoint p = query.getPoint();
		final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(
				String.format(Locale.US, "纬度 %.6f, 经度 %.6f", p.getLatitude(), p.getLongitude())));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (l != null) l.onRegeocodeSearched(result, 0);
			}
		});
	}

	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}
}
