package com.zenvilio.followme.map;

import com.zenvilio.followme.data.FConst;

/**
 * A point in degrees: x is the longitude, y the latitude.
 */
public class QCPoint {
	public double x;
	public double y;

	public QCPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}

	// 经度，百万分之一度
	public int getIntX() {
		// At a million per degree, 116.4 gives 116400000, and ±180 degrees stays within int.
		return (int) Math.round(x * FConst.Million);
	}

	// 纬度，百万分之一度
	public int getIntY() {
		return (int) Math.round(y * FConst.Million);
	}
}
