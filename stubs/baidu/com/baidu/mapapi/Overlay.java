/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

/** A v1 layer that the map view draws over its background. */
public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
