// Stand-in for the AMap SDK (com.amap.api.maps.LocationSource): where the map gets "my location" from.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
	/** The map calls it when "my location" is turned on; the source hands fixes to the listener. */
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
