/*
 * Static helpers that check whether a data network or the GPS provider is on. If not, they ask the
 * user through a dialog whose positive button opens the matching system settings screen.
 */
package com.zenvilio.followme.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class InternetAndGPS {
	
	/**
	 * Returns false when there is no active network; otherwise returns whether the active network
	 * reports itself as available.
	 */
	public static boolean isConn(Context context){
		boolean bisConnFlag=false;
		ConnectivityManager conManager=(ConnectivityManager)context.getSystemService(    
	    Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if(network!=null){
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();	
		}
		return bisConnFlag;
	}
	/**
	 * The context has to be able to show a dialog, which means an Activity. The settings screen it
	 * opens is the data roaming one, and the cancel button only dismisses the dialog.
	 */
	public static void setNetworkMethod(final Context context){
		//提示对话框            
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("网络设置提醒")
		.setMessage("设置您的电话网络开关")
		.setPositiveButton("设置", new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {             
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
		context.startActivity(intent);
		}
		}).setNegativeButton("取消",null).show();
	}
	/** 
	* android 判断GPS是否已经开启 
	*/ 
	public static boolean isGPS(Context context){ 
	// Checks only the GPS provider, so it still returns false when network-based location is
	// switched on.
	LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
	if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)){ 
	return true; 
	} 
	return false; 
	}
	public static void setGPSMethod(final Context context){
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		builder.setTitle("GPS设置提醒")
		.setMessage("设置您的GPS开关")
		.setPositiveButton("设置",new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				//进入GPS设置界面
				Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				context.startActivity(intent);
			}			
		}).setNegativeButton("取消", null).show();
	}
}
