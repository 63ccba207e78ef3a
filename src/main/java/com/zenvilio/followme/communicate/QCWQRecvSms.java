/*
 * Sends a WQRecvSms request with SMSFLAG 01 through the caller's QCHttpMsg and analyzes the reply
 * only if the send succeeded. It then always posts what 1, leaving any result in the shared
 * message for the caller to read.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;

public class QCWQRecvSms extends Thread implements Runnable {
	private Handler _handler;
	private QCHttpMsg _hmsg;
	/**
	 * Read when the object is created, not when run starts.
	 */
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();

	public QCWQRecvSms(Handler handler, QCHttpMsg hmsg) {
		_handler = handler;
		_hmsg = hmsg;
	}

	public void run() {
		try {
			StringBuilder sb = MakeXml.FillHeader("WQRecvSms");		

			sb.append("<SMSFLAG>01</SMSFLAG>");
			MakeXml.FillEnd(sb);

			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url, _hmsg);
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception e) {
		}
	}
}
