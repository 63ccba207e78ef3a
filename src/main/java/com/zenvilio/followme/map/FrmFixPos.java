/*
 * Shows a map centred on the user's current position with a labelled marker. onCreate sets up the
 * map manager and view. A background thread then reads the stored position, sends it through
 * BDMapConvert for correction and posts the result back to the UI thread. There the map is
 * centred, zoomed to level 12 and given a QCOverlay. The map manager is started and stopped with
 * the activity's resume and pause, and released on destroy.
 */
package com.zenvilio.followme.map;

import android.os.Bundle;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FConst;
import com.zenvilio.followme.data.FDocument;

public class FrmFixPos extends MapActivity{

	BMapManager _bmapMgr = null;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmfixpos);

		InitializeComponent();
		InitializedMap();
	}
	
	@Override
	protected boolean isRouteDisplayed()
	{
		return false;
	}
	
	private void InitializeComponent()
	{
	}	

	private void InitializedMap()
	{
		_bmapMgr = new BMapManager(getApplication());
    	_bmapMgr.init("YOUR_BAIDU_MAP_KEY", null);
    	super.initMapActivity(_bmapMgr);
    	
		final MapView mapView = (MapView) findViewById(R.id.frmfixpos_view);
		mapView.setBuiltInZoomControls(true);
		final MapController mapController = mapView.getController();
		// 百度纠偏 asks a server, so it runs on its own thread; the map is set when it answers.
		new Thread() {
			public void run() {
				//用给定的经纬度构造一个GeoPoint，单位是微度 (度 * 1E6)
				GeoPoint centerPoint = new GeoPoint(30322391,120181588);//初始中心经纬度	
				int longitude = FDocument.Instance().getCurrentPos().getLongitude();
				int latitude = FDocument.Instance().getCurrentPos().getLatitude();
				
			    // Positions are in microdegrees. Only a point between 74 and 136 degrees longitude
			    // and 17 and 54 degrees latitude is converted and used; otherwise the fixed
			    // default centre stays.
			    if(longitude>74000000 && longitude<136000000 && latitude>17000000 && latitude<54000000)
			    {
			        QCPoint ppt = BDMapConvert.encode(FDocument.Instance().getUserSet().getBaiduSvrURL(),new QCPoint((double)longitude/FConst.Million,(double)latitude/FConst.Million));//百度纠偏
			        // encode returns (0, 0) on any failure, so in that case the unconverted
			        // position is kept.
			        if (ppt.x>0 && ppt.y>0){	
			        	longitude = ppt.getIntX();
			        	latitude = ppt.getIntY();    
			        }
					// GeoPoint takes latitude first, then longitude.
					centerPoint = new GeoPoint(latitude,longitude);//初始中心经纬度
			    }
				final GeoPoint center = centerPoint;
				final int x = longitude;
				final int y = latitude;
				// The map view is changed on the UI thread, as Android requires for views.
				runOnUiThread(new Runnable() {
					public void run() {
						mapController.setCenter(center);
						mapController.setZoom(12);
						
						// The same range test is repeated so the marker is drawn only for a real
						// position, never for the default centre.
						if(x>74000000 && x<136000000 && y>17000000 && y<54000000)
					    {
							Log.d("FOLLOWME", "当前位置 Longitude=" +x+" Latitude=" +y);
							mapView.getOverlays().add(new QCOverlay(FrmFixPos.this,"当前位置",x,y));
					    }
					}
				});
			}
		}.start();
	}
	
    @Override
    protected void onDestroy(){
         if(_bmapMgr!=null){
        	 _bmapMgr.destroy();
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
    
    private void TestMapConvert(){
		double testX = 120.181588;
		double testY = 30.322391;
		QCPoint pt = new QCPoint(testX,testY);
		Log.d("FOLLOWME", "修正前 X="+pt.x+"  Y="+pt.y);
		QCPoint ppt=MapConvert.encode(pt);
		Log.d("FOLLOWME", "修正后 X="+ppt.x+"  Y="+ppt.y);
    }

}
