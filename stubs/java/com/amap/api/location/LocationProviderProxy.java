// Stand-in for the AMap SDK (com.amap.api.location.LocationProviderProxy): provider names; LocationManagerProxy
// takes AMapNetwork to android's network provider.
package com.amap.api.location;

public class LocationProviderProxy {
	public static final String AMapNetwork = "lbs";
}
