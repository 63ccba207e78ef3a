/*
 * Acknowledges receipt of a batch of notifications. run writes one NID element per notification
 * into a qwnotifyrecv request and sends it with the caller's message object. It then checks the
 * reply through AnalyzedResponse and posts what 0, or what 1 with an "error" text, to the handler.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCNotify;

import java.util.ArrayList;
import java.util.List;

public class QWNotifyRecv extends Thread implements Runnable {

	private QCHttpMsg _hmsg;
	private Handler _handler;

	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();

	/**
	 * The empty list from the initializer is replaced by the constructor argument, which is held
	 * by reference and read only when run executes.
	 */
	private List<QCNotify> qcNotifies = new ArrayList<QCNotify>();

	public QWNotifyRecv(QCHttpMsg hmsg, Handler h, List<QCNotify> notifies) {
		_hmsg = hmsg;
		_handler = h;
		qcNotifies = notifies;
	}

	@Override
	public void run() {
		try {
			// 生成通知已接收信息
			//-----构建根元素
			StringBuilder sb = MakeXml.FillHeader("qwnotifyrecv");

			//----逐条添加通知id
			for(int i=0;i<qcNotifies.size();i++){
				sb.append("<NID>"+qcNotifies.get(i).getId()+"</NID>");
			}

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
		} catch (Exception ex) {}
	}
}
