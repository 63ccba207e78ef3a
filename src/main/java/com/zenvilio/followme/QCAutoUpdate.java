package com.zenvilio.followme;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Fetches the update package at the update URL into the app's storage and starts the installer
 * for it. The handler receives what 0 on success, else what 1 with the error text in msg.obj.
 */
public class QCAutoUpdate extends Thread {
	private Context _context;
	private Handler _handler;
	private String _url;

	public QCAutoUpdate(Context context, Handler handler, String url) {
		_context = context;
		_handler = handler;
		_url = url;
	}

	public void run() {
		// Created before the try so that the success path and the error path each post it exactly
		// once.
		Message msg = new Message();
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpGet(_url));
			if (response.getStatusLine().getStatusCode() != 200) {
				throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
			}
			// Same file name every time, so an earlier download is overwritten.
			File apk = new File(_context.getExternalFilesDir(null), "followme.apk");
			FileOutputStream out = new FileOutputStream(apk);
			// The whole body is read into memory before it is written out.
			out.write(EntityUtils.toByteArray(response.getEntity()));
			out.close();
			// 启动安装程序
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// Needed to start an activity from a context that may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_context.startActivity(intent);
			// what 0 means the installer was started, not that the install finished.
			msg.what = 0;
		} catch (Exception ex) {
			Log.d("FOLLOWME", "QCAutoUpdate->" + ex.getMessage());
			msg.what = 1;
			// This can be null when the exception carries no message.
			msg.obj = ex.getMessage();
		}
		_handler.sendMessage(msg);
	}
}
