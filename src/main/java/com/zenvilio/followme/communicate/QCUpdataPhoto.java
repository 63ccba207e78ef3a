/*
 * Uploads raw photo bytes as the HTTP POST body, with device, location and transfer details sent
 * as request headers. run calls post synchronously, then starts a second thread that reads RESULT
 * from the reply. That thread sends the Handler what 0 when RESULT is "0", or what 1 with the text
 * otherwise. post and the second thread share the respString and error fields. Whatever error post
 * stores is always overwritten by analyzeXMLMsgHeader.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCUpdataPhoto extends Thread {
	private byte[] data;
	private Handler handler;
	private String url;
	private String imsi;
	private String imei;
	private String lng;
	private String lat;
	private String remark;
	private String error;
	/**
	 * Set only when the server answers HTTP 200. Otherwise it stays null.
	 */
	private String respString;
	private String photoid;
	private String tranflag;
	private String tranid;
	
	public QCUpdataPhoto(Handler handler,
			String url, String imsi, String imei, String lng, 
			String lat, String remark, byte[] data,
			String photoid,
			String tranflag,
			String tranid) {
		this.handler = handler;
		this.url = url;
		this.imsi = imsi;
		this.imei = imei;
		this.lng = lng;
		this.lat = lat;
		this.remark = remark;
		this.data = data;
		this.photoid = photoid;
		this.tranflag = tranflag;
		this.tranid = tranid;
	}
	
	public void run() {	
		try {
			post();
			// The reader thread starts after post has returned. Thread.start makes respString, as
			// written by post, visible to it.
			new Thread() {
				public void run() {
					error = analyzeXMLMsgHeader(respString);
					Message msg = new Message();
					// Any value other than "0" is forwarded as the error text. This includes the
					// network-failure message for a null response and a parser exception message.
					if (error.equals("0")) {
						msg.what = 0;        	        		
	    			} else {
						msg.what = 1;        	        		
						msg.getData().putString("error", error);
					}
					
					handler.sendMessage(msg);      
				}
			}.start();
		} catch (Exception e) {	
			
		}
	}
	
    private void post()
    {
		// Both timeouts are in milliseconds: 60000 ms is 60 seconds to connect and 60 seconds
		// waiting for data.
		int timeOutConnection = 60000;
		int timeOutSocket = 60000;
		
        try {
        	HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeOutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeOutSocket);
            DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
            
            ByteArrayEntity reqEntity = new ByteArrayEntity(data);
            String serverURL = url.toLowerCase();
    		if (serverURL.startsWith("http")){
    		} else {
    			serverURL = "http://" + url + "/"; 
    		}
    		
            HttpPost httpPost = new HttpPost(serverURL);
            httpPost.addHeader("msgid", "wqtranphoto");
            httpPost.addHeader("msgbodytype", "photo");
            httpPost.addHeader("imsi", imsi);
            httpPost.addHeader("imei", imei);
            httpPost.addHeader("lng", lng);
            httpPost.addHeader("lat", lat);
            httpPost.addHeader("photoid", photoid);
            httpPost.addHeader("tranflag", tranflag);
            httpPost.addHeader("tranid", tranid);
            httpPost.addHeader("remark", remark);
            httpPost.setEntity(reqEntity);
 
            HttpResponse response = httpClient.execute(httpPost);
            // A non-200 status leaves respString null, which analyzeXMLMsgHeader turns into the
            // network-failure message.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 				
    			respString = EntityUtils.toString(response.getEntity(), "UTF-8");
    		}        	
        } catch (ClientProtocolException e) {
            Log.d("FOLLOWME","ClientProtocolException->" + e.getMessage());
            // This value is replaced in run by the result of analyzeXMLMsgHeader.
            error = "网络错误";
        } catch (IOException e) {
            Log.d("FOLLOWME","IOException->" + e.getMessage());
            error = "网络错误";
        } catch (Exception e) {
        	Log.d("FOLLOWME","Exception->" + e.getMessage());
            error = "网络错误";
        }
    }
    
    /**
     * Returns the text of the first RESULT element anywhere in the document. It returns a fixed
     * network-failure message for null or empty input, and an exception message when parsing
     * fails.
     */
    private String analyzeXMLMsgHeader(String xmlString) {
		String result = "";

		if (xmlString == null || xmlString.equals("")) {
			result = "发送失败,网络故障";
		} else {
			try {
				DocumentBuilderFactory builderFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder builder = builderFactory.newDocumentBuilder();
				StringReader stringReader = new StringReader(xmlString);
				InputSource inputSource = new InputSource(stringReader);
				Document doc = builder.parse(inputSource);
		
				result = doc.getDocumentElement().getElementsByTagName("RESULT")
							.item(0).getFirstChild().getNodeValue();
			} catch (ParserConfigurationException e) {
				result = e.getMessage();
			} catch (SAXException e) {
				result = e.getMessage();
			} catch (IOException e) {
				result = e.getMessage();
			} catch (Exception e) {
				result = "解析消息异常！" + e.getMessage();
			}
		}	

		return result;
	}   
}
