/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Keeps the v2 map's centre and zoom level; animateTo moves the centre at once. */
public class MapController {
	private final MapView _view;
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 3;

	MapController(MapView view) {
		_view = view;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		_view.refresh();
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setZoom(float level) {
		zoom = level;
		_view.refresh();
	}
}
