/*
 * Sends a free-text message and the current position as a "devsms" request on a background thread.
 * When the send succeeds, QCHTTPClient then analyzes the reply. The outcome stays in the caller's
 * QCHttpMsg. The handler gets what=1 whether the send succeeds, fails or throws, so the receiver
 * must read success and error from that shared message.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

public class QCSTMsgReport extends Thread implements Runnable {
	private Handler _handler;
	private String _url;
	private QCGpsPos _pos;
	private String _msgContent;
	private QCHttpMsg _hmsg;

	public QCSTMsgReport(QCGpsPos pos, String msgContent, Handler handler,
			QCHttpMsg hmsg) {
		_url = FDocument.Instance().getUserSet().getPosSvrUrl();

		_pos = pos;
		_msgContent = msgContent;
		_handler = handler;
		_hmsg = hmsg;
	}

	public void run() {
		try {
			StringBuilder sbbuf = MakeXml.FillHeader("devsms");

			// 当前定位信息
			sbbuf.append(_pos.toXmlString0(0));

			// The "0100," prefix is added before escaping, so it becomes part of the escaped text;
			// e.g. "a<b" is sent as "0100,a&lt;b".
			sbbuf.append("<MSGCONTENT>" + xmlText("0100," + _msgContent)
					+ "</MSGCONTENT>");

			MakeXml.FillEnd(sbbuf);
			_hmsg.setReqString(sbbuf.toString());

			QCHTTPClient.SendDataToServer(_url, _hmsg);

			// 发送消息内容需要解析返回的XML
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}

			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception ex) {
			_hmsg.setSuccess(false);
			_hmsg.setError(ex.getMessage());
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Escapes markup characters with TextUtils.htmlEncode so that user text cannot break the
	 * surrounding element; null passes through unchanged.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
