/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/** A v2 layer of the map view: drawn over the background, offered the taps on the map. */
public class Overlay {
	void draw(Canvas canvas, MapView view) {
	}

	boolean tap(MapView view, float x, float y) {
		return false;
	}
}
