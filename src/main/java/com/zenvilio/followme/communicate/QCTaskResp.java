/*
 * Builds a WQTaskResp request carrying a task id and the reply text when constructed. On run it
 * posts the request to the configured server URL and analyzes the response. It then notifies the
 * Handler with what 0 on success, or what 1 plus an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

public class QCTaskResp extends Thread {

	private Handler handler;
	private String url;
	private QCHttpMsg hmsg;
	
	public QCTaskResp(Handler handler, 
			 String id, String respContent)
	{
		this.handler = handler;
		url = FDocument.Instance().getUserSet().getPosSvrUrl();
		
		StringBuilder sb = MakeXml.FillHeader("WQTaskResp");
		
		sb.append("<ID>" + id + "</ID>");
		// The response text is HTML-encoded to keep markup characters from breaking the XML. The
		// id is sent as given.
		sb.append("<RESPCONTENT>" + xmlText(respContent) + "</RESPCONTENT>");
				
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
	 * Null passes through unchanged, so concatenation would write the text "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
