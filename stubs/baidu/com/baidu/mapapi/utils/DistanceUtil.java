/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.utils;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.followme.map.MapConvert;

/** The great-circle distance in metres between two points. */
public class DistanceUtil {
	public static double getDistance(GeoPoint p1, GeoPoint p2) {
		return MapConvert.Distance(p1.getLongitudeE6() / 1E6, p1.getLatitudeE6() / 1E6,
				p2.getLongitudeE6() / 1E6, p2.getLatitudeE6() / 1E6);
	}
}
