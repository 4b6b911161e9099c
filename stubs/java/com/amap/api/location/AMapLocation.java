// Stand-in for the AMap SDK (com.amap.api.location.AMapLocation): an android Location as the AMap listener gets it,
// with extras "provider" and "desc" (the point in words) unless the fix brought its own.
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

import java.util.Locale;

public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
		Bundle extras = getExtras() != null ? getExtras() : new Bundle();
		if (!extras.containsKey("provider")) extras.putString("provider", location.getProvider());
		if (!extras.containsKey("desc"))
			extras.putString("desc", String.format(Locale.US, "纬度 %.6f, 经度 %.6f", getLatitude(), getLongitude()));
		setExtras(extras);
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}
}
