/*
 * Tells the server that one notification has been read: its id is sent as a qwnotifyread request,
 * and the server's answer goes to the handler as what 0, or what 1 with an "error" text.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;

public class QWNotifyRead extends Thread implements Runnable {

	private QCHttpMsg _hmsg;
	private Handler _handler;

	private String _notifyId;
	/**
	 * Initialized while the object is constructed, so the URL in force at that moment is used.
	 */
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();

	public QWNotifyRead(QCHttpMsg hmsg, String notifyId,Handler h) {
		_hmsg = hmsg;
		_handler = h;
		_notifyId = notifyId;
	}

	@Override
	public void run() {
		try {
			// 生成通知已读信息
			//-----构建根元素
			StringBuilder sb = MakeXml.FillHeader("qwnotifyread");

			//----通知id
			sb.append("<NID>"+_notifyId+"</NID>");

			MakeXml.FillEnd(sb);

			// The caller's message object carries the request and receives the result, so the
			// caller can read its success and error after the thread ends.
			_hmsg.setReqString(sb.toString());

			// 发送HTTP请求
			QCHTTPClient.SendDataToServer(_url, _hmsg);

			if (_hmsg.getSuccess()) {
				// 解析返回的XML
				QCHTTPClient.AnalyzedResponse(_hmsg);

				if (!_hmsg.getSuccess()) {
					// 返回解析异常
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("error", _hmsg.getError());
					_handler.sendMessage(msg);
				} else {
					// 返回成功
					Message msg = new Message();
					msg.what = 0;
					_handler.sendMessage(msg);
				}
			} else {
				// 返回失败
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", _hmsg.getError());
				_handler.sendMessage(msg);
			}
		} catch (Exception ex) {}
	}
}
