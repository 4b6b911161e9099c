// Stand-in for the AMap SDK (com.amap.api.location.LocationManagerProxy): hands on to android's LocationManager.
// Each fix of the provider ("lbs" = android's "network") reaches the AMapLocationListener as an AMapLocation;
// geofence alerts are android proximity alerts.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Every fix comes only from android's LocationManager on the main looper, and any provider name
 * other than lbs reaches android unchanged; the AMap SDK instead works out lbs positions with its
 * own network location service.
 */
public class LocationManagerProxy {
	private static final Map<Context, LocationManagerProxy> instances = new WeakHashMap<Context, LocationManagerProxy>();
	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/** One proxy for each context, until destroy(). */
	public static synchronized LocationManagerProxy getInstance(Context context) {
		LocationManagerProxy proxy = instances.get(context);
		if (proxy == null) {
			proxy = new LocationManagerProxy(context);
			instances.put(context, proxy);
		}
		return proxy;
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		removeUpdates(listener);
		LocationListener forward = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				listener.onStatusChanged(provider, status, extras);
			}

			@Override
			public void onProviderEnabled(String provider) {
				listener.onProviderEnabled(provider);
			}

			@Override
			public void onProviderDisabled(String provider) {
				listener.onProviderDisabled(provider);
			}
		};
		listeners.put(listener, forward);
		String android = LocationProviderProxy.AMapNetwork.equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		manager.requestLocationUpdates(android, minTime, minDistance, forward, Looper.getMainLooper());
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener forward = listeners.remove(listener);
		if (forward != null) manager.removeUpdates(forward);
	}

	public void addGeoFenceAlert(double latitude, double longitude, float radius, long expiration, PendingIntent intent) {
		manager.addProximityAlert(latitude, longitude, radius, expiration, intent);
	}

	public void removeGeoFenceAlert(PendingIntent intent) {
		manager.removeProximityAlert(intent);
	}

	/** Stops every listener of this proxy; getInstance then makes a new one. */
	public void destroy() {
		for (LocationListener forward : listeners.values()) manager.removeUpdates(forward);
		listeners.clear();
		synchronized (LocationManagerProxy.class) {
			instances.values().remove(this);
		}
	}

	/** The same as destroy(). */
	public void destory() {
		destroy();
	}
}
