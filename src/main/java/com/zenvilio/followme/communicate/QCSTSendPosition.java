/*
 * Sends one position fix as a "position5" request, with the caller's retFlag passed to the fix's
 * XML conversion. It analyzes the reply when the send succeeds and then posts what=1; the outcome
 * stays in the caller's QCHttpMsg. It makes a single attempt, with no retry or wake lock, and an
 * exception leaves the handler without a message.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

public class QCSTSendPosition extends Thread implements Runnable {
	private Handler _handler;
	private String _url;
	private QCGpsPos _pos;
	private int _retFlag;
	private QCHttpMsg _hmsg;

	public QCSTSendPosition(QCGpsPos pos, int retFlag, Handler handler,
			QCHttpMsg hmsg) {
		_url = FDocument.Instance().getUserSet().getPosSvrUrl();

		_handler = handler;
		_hmsg = hmsg;
		_pos = pos;
		_retFlag = retFlag;
	}

	public void run() {
		try {
			StringBuilder sbbuf = MakeXml.FillHeader("position5");
			// retFlag goes straight to toXmlString; the other position senders pass 0 here.
			sbbuf.append(_pos.toXmlString(_retFlag));
			MakeXml.FillEnd(sbbuf);
			_hmsg.setReqString(sbbuf.toString());

			QCHTTPClient.SendDataToServer(_url, _hmsg);

			// 发送位置信息需要解析返回的XML
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}

			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception ex) {

		}
	}
}
