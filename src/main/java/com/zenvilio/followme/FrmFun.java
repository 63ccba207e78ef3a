/*
 * Main function screen. A grid of five tiles opens the sign-in, sign-out, photo, check-point and
 * data-download screens, and the options menu offers password-gated settings, update download,
 * about and exit. On creation it first seeds the shared FDocument current position from the CDMA
 * cell, then registers a GPS listener that overwrites that position on each fix, and prompts to
 * enable the network or GPS when either is off. The GPS listener is unregistered on destroy and on
 * the exit menu item.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.zenvilio.followme.data.FConst;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.InternetAndGPS;
import com.zenvilio.followme.dnhg.FrmWorkReportDNHG;
import com.zenvilio.followme.map.FrmFixPos;
import com.zenvilio.followme.photo.TakePhotoFrm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class FrmFun extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Menu ids are offsets from Menu.FIRST; onOptionsItemSelected dispatches on these same
	 * constants.
	 */
	private static final int MENU_SETTING = Menu.FIRST +1;	
	private static final int MENU_UPDATE = Menu.FIRST + 2;
	private static final int MENU_HELP = Menu.FIRST + 3;
	private static final int MENU_EXIT = Menu.FIRST + 4;

	/**
	 * Kept so stopGpsPosition can unregister it; it is set to null after unregistering, so later
	 * stop calls do nothing.
	 */
	private GpsLocationListener _gListener;
    private int _retFlag;
    /**
     * Inflated password layout, stored before the dialog is shown so dialogOnClickListener can
     * find its text field.
     */
    private View dialogView;
    /**
     * Update progress dialog, created in autoUpdate and dismissed by updateHandler.
     */
    private ProgressDialog pd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frmfun);
		InitComponent(); //初使化界面


		// Order matters: the cell position is written first, so a GPS fix from startPosition that
		// is under five minutes old replaces it.
		getCdmaCellLocation(); // 获取基站信息
		startPosition(); // 启动GPS

		// 如果互联网没有开通，则设置开通移动网络
		if (!InternetAndGPS.isConn(getApplicationContext())) {
			InternetAndGPS.setNetworkMethod(this);
		}
		// 如果GPS没有打开，则打开GPS
		if (!InternetAndGPS.isGPS(getApplicationContext())) {
			InternetAndGPS.setGPSMethod(this);
		}
    }
	//初始化组件
	private void InitComponent() {
		//创建GridView布局
        GridView funcSeleView = (GridView) findViewById(R.id.func_selector);
        //生成动态数组，并且转载数据
        ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
        //添加数据
        HashMap<String, Object> map = new HashMap<String, Object>();
        // The order in which tiles are added fixes their grid positions 0 to 4, which
        // onItemClick's switch depends on; reordering here requires the same change there.
        map.put("ItemImage", R.drawable.arrive);
        map.put("ItemText", "签到");
        lstImageItem.add(map);
        //重新创建redraw
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        map1.put("ItemImage", R.drawable.leave);
        map1.put("ItemText", "签退");
        lstImageItem.add(map1);
      //重新创建redraw
        HashMap<String, Object> map2 = new HashMap<String, Object>();
        map2.put("ItemImage", R.drawable.photo);
        map2.put("ItemText", "拍照");
        lstImageItem.add(map2);
	      //重新创建redraw
        HashMap<String, Object> map3 = new HashMap<String, Object>();
        map3.put("ItemImage", R.drawable.report);
        map3.put("ItemText", "考勤点");
        lstImageItem.add(map3);
        //重新创建redraw
        HashMap<String, Object> map4 = new HashMap<String, Object>();
        map4.put("ItemImage", R.drawable.report);
        map4.put("ItemText", "数据");
        lstImageItem.add(map4);
        //创建SimpleAdapter适配器将数据存放到布局中去
        SimpleAdapter saImageItems = new SimpleAdapter(this,
                                                       lstImageItem,//数据来源
                                                       R.layout.fungrid,//引用的布局模板
                                                       new String[]{"ItemImage", "ItemText"},//动态数组和布局中的插件的对应关系
                                                       new int[]{R.id.ItemImage, R.id.ItemText}); //和插件的相匹配，形成一一对应关系
        //添加适配器
        funcSeleView.setAdapter(saImageItems);
        //设置监听
        funcSeleView.setOnItemClickListener(this);		
	}
	
    // 创建菜单
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_SETTING, 0, "参数").setIcon(R.drawable.setting);
		menu.add(0, MENU_UPDATE, 0, "更新").setIcon(R.drawable.fgengxin);
		menu.add(0, MENU_HELP, 0, "关于").setIcon(R.drawable.helps);
		menu.add(0, MENU_EXIT, 0, "退出").setIcon(R.drawable.exit);
		return true;
	}
	
	//设置menu监听
	public boolean onOptionsItemSelected(MenuItem Item) {
		// Returns true for every item, including ids not handled here.
		switch (Item.getItemId()) {
		case MENU_SETTING:
			Menu_Setting();
			break;

		case MENU_UPDATE:
			autoUpdate();
			break;
		case MENU_HELP:
			aboutApp();
			break;
		case MENU_EXIT:
			// The GPS listener is removed before exit() shows its prompt, whatever the user then
			// chooses.
			stopGpsPosition();
			exit();
			break;
		}
		return true;
	}

	// 初始运行参数
	private void Menu_Setting() {
		// 跳出确定对话框，通过验证后再进行系统维护
		 dialogView = LayoutInflater.from(this).inflate(
				R.layout.dialog_adminpassword, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入管理员密码");
		builder.setIcon(android.R.drawable.ic_dialog_info);// 图标
		builder.setView(dialogView);// 将自己的布局文件放入自定义对话框
		// 自定义按钮点击监听
		builder.setPositiveButton("确定", dialogOnClickListener);
		builder.setNegativeButton("取消", null);
		builder.create();
		builder.show();
	}

	private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {

		// Both the input and the stored password are lowercased before comparing, so "Admin" and
		// "ADMIN" match the same setting; a match opens FrmSetParam, a mismatch shows an alert.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 找到文本框，验证密码是否正确
			EditText etAdminPassword = (EditText) dialogView
					.findViewById(R.id.dialogadminpassword_password);
            // 输入的密码
			String adminPasswordIn = etAdminPassword.getText().toString()
					.toLowerCase();
			// 管理员密码
			String adminPasswordSet = FDocument.Instance().getUserSet()
					.getAdminPassword();
			// 输入已转小写,设置的密码同样转小写后比较
			if (adminPasswordIn.equals(adminPasswordSet.toLowerCase())) {
				Intent intent = new Intent(FrmFun.this, FrmSetParam.class);
				FrmFun.this.startActivity(intent);
			} else {
				ShowAlertBox("密码错误");
			}
		}
	};

	// 自动升级处理
	private void autoUpdate() {
		// 下载更新按钮
		String url = FDocument.Instance().getUserSet().getUpdateSvrURL();
		// The update runs in QCAutoUpdate's start() and reports back through updateHandler; pd is
		// assigned before the handler can run, because the handler's messages queue on the UI
		// thread until this method returns.
		QCAutoUpdate update = new QCAutoUpdate(this, updateHandler, url);
		update.start();

		pd = new ProgressDialog(this);
		pd.setTitle("Followme");
		pd.setMessage("正在获取更新包...");
		pd.show();
	}

	// 显示关于
	private void aboutApp() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("关于启程定位软件");
		dialog.setItems(new String[] { "名称：启程定位软件", "版本：V3.0.2.46",
				"日期：2013年04月17日", "作者：李华" }, null);
		// 自定义按钮点击监听
		dialog.setNegativeButton("确定", null);
		dialog.create().show();
	}

	private Handler updateHandler = new Handler() {
		// 更新更新结果
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			pd.dismiss();
			// what equal to 0 is taken as success and shows nothing; any other value shows a
			// failure alert with msg.obj appended.
			if (msg.what != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(FrmFun.this);
				builder.setMessage("更新失败！" + msg.obj);
				builder.setTitle("Followme");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create();
				builder.show();
			}
		}
	};

	// 离开界面时注销GPS监听
	@Override
	protected void onDestroy() {
		// Unregisters location updates before the activity is torn down.
		stopGpsPosition();
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Back goes to the exit prompt; false is returned for every key, including back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	// 退出
	private void exit() {
		// The prompt appears when GPS or the network is on. Choosing yes calls the network and GPS
		// helpers but does not finish the screen; choosing no finishes it. With both off, the
		// screen finishes at once.
		if (InternetAndGPS.isGPS(getApplicationContext())
				|| InternetAndGPS.isConn(getApplicationContext())) {
			// 弹出是否退出提醒框，以方便用户选择

			new AlertDialog.Builder(this)
					.setTitle("退出提醒")
					.setMessage("是否关闭GPS和网络后再退出？")
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									InternetAndGPS.setNetworkMethod(FrmFun.this);
									InternetAndGPS.setGPSMethod(FrmFun.this);
								}
							}).setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}).show();
		} else {
			finish();
		}
	}

	// 选择Grid事件
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//重新刷新
		((SimpleAdapter)parent.getAdapter()).notifyDataSetChanged();
		// Positions match the order in which tiles were added in InitComponent; any other position
		// does nothing.
		switch (position) {
		case 0: // 签到
			WorkStart_OnClick();
			break;
		case 1: //签退
			WorkEnd_OnClick();
			break;
		case 2: // 拍照
			TakePhoto_OnClick();
			break;
		case 3://考勤点
			CheckPosition_OnClick();
			break;
		case 4: // 数据调整
			DownLoadData_OnClick();
			break;
		}
	}
	//考勤点
	private void CheckPosition_OnClick() {
		 Intent intent = new Intent(this, SLCheckPosition.class);
		 startActivity(intent);
	}
  //经纬度
	private void GetPos_OnClick() {
		_retFlag = 0;
		Intent intent = new Intent(this, FrmFixPos.class);
		startActivity(intent);
	}
   //上班
	private void WorkStart_OnClick() {
		// Sign-in and sign-out open the same screen with the same MSGID; only WORKKIND tells them
		// apart.
		Intent intent = new Intent(this, FrmWorkScout.class);
		intent.putExtra("MSGID", "WQWORKSCOUT");
		intent.putExtra("WORKKIND", "WORKSTART");
		startActivity(intent);
	}
  //下班
	private void WorkEnd_OnClick() {
		Intent intent = new Intent(this, FrmWorkScout.class);
		intent.putExtra("MSGID", "WQWORKSCOUT");
		intent.putExtra("WORKKIND", "WORKEND");
		startActivity(intent);
	}
    //工作报告
	private void Report_OnClick() {
		Intent intent = new Intent(this, FrmWorkReportDNHG.class);
		startActivity(intent);
	}
  //照相
	private void TakePhoto_OnClick() {
		Intent intent = new Intent(this, TakePhotoFrm.class);
		// Passes whatever FDocument currently holds, which may come from GPS, the cell seed, or
		// neither if both were unavailable.
		intent.putExtra("gtime", FDocument.Instance().getCurrentPos().getGTime());
		intent.putExtra("longitude", FDocument.Instance().getCurrentPos().getLongitude());
		intent.putExtra("latitude", FDocument.Instance().getCurrentPos().getLatitude());
		intent.putExtra("starnum", FDocument.Instance().getCurrentPos().getStarNum());
		startActivity(intent);
	}
   //拜客
	private void Scout_OnClick() {
		Intent intent = new Intent(this, FrmWorkScout.class);
		intent.putExtra("MSGID", "WQWORKSCOUT");
		startActivity(intent);
	}
    //数据下载
	private void DownLoadData_OnClick() {
		Intent intent = new Intent(this, FrmDataLoad.class);
		startActivity(intent);
	}
   //发送
	private void SendCust_OnClick() {
		Intent intent = new Intent(this, FrmCustList.class);
		startActivity(intent);
	}
// ――――――――――――――――――――――――――――――――GPS定位--start――――
	// 定位
	private void startPosition() {
		// 注册GPS
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		_gListener = new GpsLocationListener();
		// 定义 30 秒更新一次
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30000, 0,
				_gListener);
		Location position = lm
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);

		// 设置新位置（仅采用5分钟内的位置）
		if (position != null) {
			Date now = new Date();
			// Accepts the last fix only if it is under 300000 ms old; for example, a fix from
			// 240000 ms ago is used, while one from 360000 ms ago is ignored and the cell seed
			// stays.
			if (now.getTime() - position.getTime() < (5 * 60 * 1000)) {
				FDocument.Instance().getCurrentPos().setGTime(position.getTime()); // 签到到点时间
				// Degrees are multiplied by FConst.Million and truncated toward zero by the int
				// cast.
				FDocument.Instance().getCurrentPos().setLongitude(
						(int) (position.getLongitude() * FConst.Million));
				FDocument.Instance().getCurrentPos().setLatitude(
						(int) (position.getLatitude() * FConst.Million));
				// getSpeed is in metres per second and is scaled by 360 before the int cast; for
				// example, 10 m/s is stored as 3600.
				FDocument.Instance().getCurrentPos().setSpeed(
						(int) (position.getSpeed() * 360)); // 速度
				// GPS writes always store 5 here, while the cell path stores 2.
				FDocument.Instance().getCurrentPos().setStarNum(5);
			}
		}
	}

	// 关闭GPS
	private void stopGpsPosition() {
		if (_gListener != null) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(_gListener);
			_gListener = null;
		}
	}

	private class GpsLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			// A null location leaves the stored position unchanged.
			if (location != null) {
				Log.d("FOLLOWME",
						"收到位置信息 " + FDocument.TimeToString(location.getTime()));
				FDocument.Instance().getCurrentPos().setGTime(location.getTime()); // 签到到点时间
				FDocument.Instance().getCurrentPos().setLongitude(
						(int) (location.getLongitude() * FConst.Million));
				FDocument.Instance().getCurrentPos().setLatitude(
						(int) (location.getLatitude() * FConst.Million));
				FDocument.Instance().getCurrentPos().setSpeed(
						(int) (location.getSpeed() * 360)); // 速度
				FDocument.Instance().getCurrentPos().setStarNum(5);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			FDocument.Instance().getRunParam().setGpsState("GPS关闭");

		}

		@Override
		public void onProviderEnabled(String provider) {
			FDocument.Instance().getRunParam().setGpsState("GPS打开");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// Only the three provider status constants are mapped to GPS state text; any other
			// value leaves the state as it was.
			switch (status) {
			case LocationProvider.OUT_OF_SERVICE: // 服务区外(0)
				FDocument.Instance().getRunParam().setGpsState("不在服务区");
				Log.d("FOLLOWME", "GpsStatus:不在服务区");
				break;
			case LocationProvider.TEMPORARILY_UNAVAILABLE: // 暂时失效(1)
				FDocument.Instance().getRunParam().setGpsState("暂时失效");
				break;
			case LocationProvider.AVAILABLE:// 一切正常(2)
				FDocument.Instance().getRunParam().setGpsState("有效");
				break;
			}
		}

	}

	// Cdma位置
	private void getCdmaCellLocation() {
		// 获得TelephonyManager
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = tm.getPhoneType(); // 返回常数表明手机类型。CDMA移动电话是PHONE_TYPE_CDMA。
		// Only CDMA phones are handled; on other phone types the current position is not touched.
		if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
			// 获得cdma定位
			CdmaCellLocation clocation = (CdmaCellLocation) tm.getCellLocation();
			// With no cell location, nothing is written and the GPS path alone supplies a
			// position.
			if (clocation == null) return; // 无基站信息
			// 设置新位置
			FDocument.Instance().getCurrentPos()
					.setGTime(new Date().getTime());
			FDocument.Instance().getCurrentPos().setStarNum(2);
			FDocument.Instance().getCurrentPos()
					.setLongitude(
							(int) (clocation.getBaseStationLongitude() / 0.0144));
			FDocument.Instance().getCurrentPos()
					.setLatitude(
							(int) (clocation.getBaseStationLatitude() / 0.0144));
			FDocument.Instance().getCurrentPos().setSpeed(0);
			FDocument.Instance().getCurrentPos()
					.setWsysid(clocation.getSystemId());
			FDocument.Instance().getCurrentPos()
					.setWnetid(clocation.getNetworkId());
			FDocument.Instance().getCurrentPos()
					.setWbsid(clocation.getBaseStationId());
			// These three cell fields have no CDMA source here and are stored as 0.
			FDocument.Instance().getCurrentPos()
					.setWbsc(0);
			FDocument.Instance().getCurrentPos()
					.setWbestpn(0);
			FDocument.Instance().getCurrentPos()
					.setWpzid(0);
			// getNetworkOperator gives the operator's numeric code, country code followed by
			// network code, stored as a string.
			FDocument.Instance().getCurrentPos().setWmcc(tm
							.getNetworkOperator());
		}
		return;
	}

	// ――――――――――――――――――――――――――――GPS定位--end――――
	// 显示提示Box
	private void ShowAlertBox(String msg) {
		// Used for the wrong-password message; the OK button only closes the alert.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();
	}
}
