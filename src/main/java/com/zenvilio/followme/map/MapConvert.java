package com.zenvilio.followme.map;

/**
 * Coordinate conversions done on the device: WGS-84 (GPS) to and from GCJ-02 (the offset system
 * of maps in China), and the distance between two points.
 */
public class MapConvert {
	private static final double A = 6378245.0; // 克拉索夫斯基椭球长半轴
	private static final double EE = 0.00669342162296594323; // 偏心率平方
	private static final double EARTH_RADIUS = 6371000.0; // 地球平均半径（米）

	/**
	 * WGS-84 to GCJ-02.
	 */
	public static QCPoint encode(QCPoint pt) {
		// Both offsets are computed around 105° E, 35° N.
		double dLat = transformLat(pt.x - 105.0, pt.y - 35.0);
		double dLng = transformLng(pt.x - 105.0, pt.y - 35.0);
		double radLat = pt.y / 180.0 * Math.PI;
		double magic = Math.sin(radLat);
		magic = 1 - EE * magic * magic;
		double sqrtMagic = Math.sqrt(magic);
		// Turns the offsets, in metres, into degrees. dLat is divided by the meridian radius
		// A(1-EE)/(1-EE sin²φ)^1.5, and dLng by the parallel radius A/sqrt(1-EE sin²φ)·cosφ.
		dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
		dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
		// The offset is added for any input point; there is no region check.
		return new QCPoint(pt.x + dLng, pt.y + dLat);
	}

	/**
	 * GCJ-02 to WGS-84: the point whose encode gives pt, found by repeating the correction.
	 */
	public static QCPoint decode(QCPoint pt) {
		// Starts from pt, and each pass subtracts how far encode(wgs) lands from pt. There are ten
		// fixed passes and no convergence test.
		QCPoint wgs = new QCPoint(pt.x, pt.y);
		for (int i = 0; i < 10; i++) {
			QCPoint gcj = encode(wgs);
			wgs.x -= gcj.x - pt.x;
			wgs.y -= gcj.y - pt.y;
		}
		return wgs;
	}

	/**
	 * Great-circle distance in metres between two points given in degrees.
	 */
	public static double Distance(double lng1, double lat1, double lng2, double lat2) {
		// Haversine on a sphere of EARTH_RADIUS; one degree of latitude gives about 111195 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	private static double transformLat(double x, double y) {
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	private static double transformLng(double x, double y) {
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
		return ret;
	}
}
