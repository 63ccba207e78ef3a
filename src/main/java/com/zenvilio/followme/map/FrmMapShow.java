/*
 * Displays one point on a Baidu map. It reads the coordinates and comment from the starting
 * intent, centres the map there at zoom 12, and adds a QCOverlay at that point. The BMapManager
 * created during onCreate is started on resume, stopped on pause, and destroyed with the activity.
 */
package com.zenvilio.followme.map;

import android.content.Intent;
import android.os.Bundle;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.zenvilio.followme.R;

/**
 * Shows one point on the map with its comment; the caller passes "longitude" and "latitude" in
 * millionths of a degree and "comment".
 */
public class FrmMapShow extends MapActivity{

	/**
	 * Null until InitializedMap runs, which is why each lifecycle method checks for null first.
	 */
	BMapManager _bmapMgr = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmmapshow);

		InitializedMap();
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	private void InitializedMap()
	{
		_bmapMgr = new BMapManager(getApplication());
		_bmapMgr.init("YOUR_BAIDU_MAP_KEY", null);
		// Needs the manager to be initialised first, and must run before the MapView below is
		// used.
		super.initMapActivity(_bmapMgr);

		Intent intent = getIntent();
		// A missing extra defaults to 0 for either coordinate.
		int longitude = intent.getIntExtra("longitude", 0);
		int latitude = intent.getIntExtra("latitude", 0);
		String comment = intent.getStringExtra("comment");

		MapView mapView = (MapView) findViewById(R.id.frmmapshow_view);
		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController();
		// GeoPoint takes the latitude first, while QCOverlay below receives the longitude first.
		mapController.setCenter(new GeoPoint(latitude,longitude));
		mapController.setZoom(12);
		mapView.getOverlays().add(new QCOverlay(this,comment,longitude,latitude));
	}

	@Override
	protected void onDestroy(){
		if(_bmapMgr!=null){
			_bmapMgr.destroy();
			// Cleared so that any later lifecycle callback skips the destroyed manager.
			_bmapMgr=null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause(){
		if(_bmapMgr!=null){
			_bmapMgr.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume(){
		if(_bmapMgr!=null){
			_bmapMgr.start();
		}
		super.onResume();
	}
}
