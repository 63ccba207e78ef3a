/*
 * Shows one message passed in the launching intent's extras: the subject and time as text, and the
 * content either as text or, when it starts with "http:", as an image fetched from that address.
 * The fetch runs on a new thread and hands its result back with runOnUiThread, which hides
 * whichever of the text or image view is not used.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FrmEMailTxt extends Activity {
	private TextView _tvSubject;
	private TextView _tvETime;
	private TextView _tvContent;
	private ImageView _imgPhoto;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.frmemailtxt);
		InitializedComponent();
	}

	private void InitializedComponent() {
		_tvSubject =(TextView)findViewById(R.id.frmemailtxt_subject);
		_tvETime = (TextView)findViewById(R.id.frmemailtxt_etime);
		_tvContent = (TextView)findViewById(R.id.frmemailtxt_content);
		_imgPhoto = (ImageView)findViewById(R.id.frmemailtxt_img);
		
		//显示内容
		Intent intent = this.getIntent();
		// Expects the intent to carry an extras bundle; subject, etime and content are all read
		// from it.
		_tvSubject.setText(intent.getExtras().getString("subject"));
		_tvETime.setText(intent.getExtras().getString("etime"));
		//判断内容
		final String content = intent.getExtras().getString("content");
		//如果以http:开头，表示是图片地址(在线程中下载)，否则直接显示文字
		if(content.startsWith("http:")) {
			new Thread() {
				public void run() {
					// Network access happens here, off the UI thread; views are touched only
					// inside the runOnUiThread block.
					final Bitmap bitmap =ConvertToBitmap(content);
					runOnUiThread(new Runnable() {
						public void run() {
							if(bitmap != null) {
								_tvContent.setVisibility(View.GONE);
								_imgPhoto.setImageBitmap(bitmap);
							} else {
								_imgPhoto.setVisibility(View.GONE);
								_tvContent.setText("显示图片异常：" + content);
							}
						}
					});
				}
			}.start();
		} else {
			_imgPhoto.setVisibility(View.GONE);
			_tvContent.setText(content);
		}
	}
	
	// 图片转换
	private Bitmap ConvertToBitmap(String url) {
		Bitmap bitmap = null;
		try 
		{ 
			URL murl= new URL(url); 
			HttpURLConnection connect = (HttpURLConnection)murl.openConnection(); 
			connect.setDoInput(true); 
			connect.connect(); 
			InputStream is = connect.getInputStream(); 
			// decodeStream returns null when the bytes are not an image, and both caught
			// exceptions also leave bitmap null, so null is the only failure signal the caller
			// checks.
			bitmap = BitmapFactory.decodeStream(is); 
			is.close(); 
		} 
		catch (MalformedURLException e){ 
		} 
		catch (IOException e) 
		{
		}
		return bitmap;
	}	

}
