package com.zenvilio.followme;

import android.app.Application;

import com.zenvilio.followme.data.FDocument;

/**
 * Named in the manifest, so it is created before any screen however that screen is started: it
 * reads the saved settings, IMSI and IMEI once as the app starts.
 */
public class FollowMeApp extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// Runs once per process, before any activity, service or receiver of the app is created.
		FDocument.Instance().ReadConfig(this);
	}
}
