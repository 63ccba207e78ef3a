/*
 * Converts a longitude/latitude pair into corrected coordinates by querying an HTTP service and
 * decoding its JSON reply. encode builds an HttpMsgGet holding the request URL and hands it to
 * GetLongLat, which runs a blocking GET and records either the response body or a failure flag in
 * that same object. encode then reads the x and y fields back out of the body. Every failure path
 * ends with the point (0, 0), which callers can test for.
 */
package com.zenvilio.followme.map;

import android.util.Log;

import com.zenvilio.followme.base64.Base64;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BDMapConvert {

	public static QCPoint encode(String url, QCPoint pt) {
		QCPoint ppt = new QCPoint(0d, 0d);
		
		try {
			HttpMsgGet hmsg = new HttpMsgGet();
			hmsg.setParam(url, pt.x, pt.y);
			GetLongLat(hmsg);
			// GetLongLat sets the flag to "1" only when the request throws. A non-200 status
			// leaves it "0" with an empty body, which then fails in the JSONObject constructor
			// below and still ends in (0, 0).
			if (hmsg.getSuccess() != "0")
				return ppt;
			
			JSONObject jsobj = new JSONObject(hmsg.getResponseString());
			// The error field is read but not used; because getString throws when a key is absent,
			// a reply without it is treated as a failure.
			jsobj.getString("error");
			String x = jsobj.getString("x");
			String y = jsobj.getString("y");
			// Both coordinates arrive encoded and are decoded to text before being parsed as
			// doubles.
			x = Base64.decode(x);
			y = Base64.decode(y);
			Log.d("FOLLOWME", "转换后的经纬度：x=" + x + ",y=" + y);
			
			double dx = Double.parseDouble(x);
			double dy = Double.parseDouble(y);
			ppt = new QCPoint(dx, dy);
		} catch (JSONException e) {
		} catch (Exception e) {
		}
		return ppt;
	}

	private static void GetLongLat(HttpMsgGet hmsg) {

		Log.d("FOLLOWME", "获取纠偏经纬度：" + hmsg.getUrl());

		int timeOutConnection = 60000;
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		int timeOutSocket = 60000;
		try {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, timeOutConnection);
			HttpConnectionParams.setSoTimeout(params, timeOutSocket);
			HttpGet httpGet = new HttpGet(hmsg.getUrl());
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(params);
			HttpResponse response = defaultHttpClient.execute(httpGet);
			// Only a 200 reply stores a body; any other status is neither flagged nor given an
			// error text.
			if (response.getStatusLine().getStatusCode() == 200) {
				hmsg.setResponseString(EntityUtils.toString(response.getEntity(), "UTF-8"));
				Log.d("FOLLOWME", hmsg.getResponseString());
			}
		}

		catch (ClientProtocolException e) {
			hmsg.setSuccess("1");
			hmsg.setError("ClientProtocolException:" + e.getMessage());
		} catch (IOException e) {
			hmsg.setSuccess("1");
			hmsg.setError("IOException:" + e.getLocalizedMessage());
		} catch (Exception e) {
			hmsg.setSuccess("1");
			hmsg.setError("Exception:" + e.getMessage());
		}
	}

	private static class HttpMsgGet {
		private String _url;
		private String _success = "0";
		private String _error = "";
		private String _responseString = "";

		public HttpMsgGet() {
		};

		public void setParam(String url, double longitude, double latitude) {
			// Doubles are appended in their default string form, e.g. 120.181588 and 30.322391
			// give ?from=0&to=4&x=120.181588&y=30.322391.
			_url = url + "?from=0&to=4&x=" + longitude + "&y=" + latitude;
		}

		public String getUrl() {
			return _url;
		}

		public String getSuccess() {
			return _success;
		}

		public void setSuccess(String value) {
			_success = value;
		}

		public String getError() {
			return _error;
		}

		public void setError(String value) {
			_error = value;
		}

		public String getResponseString() {
			return _responseString;
		}

		public void setResponseString(String value) {
			_responseString = value;
		}

	}
}
