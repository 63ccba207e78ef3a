/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

/** Keeps the v1 map's centre and zoom level. */
public class MapController {
	private final MapView _view;
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 3;

	MapController(MapView view) {
		_view = view;
	}

	public void setCenter(GeoPoint point) {
		center = point;
		_view.invalidate();
	}

	public void setZoom(int level) {
		zoom = level;
		_view.invalidate();
	}
}
