/*
 * Sends a request whose message type comes from the caller, along with a CP id and name, a time
 * string, the star count and the x/y position. It runs on its own thread, uses the caller's
 * QCHttpMsg for both request and result, and posts message 1 to the Handler once it finishes.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

/**
 * 回执 开始工作 收工
 * 
 */
public class WQWorkScout extends Thread implements Runnable {

	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();
	private QCHttpMsg _hmsg = null;
	private Handler _handler = null;
	/**
	 * Passed straight to FillHeader as the request type, so one class serves every kind of message
	 * that carries these same fields.
	 */
	private String _msgID = null;
	private String _cpID = null;
	private String _cpName = null;
	private String _gtime = null;
	private int _starNum = 0;
	private int _x = 0;
	private int _y = 0;

	public WQWorkScout(QCHttpMsg hmsg, Handler handler, String msgID,
			String cpID, String cpName, String gTime, int starNum, int x, int y) {
		super();
		_hmsg = hmsg;
		_handler = handler;
		_msgID = msgID;
		_cpID = cpID;
		_cpName = cpName;
		_gtime = gTime;
		_starNum = starNum;
		_x = x;
		_y = y;
	}

	@Override
	public void run() {
		try {
			// The type is not encoded, unlike the text fields below, so the caller must pass a
			// value that is plain text.
			StringBuilder sb = MakeXml.FillHeader(_msgID);
			sb.append("<CPID>" + xmlText(_cpID) + "</CPID>");
			sb.append("<CPNAME>" + xmlText(_cpName) + "</CPNAME>");

			sb.append("<GTIME>" + xmlText(_gtime) + "</GTIME>");
			sb.append("<STARNUM>" + _starNum + "</STARNUM>");
			sb.append("<X>" + _x + "</X>");
			sb.append("<Y>" + _y + "</Y>");
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url, _hmsg);
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			// Message 1 follows any completed send, successful or not; an exception sends it too.
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception e) {
			// The exception message is stored as the error, and the handler then gets the same
			// code 1 it would get after a normal send.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}

	}

	/**
	 * Escapes XML-special characters, for example "x&y" becomes "x&amp;y"; null stays null.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
