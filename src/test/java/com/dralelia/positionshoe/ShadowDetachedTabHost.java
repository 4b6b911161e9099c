package com.dralelia.positionshoe;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Robolectric's TabActivity hands out a TabHost that was never set up (no TabWidget), so the real clearAllTabs that
 * MainActivity and MessageActivity call before adding their tabs throws. That TabHost is new and holds no tabs:
 * clearing it has nothing to do. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowDetachedTabHost extends ShadowTabHost {

	/**
	 * Does nothing, so tab setup goes on; the real method would throw on this host, which has no
	 * TabWidget.
	 */
	@Implementation
	protected void clearAllTabs() {
	}
}
