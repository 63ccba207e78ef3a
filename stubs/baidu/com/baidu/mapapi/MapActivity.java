/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

import android.app.Activity;

/** The v1 map screen base. */
public abstract class MapActivity extends Activity {
	private BMapManager _manager;

	public void initMapActivity(BMapManager manager) {
		_manager = manager;
	}

	protected abstract boolean isRouteDisplayed();
}
