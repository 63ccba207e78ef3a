/*
 * Shows a map centred on a position passed in the intent, marks it, and overlays every check
 * position from the local database with a name label; tapping a check marker toasts its distance
 * from FDocument's current position. The send button posts the intent position through
 * QCPosition5, and sendHandler closes the progress dialog and shows the reply. Stored integer
 * coordinates are converted from WGS84 to Baidu coordinates before they are drawn or measured. The
 * map manager and view follow the activity lifecycle: started in onCreate and onResume, stopped in
 * onPause, destroyed in onDestroy.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCPosition5;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCheckPosition;
import com.zenvilio.followme.data.TBTempCheckPosition;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FyRoute extends Activity {
	BMapManager mBMapMan = null;
	MapView mMapView = null;
	MapController mMapController;
	private MyOverlay mOverlay ;
	List<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	List<OverlayItem> checkPositionOverlayItems = new ArrayList<OverlayItem>(); // 存放描点
	private checkOverlay checkPositionOverlay ;
	List<TextView> CustomerTextViewItems = new ArrayList<TextView>(); // 存放描点名字
	List<TextView> CheckPositionTextViewItems = new ArrayList<TextView>(); // 存放描点名字
	
	/**
	 * Filled by DBHelper; tempCheckPositions holds the converted points in the same order.
	 */
	List<TBCheckPosition> trueTBCheckPositions = new ArrayList<TBCheckPosition>(); // 数据库里的check
	List<TBTempCheckPosition> tempCheckPositions = new ArrayList<TBTempCheckPosition>(); // 经纬度转换
	/**
	 * Indexed by checkOverlay.onTap, so its order must match checkPositionOverlayItems.
	 */
	List<TBTempCheckPosition> trueTempCheckPositions = new ArrayList<TBTempCheckPosition>(); // 经纬度转换
	
	
	/**
	 * Raw WGS84 integers from the intent, 0 when the extras are absent; they are sent unconverted.
	 */
	private int _longitude, _latitude;
	private QCHttpMsg _hmsg;
	private ProgressDialog pd;
	private Button send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is created and initialised before setContentView, so the MapView in the
		// layout is inflated after the SDK is ready.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		setContentView(R.layout.frmroute);
		// 地图初始化
		mMapView = (MapView) findViewById(R.id.routemap);
		mMapView.setBuiltInZoomControls(true);
		// 得到mMapController的控制权
		mMapController = mMapView.getController();
		
		Intent intent = getIntent();
		_longitude = intent.getIntExtra("longitude", 0);
		_latitude = intent.getIntExtra("latitude", 0);
		send = (Button) this.findViewById(R.id.sendposition5);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_hmsg = new QCHttpMsg();
				// The position sent is the one passed in, not FDocument's current position,
				// stamped with the click time in milliseconds.
				QCGpsPos posQue = new QCGpsPos();
				posQue.setLongitude(_longitude);
				posQue.setLatitude(_latitude);
				posQue.setGTime(new Date().getTime());
				QCPosition5 qc = new QCPosition5(_hmsg, posQue, sendHandler);
				qc.start();
				pd = new ProgressDialog(FyRoute.this);
				pd.setTitle("外勤助手");
				pd.setMessage("正在发送...");
				pd.show();

			}
		});
	
		init();
	}

	private void init() {
		// 初始化自己位置的图层
		mOverlay = new MyOverlay(	getResources().getDrawable(R.drawable.icon_loc), mMapView);
		// 初始化考核位置图层
		checkPositionOverlay =  new checkOverlay(	getResources().getDrawable(R.drawable.icon_markp), mMapView);
		//定位自己的位置
		GeoPoint locPoint;
		// Both must be zero; a single zero coordinate is treated as a real fix.
		if ((_latitude == 0) && (_longitude == 0)) {
			Toast.makeText(this, "暂时无法获取到经纬度", Toast.LENGTH_SHORT).show();
			// 当GPS无法定位到时，默认定位到杭州市
			locPoint = new GeoPoint(
					30322391, 120181588);
			// The default point is converted too, so both branches yield Baidu coordinates.
			locPoint = CoordinateConvert.fromWgs84ToBaidu(locPoint);
		} else {
			locPoint = new GeoPoint(_latitude, _longitude);
			locPoint = CoordinateConvert.fromWgs84ToBaidu(locPoint); //点转换
		}
		// 将地图中央移动到指定位置，用动画实现
		mMapController.setCenter(locPoint);
		mMapController.animateTo(locPoint);
		mMapController.setZoom(13); // 设置地图zoom级别
		OverlayItem mItem = new OverlayItem(locPoint, "", "");
		mItem.setMarker(getResources().getDrawable(R.drawable.icon_loc));
		// overlayItems holds only this one marker; addItem takes the whole list.
		overlayItems.add(mItem); // 利用overlayItems保存相信的item实例
		mOverlay.addItem(overlayItems); // 将自己的位置添加到这个图层中
		mMapView.getOverlays().add(mOverlay); // 位置显示图层
		mMapView.refresh();
	
		
		//添加checkPostion位置
		DBHelper dbh = new DBHelper(this);
		// CheckPositionGet fills the list passed in; CleanUp is called once reading is done.
		dbh.CheckPositionGet(trueTBCheckPositions);
		dbh.CleanUp();

		
		for (int i = 0; i < trueTBCheckPositions.size(); i++) {
			TBCheckPosition tc = trueTBCheckPositions.get(i);
			TBTempCheckPosition t = new TBTempCheckPosition();
			
			int longitude = tc.getLongitude();
			int latitude = tc.getLatitude();
			// GeoPoint takes latitude first, so the stored values are passed in that order.
			GeoPoint baiduGeoPoint = new GeoPoint(latitude, longitude);
			GeoPoint correctP = CoordinateConvert
					.fromWgs84ToBaidu(baiduGeoPoint); // 转换经纬度
		
			t.setName(tc.getCPName());
			t.setPoint(correctP);
			tempCheckPositions.add(t);
		}

		for (int i = 0; i < tempCheckPositions.size(); i++) {
			TBTempCheckPosition tt = tempCheckPositions.get(i);
			trueTempCheckPositions.add(tt);
			OverlayItem checkItem = new OverlayItem(tt.getPoint(), "", "");
			checkItem.setMarker(getResources().getDrawable(R.drawable.icon_markp));
			checkPositionOverlayItems.add(checkItem);
			TextView textView = new TextView(this);
			textView.setBackgroundResource(R.color.cyan);
			textView.setTextColor(Color.parseColor("#FFFFFF"));
			textView.setText(tt.getName());
			// The label is anchored at the same point as its marker, so it moves with the map.
			MapView.LayoutParams layoutParam = new MapView.LayoutParams(
					MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, tt.getPoint(), 40, 25,
					81);
			mMapView.addView(textView, layoutParam);// 在map上方标记地名
			CheckPositionTextViewItems.add(textView);
		}
		// Added after the loop in one call; item i matches trueTempCheckPositions index i, which
		// onTap relies on.
		checkPositionOverlay.addItem(checkPositionOverlayItems); // 把item加入list
		mMapView.getOverlays().add(checkPositionOverlay); // 位置显示图层
		mMapView.refresh();
	}

	public class MyOverlay extends ItemizedOverlay<OverlayItem> {
		public MyOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		protected boolean onTap(int index) {
			// false 不响应 true响应
			Toast.makeText(FyRoute.this, "当 前 位 置",	Toast.LENGTH_SHORT).show();
			return true;
		}
	}

	public class checkOverlay extends ItemizedOverlay<OverlayItem> {
		public checkOverlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}
		@Override
		protected boolean onTap(int index) {
			// Built from the current position on every tap, so the distance uses the latest fix,
			// converted to match the marker coordinates.
			GeoPoint currentPoint = new GeoPoint(
					FDocument.Instance().getCurrentPos().getLatitude(),
					FDocument.Instance().getCurrentPos().getLongitude());
			
			GeoPoint baiduCurrentGeoPoint = CoordinateConvert.fromWgs84ToBaidu(currentPoint); // 当前位置转换
			
			TBTempCheckPosition tk = trueTempCheckPositions.get(index);
			
		    // The cast truncates, for example 152.8 metres shows as 152.
		    Toast.makeText(FyRoute.this, "距当前位置: "+(int)DistanceUtil.getDistance(baiduCurrentGeoPoint, tk.getPoint()) + " 米",
			    	Toast.LENGTH_SHORT).show(); // 当点中地图上的点时，弹出与当前位置的距离
			return true;
		}
	}

	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd was set by the click that started the send.
			pd.dismiss();
			if (msg.what == 0) {
				ShowAlertBox("上发成功");
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	private void ShowAlertBox(String msg) {
		// A reply can arrive after the user has left; showing a dialog then would target a
		// finishing activity.
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 外勤助手");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void ShowAlertBoxExit(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 外勤助手");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the manager it depends on.
		mMapView.destroy();
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// The view pauses before the manager stops; onResume resumes the view, then starts the
		// manager.
		mMapView.onPause();
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}
}
