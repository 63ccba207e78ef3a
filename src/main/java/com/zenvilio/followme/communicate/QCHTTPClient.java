/*
 * Posts a request string to the server and reads the XML reply, with a shared QCHttpMsg carrying
 * data in both directions. SendDataToServer stores the reply body or marks the message failed.
 * Callers then run AnalyzedResponse only if the message still reports success, and it sets the
 * final result from the reply's RESULT and ERROR elements.
 */
package com.zenvilio.followme.communicate;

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
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCHTTPClient {
	
	//发送数据到服务器
	public static void SendDataToServer(String url,QCHttpMsg hmsg)
	{
		Log.d("FOLLOWME", hmsg.getReqString());
		
		String svrURL=url.toLowerCase();
		if(!svrURL.startsWith("http"))
		{
			svrURL="http://"+url+"/";
		}
		
		// Both timeouts are in milliseconds, giving 60 seconds to connect and 60 seconds of socket
		// inactivity.
		int timeOutConnection=60000;
		int timeOutSocket=60000;
		
		try
		{
			HttpParams params=new BasicHttpParams();
			//设置参数
			HttpConnectionParams.setConnectionTimeout(params, timeOutConnection);
			HttpConnectionParams.setSoTimeout(params, timeOutSocket);
			HttpConnectionParams.setSocketBufferSize(params, 65536);
			
			StringEntity reqEntity = new StringEntity(hmsg.getReqString(), "utf-8");
			
			HttpPost httpPost = new HttpPost(svrURL);
			httpPost.setEntity(reqEntity);
			
			DefaultHttpClient defaultHttpClient = new DefaultHttpClient(params); 
			HttpResponse response=defaultHttpClient.execute(httpPost);
			
			//判断返回码是否为 200
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				hmsg.setRespString(result);
				
				Log.d("FOLLOWME", result);
			}
		} 
		catch (ClientProtocolException e) {
			
			hmsg.setSuccess(false);
			hmsg.setError("ClientProtocolException:"+e.getMessage());
		} 
		catch (IOException e) 
		{
			hmsg.setSuccess(false);
			hmsg.setError("IOException:"+e.getMessage());
		} 
		catch (Exception e)
		{
			hmsg.setSuccess(false);
			hmsg.setError("Exception:"+e.getMessage());
		}
	}
	
	public static void AnalyzedResponse(QCHttpMsg hmsg)
	{
		try 
		{
			//创建一个新的DocumentBuilderFactory
			DocumentBuilderFactory bfactory=DocumentBuilderFactory.newInstance();
			//禁止DOCTYPE,防止外部实体注入;解析器不支持时继续
			try
			{
				bfactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException ignored)
			{
			}

			//使用DocumentBuilderFactory创建DocumentBuilder
			DocumentBuilder builder=bfactory.newDocumentBuilder();
			
			StringReader sr = new StringReader(hmsg.getRespString());
            InputSource source = new InputSource(sr);
            Document respdoc = builder.parse(source);
            
            Element root=respdoc.getDocumentElement();
            
            // Reads the text of the first RESULT element anywhere below the root; if that element
            // or its text is missing, the resulting NullPointerException is not caught here and
            // reaches the caller.
            String result=root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();
            // "0" means the request was accepted; any other value copies the text of the first
            // ERROR element into the message.
            if(result.equals("0"))
            {
            	hmsg.setSuccess(true);
            }
            else
            {
            	hmsg.setSuccess(false);
            	String s=root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue();
            	
    			hmsg.setError(s);
            }
		} 
		catch (ParserConfigurationException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		} 
		catch (IOException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		} 
		catch (SAXException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		}
	}
}
