// Stand-in for the AMap SDK (com.amap.api.maps.UiSettings): which gestures and controls the map has.
package com.amap.api.maps;

public class UiSettings {
	boolean gesturesEnabled = true;

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	/** The plain map draws no zoom buttons. */
	public void setZoomControlsEnabled(boolean enabled) {
	}
}
