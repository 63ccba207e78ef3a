/*
 * Sends one HTTP POST with Apache HttpClient: the photo bytes form the body and each descriptive
 * value is sent as a header. The caller gets back the response text, or an empty string when
 * nothing usable came back.
 */
package com.zenvilio.followme.photo;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * Raw upload of a photo: the bytes are the body and the values go as headers.
 */
public class QCHttpRequest {

	/**
	 * 上传照片，返回服务器的应答文本，失败时返回""
	 */
	public static String Post(String url, byte[] data, String imsi, String imei,
			String scontent, String bodykind, String targetname, String msgid,
			String subid, String lng, String lat, String taketime, String targetid) {
		// Remains "" for any status other than 200 and after a caught exception, so the caller
		// can't tell these cases apart.
		String respString = "";
		// 60 * 1000 = 60000 ms for connecting, and the same value is used for waiting on socket
		// reads.
		int timeOutConnection = 60 * 1000;
		int timeOutSocket = 60 * 1000;
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeOutConnection);
		HttpConnectionParams.setSoTimeout(params, timeOutSocket);
		// 头部的中文（水库名称）按UTF-8发送
		HttpProtocolParams.setHttpElementCharset(params, "UTF-8");

		// A new client is created for each call, built with the timeouts and header charset set
		// above.
		DefaultHttpClient httpClient = new DefaultHttpClient(params);
		ByteArrayEntity reqEntity = new ByteArrayEntity(data);
		HttpPost post = new HttpPost(url);
		// 增加头部信息
		post.addHeader("msgid", msgid);
		post.addHeader("subid", subid);
		post.addHeader("imsi", imsi);
		post.addHeader("imei", imei);
		post.addHeader("lng", lng);
		post.addHeader("lat", lat);
		post.addHeader("taketime", taketime);
		post.addHeader("msgbodytype", bodykind);
		post.addHeader("scontent", scontent);
		post.addHeader("targetname", targetname);
		post.addHeader("targetid", targetid);

		// The body is just the bytes as given, with no form or multipart wrapping.
		post.setEntity(reqEntity);
		try {
			HttpResponse response = httpClient.execute(post);
			// Only status 200 reads the body; a 500, for example, leaves the result as "".
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				respString = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it must be caught first to
			// get its own log line.
			Log.d("FOLLOWME", "ClientProtocolException->" + e.getMessage());
		} catch (IOException e) {
			Log.d("FOLLOWME", "IOException->" + e.getMessage());
		}
		return respString;
	}
}
