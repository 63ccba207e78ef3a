/*
 * Sends one "position5" message carrying a GPS position to the position server on a background
 * thread. The caller's QCHttpMsg holds the request, the response and the error.
 * QCHTTPClient.AnalyzedResponse judges a delivered reply, and the handler then gets what 0, or
 * what 1 with the error.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

public class QCPosition5 extends Thread {
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private QCGpsPos _pos;
	private String _svrUrl;


	public QCPosition5(QCHttpMsg hmsg,  QCGpsPos pos, Handler handler) {
		_pos = pos;
		_svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_handler = handler;
		// Shared with the caller, so the request, response and error stay readable after the
		// thread ends.
		_hmsg = hmsg;
	}

	@Override
	public void run() {
		// Any exception ends the thread without sending the handler a message.
		try {
			StringBuilder sbbuf = MakeXml.FillHeader("position5");
			sbbuf.append(_pos.toXmlString(0));
			MakeXml.FillEnd(sbbuf);
			_hmsg.setReqString(sbbuf.toString());
			QCHTTPClient.SendDataToServer(_svrUrl, _hmsg); // 发送数据到服务器

			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg); 
				if (!_hmsg.getSuccess()) {
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("error", _hmsg.getError());
					_handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					_handler.sendMessage(msg);
				}
			} else {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", _hmsg.getError());
				_handler.sendMessage(msg);
			}
		} catch (Exception e) {
		}
	}

}
