/*
 * Sends a wqaflcancel request made only of the MakeXml header and end, then reports the server's
 * answer to the handler as what 0, or what 1 with an "error" text.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;

public class WQAFLCancel extends Thread {

	private QCHttpMsg _hmsg;
	private Handler _handler;

	/**
	 * Read when the object is constructed, so the URL in force at that moment is used.
	 */
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();

	public WQAFLCancel(QCHttpMsg hmsg, Handler h) {
		_hmsg = hmsg;
		_handler = h;
	}

	@Override
	public void run() {
		try {
			//-----构建取消请求的根元素
			StringBuilder sb = MakeXml.FillHeader("wqaflcancel");
			MakeXml.FillEnd(sb);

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
		} catch (Exception ex) {
			_hmsg.setSuccess(false);
			_hmsg.setError(ex.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}
}
