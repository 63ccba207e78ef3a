/*
 * Sends a getparam request carrying the device IMEI and IMSI to the POS server on a background
 * thread, using the caller's QCHttpMsg for both the request and the reply.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;

public class QCSTDLParameter extends Thread implements Runnable{
	private QCHttpMsg _hmsg;
	private Handler _handler;
	
	public QCSTDLParameter(QCHttpMsg hmsg, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
	}
	
	public void run(){
		try{
			String msgContent = "<REQ>";
			
			msgContent += "<MSGID>getparam</MSGID>";
			msgContent += "<IMEI>" + FDocument.Instance().getRunParam().getIMEI() + "</IMEI>";
			msgContent += "<IMSI>" + FDocument.Instance().getRunParam().getIMSI() + "</IMSI>";
			
			msgContent += "</REQ>";
			
			_hmsg.setReqString(msgContent);
			
			QCHTTPClient.SendDataToServer(FDocument.Instance().getUserSet().getPosSvrUrl(), _hmsg);
			

			// The reply stays in _hmsg; any exception skips this message and is ignored.
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		
		
		} catch (Exception ex){
			
		}
	}

}
