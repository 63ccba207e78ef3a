/*
 * Reports the SIM number, IMSI and IMEI to the position server as a "DevInfo" request on a
 * background thread. It analyzes the reply when the send succeeds, then posts what=1 to the
 * handler. The outcome stays in the caller's QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;

public class QCSTSendDevInfo extends Thread implements Runnable {
	private Handler _handler; // 消息传递用
	private QCHttpMsg _hmsg;

	public QCSTSendDevInfo(QCHttpMsg hmsg, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
	}

	public void run() {
		try {
			String simno = FDocument.Instance().getUserSet().getSimNo();
			String simnoXML = "<SIMNO>" + simno + "</SIMNO>";
			String imsi = FDocument.Instance().getRunParam().getIMSI();
			String imsiXML = "<IMSI>" + imsi + "</IMSI>";
			String imei = FDocument.Instance().getRunParam().getIMEI();
			String imeiXML = "<IMEI>" + imei + "</IMEI>";

			// Built by hand rather than through MakeXml, with the three values inserted unescaped
			// and an empty MSGBODY.
			_hmsg.setReqString("<REQ><MSGID>DevInfo</MSGID>" + simnoXML
					+ imsiXML + imeiXML + "<MSGBODY></MSGBODY></REQ>");

			QCHTTPClient.SendDataToServer(FDocument.Instance().getUserSet()
					.getPosSvrUrl(), _hmsg);
			
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}			
			
			// If anything above throws, the catch below is empty and the handler receives no
			// message.
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);			
		} catch (Exception ex) {

		}
	}
}
