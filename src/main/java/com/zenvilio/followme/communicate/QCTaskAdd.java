/*
 * Builds a WQTaskAdd XML request from a task id, title and content when the object is constructed.
 * On run it posts the request to the server URL taken from the user settings and analyzes the
 * reply. It then reports to the caller's Handler: what 0 on success, or what 1 with an "error"
 * string.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

public class QCTaskAdd extends Thread {

	private Handler handler;
	private String url;
	private QCHttpMsg hmsg;
	
	public QCTaskAdd(Handler handler, 
			 String id, String content, String title)
	{
		this.handler = handler;
		// The URL is read once here, so a settings change after construction does not affect this
		// instance.
		url = FDocument.Instance().getUserSet().getPosSvrUrl();
		
		StringBuilder sb = MakeXml.FillHeader("WQTaskAdd");
		
		sb.append("<ID>" + id + "</ID>");
		// Title and content are HTML-encoded so that characters such as < or & in user text stay
		// inside their element. The id is inserted unencoded.
		sb.append("<TITLE>" + xmlText(title) + "</TITLE>");
		sb.append("<KIND>depart</KIND>");
		sb.append("<FLAG>0</FLAG>");
		sb.append("<CONTENT>" + xmlText(content) + "</CONTENT>");
		sb.append("<VISIBLE>0</VISIBLE>");
		sb.append("<EXDATAONE></EXDATAONE>");
		sb.append("<EXDATATWO></EXDATATWO>");
		sb.append("<TARGETLIST></TARGETLIST>");
		
		MakeXml.FillEnd(sb);
		
		String requestString = sb.toString();
		
		hmsg = new QCHttpMsg();
		hmsg.setReqString(requestString);
	}
	
	public void run(){		
		QCHTTPClient.SendDataToServer(url, hmsg);
		QCHTTPClient.AnalyzedResponse(hmsg);
		
        // 传递结果
		Message msg = new Message();        	
		if(hmsg.getSuccess())       
		{
			msg.what = 0;       	
		}
		else 
		    if(!hmsg.getSuccess())
		    {
		    	msg.what = 1;        	        		
				msg.getData().putString("error", hmsg.getError());
		    }        	        

		handler.sendMessage(msg);   		
	}
	
	/**
	 * A null value stays null, and the string concatenation then writes the text "null" into the
	 * element.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
