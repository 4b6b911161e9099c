// Stand-in for the AMap SDK (com.amap.api.services.geocoder.GeocodeResult): the answer to an address search,
// which the app never makes; it only appears in OnGeocodeSearchListener.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
