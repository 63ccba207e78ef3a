/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

import android.graphics.Point;

/** Maps points around the map's centre: 256 * 2^zoom pixels to 360 degrees, north up. */
public class Projection {
	private final MapView _view;

	Projection(MapView view) {
		_view = view;
	}

	public Point toPixels(GeoPoint point, Point out) {
		MapController c = _view.getController();
		double scale = 256 * Math.pow(2, c.zoom) / 360 / 1E6;
		if (out == null) {
			out = new Point();
		}
		out.x = _view.getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - c.center.getLongitudeE6()) * scale);
		out.y = _view.getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - c.center.getLatitudeE6()) * scale);
		return out;
	}
}
