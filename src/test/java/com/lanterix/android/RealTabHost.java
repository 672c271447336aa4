package com.lanterix.android;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/**
 * Robolectric's own TabHost shadow keeps tabs in a list and adds no tab views; these shadows
 * implement nothing, so the framework's real TabHost runs, as on a device (robolectric.properties).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	/**
	 * An empty shadow for TabSpec too, so the real TabHost builds its tabs from real specs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
