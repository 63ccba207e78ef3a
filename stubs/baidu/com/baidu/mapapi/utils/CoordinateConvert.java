/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.followme.map.MapConvert;
import com.zenvilio.followme.map.QCPoint;

/** WGS-84 to the map's BD-09: the app's WGS-84 to GCJ-02 conversion, then GCJ-02 to BD-09. */
public class CoordinateConvert {
	public static GeoPoint fromWgs84ToBaidu(GeoPoint point) {
		QCPoint g = MapConvert.encode(new QCPoint(point.getLongitudeE6() / 1E6, point.getLatitudeE6() / 1E6));
		double k = Math.PI * 3000.0 / 180.0;
		double z = Math.sqrt(g.x * g.x + g.y * g.y) + 0.00002 * Math.sin(g.y * k);
		double theta = Math.atan2(g.y, g.x) + 0.000003 * Math.cos(g.x * k);
		return new GeoPoint((int) Math.round((z * Math.sin(theta) + 0.006) * 1E6),
				(int) Math.round((z * Math.cos(theta) + 0.0065) * 1E6));
	}
}
