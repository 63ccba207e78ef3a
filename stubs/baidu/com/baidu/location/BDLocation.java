/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.location;

import android.location.Location;

import com.zenvilio.followme.map.MapConvert;
import com.zenvilio.followme.map.QCPoint;

import java.text.SimpleDateFormat;
import java.util.Date;

/** One fix in the coordinate type the client was set to ("gcj02" converted, else WGS-84 as given). */
public class BDLocation {
	private final double _longitude;
	private final double _latitude;
	private final String _time;
	private final float _speed;

	BDLocation(Location fix, String coorType) {
		QCPoint p = new QCPoint(fix.getLongitude(), fix.getLatitude());
		// Other types, bd09ll too, stay WGS-84 here, unlike the SDK.
		if ("gcj02".equals(coorType)) {
			p = MapConvert.encode(p);
		}
		_longitude = p.x;
		_latitude = p.y;
		_time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(fix.getTime()));
		_speed = fix.getSpeed();
	}

	public double getLongitude() {
		return _longitude;
	}

	public double getLatitude() {
		return _latitude;
	}

	public String getTime() {
		return _time;
	}

	public float getSpeed() {
		return _speed;
	}
}
