/*
 * Shows the field-work main menu and, while it lives, feeds one shared current position in
 * FDocument from three sources: a one-shot CDMA base-station read, the Android GPS provider every
 * 30 seconds, and the Baidu location client every 5 minutes. Each source overwrites longitude,
 * latitude, time and speed in the same object and sets a star number for where the fix came from
 * (2 cell, 4 Baidu, 5 GPS), so whichever reports last wins. The seven-row menu launches other
 * screens, and two of them receive the current coordinates as int extras. GPS updates and the
 * Baidu client are stopped in onDestroy; the back key also stops GPS.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zenvilio.followme.FrmDataLoad;
import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQDLCostKind;
import com.zenvilio.followme.communicate.WQDLMeetingType;
import com.zenvilio.followme.communicate.WQDLWorkState;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.map.MapConvert;
import com.zenvilio.followme.map.QCPoint;
import com.zenvilio.followme.photo.TakePhotoFrm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FyMainView extends Activity implements OnItemClickListener {

	private ListView fyMainViewListView;
	private ImageView fyImageView;
	private TextView fyTextView;
	
	/*
	 * 定义百度定位对象
	 */
	public LocationClient mLocationClient = null;
	public BDLocationListener myListener = new MyLocationListener();
	/**
	 * Set by startPosition and cleared by stopGpsPosition; null means no GPS listener is
	 * registered with LocationManager.
	 */
	private GpsLocationListener _gListener=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        /*
         * 百度定位
         */
        mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( myListener );    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//设置使用gps
		option.setCoorType("gcj02");//设置返回的定位结果坐标系
		// 300000 ms is 5 minutes between Baidu requests, against 30 seconds for the GPS provider
		// below.
		option.setScanSpan(300000);//设置发起定位请求的间隔时间
		mLocationClient.setLocOption(option);
		mLocationClient.start();					//开启定位服务

        // The cell position is written before startPosition, so a GPS last-known fix under 5
        // minutes old replaces it. Views are looked up only after setContentView.
        setContentView(R.layout.fymainview);
        
        //从基站定位开始
        getCdmaCellLocation();
        
        //从GPS定位开始
        startPosition();
        
        fyImageView = (ImageView)findViewById(R.id.fyimageview);
        fyTextView = (TextView)findViewById(R.id.fytextview);
        fyMainViewListView = (ListView)findViewById(R.id.fymainviewlist);
        //refresh FyMainViewListView
        fyMainViewListView.setAdapter(new MyListAdapter());
        // The activity itself handles row clicks, and its positions must match the rows drawn by
        // MyListAdapter.
        fyMainViewListView.setOnItemClickListener(this);
        
        // Only the "1" case is set here; onResume, which runs after onCreate, handles both cases.
        if (FDocument.Instance().getUserSet().getIsBuildModel().equals("1")){
        	fyImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenpoint));
        	fyTextView.setText("   差旅状态");
        }
        
        //后台下载请假事由、会议类型、费用类型
        new WQDLWorkState(new QCHttpMsg(), this, downLoadHandler).start();
        new WQDLMeetingType(new QCHttpMsg(), this, downLoadHandler).start();
        new WQDLCostKind(new QCHttpMsg(), this, downLoadHandler).start();
    }
    
    // The three downloads run in the background; their results are not shown.
    private Handler downLoadHandler = new Handler();
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each branch swaps the row to its pressed drawable (the name ending in 1) before it
		// launches the screen. onResume installs a new adapter, which redraws every row with its
		// normal drawable when the user comes back. Positions outside 0–6 do nothing.
		if (position==0){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fytravelthings1));
			Intent intent = new Intent(this,FyTravelThings.class);
			this.startActivity(intent);
		} 
		else if (position==1){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fycustomervisit1));
			Intent intent = new Intent(this,FyVisitCustomer.class);
			this.startActivity(intent);
		}
		else if (position==2){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fykmanager1));
			Intent intent = new Intent(this,FyKqManager.class);
			this.startActivity(intent);
		}
		else if (position==3){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyphoto1));
			Intent intent = new Intent(this,TakePhotoFrm.class);
		    // These are the int values held in the shared position; for GPS fixes they are
		    // millionths of a degree.
		    intent.putExtra("longitude", FDocument.Instance().getCurrentPos().getLongitude());
			intent.putExtra("latitude",FDocument.Instance().getCurrentPos().getLatitude());
			this.startActivity(intent);
		}
		else if (position==4){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fynotify1));
			Intent intent = new Intent(this,FyNotifyList.class);
			this.startActivity(intent);
		}
		else if (position==5){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyposition1));
			int longitude = FDocument.Instance().getCurrentPos().getLongitude();
			int latitude =  FDocument.Instance().getCurrentPos().getLatitude();
			Intent	intent = new Intent(this,FyRoute.class);
		    intent.putExtra("longitude", longitude);
		    intent.putExtra("latitude", latitude);
			this.startActivity(intent);
		}
		else if (position==6){
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fydatadownload1));
			Intent intent = new Intent(this,FrmDataLoad.class);
			this.startActivity(intent);
		}
	}
	
	/**
	 * Fixed seven-row menu with no data objects: getItem returns null, a row's id is its position,
	 * and each row's only content is a background drawable chosen by position.
	 */
	private class MyListAdapter extends BaseAdapter{

		private LayoutInflater inflater;
		
		public MyListAdapter()
		{
			this.inflater = LayoutInflater.from(FyMainView.this);
		}
		
		@Override
		public int getCount() {
			// Must match the number of position branches in getView and onItemClick.
			return 7;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on each call, so the background set below always lands on a
			// fresh layout.
			convertView=this.inflater.inflate(R.layout.fymainview_item, null);
			if (position==0)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fytravelthings));
			else if(position==1)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fycustomervisit));
			else if(position==2)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fykmanager));
			else if(position==3)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyphoto));
			else if(position==4)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fynotify));
			else if(position==5)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyposition));
			else if(position==6)
				convertView.setBackgroundDrawable(getResources().getDrawable(R.drawable.fydatadownload));
			
			return convertView;
		}
	}

	/*
	 * 基站信息
	 */
	private void getCdmaCellLocation() {
		// create telephony manager
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // get phone type
        int phoneType = tm.getPhoneType();
        
        // Only CDMA phones give base station coordinates; other phone types, and a CDMA phone
        // without a cell location, leave the current position as it was.
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            // create cdma cell location
            CdmaCellLocation clocation = (CdmaCellLocation) tm.getCellLocation();
            if (clocation == null) return; // 无基站信息

			// 基站经纬度以0.25秒为单位，换算为百万分之一度
			FDocument.Instance().getCurrentPos().setGTime(new Date().getTime());
            FDocument.Instance().getCurrentPos().setStarNum(2);
            // Dividing by 0.0144 is the same as multiplying by 1e6/14400, since a quarter-second
            // is 1/14400 degree. A raw value of 1,000,000 gives 69,444,444, which is 69.444444°.
            // The int cast truncates toward zero.
            FDocument.Instance().getCurrentPos().setLongitude((int) (clocation.getBaseStationLongitude()/0.0144));
            FDocument.Instance().getCurrentPos().setLatitude((int) (clocation.getBaseStationLatitude()/0.0144));
            // A base-station fix carries no speed, so 0 is stored instead of keeping the previous
            // source's value.
            FDocument.Instance().getCurrentPos().setSpeed(0);
            FDocument.Instance().getCurrentPos().setWsysid(clocation.getSystemId());
            FDocument.Instance().getCurrentPos().setWnetid(clocation.getNetworkId());
            FDocument.Instance().getCurrentPos().setWbsid(clocation.getBaseStationId());
            FDocument.Instance().getCurrentPos().setWbsc(0);
            FDocument.Instance().getCurrentPos().setWbestpn(0);
            FDocument.Instance().getCurrentPos().setWpzid(0);
            FDocument.Instance().getCurrentPos().setWmcc(tm.getNetworkOperator()); //获得网络运营商代码(MCC+MNC)
            
        }
    }
    
    /*
	 * 启动gps自动定位程序
	 */
	private void startPosition() {

		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// Kept in a field so stopGpsPosition can remove this same listener.
		_gListener = new GpsLocationListener();
		/* 每30秒更新一次 */
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 0,
				_gListener);

		// Android refuses GpsStatus listeners from apps that target it above 30; GnssStatus takes their place.
		lm.registerGnssStatusCallback(new GnssStatus.Callback() {

			@Override
			public void onSatelliteStatusChanged(GnssStatus status) {

			}

		});

		// Seeds the shared position from the cached GPS fix before the first 30-second update
		// arrives. getLastKnownLocation returns null when no fix is cached, and the cell values
		// then stay.
		Location position = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (position != null) {
			Date now = new Date();
			// 5 * 60 * 1000 = 300000 ms. A fix 4 minutes old is taken; one 6 minutes old is
			// ignored.
			if (now.getTime() - position.getTime() < 5 * 60 * 1000) {
				FDocument.Instance().getCurrentPos().setGTime(position.getTime());
				// Degrees are stored as int millionths, truncated: 39.9087° becomes 39908700. The
				// largest magnitude, 180e6, fits in an int.
				FDocument.Instance().getCurrentPos().setLongitude((int) (position.getLongitude() * 1E6));
				FDocument.Instance().getCurrentPos().setLatitude((int) (position.getLatitude() * 1E6));
				// getSpeed is in metres per second, and times 360 gives km/h scaled by 100. For
				// example, 10 m/s becomes 3600 (36.00 km/h).
				FDocument.Instance().getCurrentPos().setSpeed((int) (position.getSpeed() * 360.0F));
				FDocument.Instance().getCurrentPos().setStarNum(5);
			}
		}
	}
	
	/*
	 * gps定位监听事件
	 */
	private class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// Uses the same conversions as the cached fix in startPosition. A null location leaves
			// the shared position untouched.
			if (location != null) {
				Log.d("FOLLOWME", "收到位置信息 " + FDocument.TimeToString(location.getTime()));
				FDocument.Instance().getCurrentPos().setGTime(location.getTime());
	            FDocument.Instance().getCurrentPos().setLongitude((int) (location.getLongitude() * 1E6));
				FDocument.Instance().getCurrentPos().setLatitude((int) (location.getLatitude() * 1E6));
				FDocument.Instance().getCurrentPos().setSpeed((int) (location.getSpeed() * 360.0F));
				FDocument.Instance().getCurrentPos().setStarNum(5);
				
				}
		}

		@Override
		public void onProviderDisabled(String provider) {
			// The provider and status callbacks only record a text state in the run parameters;
			// they leave the stored position as it is.
			FDocument.Instance().getRunParam().setGpsState("GPS关闭");

		}

		@Override
		public void onProviderEnabled(String provider) {
			FDocument.Instance().getRunParam().setGpsState("GPS打开");

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			switch (status) {
			// GPS状态为可见时
			case LocationProvider.AVAILABLE:
				FDocument.Instance().getRunParam().setGpsState("有效");
				break;
			// GPS状态为服务区外时
			case LocationProvider.OUT_OF_SERVICE:
				FDocument.Instance().getRunParam().setGpsState("不在服务区");
				Log.d("FOLLOWME","GpsStatus:不在服务区");
				break;
			// GPS状态为暂停服务时
			case LocationProvider.TEMPORARILY_UNAVAILABLE:
				FDocument.Instance().getRunParam().setGpsState("暂时失效");
				break;
			}

		}
	}
	
	/**
	 * A second call, for example in onDestroy after the back key, finds _gListener null and does
	 * nothing.
	 */
	private void stopGpsPosition() {
		
			if (_gListener != null) {
				LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
				locationManager.removeUpdates(_gListener);
				_gListener = null;
			}

		}
	 
	@Override
	protected void onResume() { 
		super.onResume();
		
        //refresh FyMainViewListView
        fyMainViewListView.setAdapter(new MyListAdapter());
        if (FDocument.Instance().getUserSet().getIsBuildModel().equals("1")){
        	fyImageView.setBackgroundDrawable(getResources().getDrawable(R.drawable.greenpoint));
        	fyTextView.setText("   差旅状态");
        }
        else{
        	// Clears both icon and text so that a travel state shown earlier does not remain.
        	fyImageView.setBackgroundColor(getResources().getColor(R.color.background3));
    		fyTextView.setText("");
        }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop pairs with the start call in onCreate. The GPS listener is removed separately
		// because it is registered with LocationManager.
		mLocationClient.stop();					//关闭定位服务
		stopGpsPosition();
	}
	
	/*
	 * 百度定位监听事件
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {

			// Baidu returns gcj02 coordinates, as set in onCreate. They pass through
			// MapConvert.decode, and the resulting point's int X and Y are stored as longitude and
			// latitude.
			double longitude =  location.getLongitude(); 
            double latitude = location.getLatitude();                       
            QCPoint qc = new QCPoint(longitude, latitude);
            //坐标转换
            QCPoint pt = MapConvert.decode(qc);
            String time = location.getTime();	
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=null;
            // If the time string does not match yyyy-MM-dd HH:mm:ss, the stored time keeps its
            // previous value while position, speed and star number are still updated.
            try {
				date = df.parse(time);
				FDocument.Instance().getCurrentPos().setGTime(date.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.v("Q", pt.getIntY()+"");
			Log.v("Q", pt.getIntX()+"");
            
            FDocument.Instance().getCurrentPos().setLongitude(pt.getIntX());
            FDocument.Instance().getCurrentPos().setLatitude(pt.getIntY());
            
            FDocument.Instance().getCurrentPos().setSpeed((int) (location.getSpeed() * 360.0F));
			FDocument.Instance().getCurrentPos().setStarNum(4);
			
			}
		}

		@Override
		public void onReceivePoi(BDLocation location) {
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {    
	    
		// Back stops GPS updates at once and finishes; the Baidu client keeps running until
		// onDestroy.
		if (keyCode==KeyEvent.KEYCODE_BACK){
			stopGpsPosition();
			finish();
		}
		
		return false;
	}
}
