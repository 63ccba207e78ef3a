/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes fixes from Android's LocationManager (GPS when the option opens it, else the network
 * provider) every scan span once started, and hands them to its listeners in the coordinate type set.
 */
public class LocationClient {
	private final Context _context;
	private final List<BDLocationListener> _listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption _option = new LocationClientOption();
	private final LocationListener _fixes = new LocationListener() {
		@Override
		public void onLocationChanged(Location fix) {
			BDLocation location = new BDLocation(fix, _option.coorType);
			for (BDLocationListener l : _listeners) {
				l.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		_context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		_listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		_option = option;
	}

	public void start() {
		manager().requestLocationUpdates(_option.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
				_option.scanSpan, 0, _fixes, Looper.getMainLooper());
	}

	public void stop() {
		manager().removeUpdates(_fixes);
	}

	private LocationManager manager() {
		return (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
	}
}
