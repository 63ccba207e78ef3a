/*
 * Builds a "wqleave" XML request on its own thread and sends it to the configured server. The
 * request holds trip, visit and customer ids, a time string, the star count, the x/y position and
 * one ITEM per result. The request text and the outcome both go through the caller's QCHttpMsg.
 * The caller starts the thread, waits for message 1 on its Handler, then reads success, error or
 * parsed data from that same QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyResult;

import java.util.List;

/**
 * 离开客户点
 */
public class WQLeave extends Thread implements Runnable {

	/**
	 * Evaluated when the object is constructed, so a server URL changed after construction is not
	 * seen by this instance.
	 */
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();
	private QCHttpMsg _hmsg = null;
	private Handler _handler = null;
	private String _tripID = null;
	private String _visitID = null;
	private String _customerID = null;
	private String _customerName = null;
	private String _gtime = null;
	private int _starNum = 0;
	private int _x = 0;
	private int _y = 0;
	/**
	 * Must be non-null: a null list throws inside run, and the catch then reports it as a failed
	 * send.
	 */
	private List<FyResult> _results = null;

	public WQLeave(QCHttpMsg hmsg, Handler handler, String tripID, String visitID,
			String customerID, String customerName, String gTime, int starNum,
			int x, int y, List<FyResult> results) {
		super();
		_hmsg = hmsg;
		_handler = handler;
		_tripID = tripID;
		_visitID = visitID;
		_customerID = customerID;
		_customerName = customerName;
		_starNum = starNum;
		_gtime = gTime;
		_x = x;
		_y = y;
		_results = results;
	}

	@Override
	public void run() {
		try {
			StringBuilder sb = MakeXml.FillHeader("wqleave");
			sb.append("<TRIPID>" + xmlText(_tripID) + "</TRIPID>");
			sb.append("<VISITID>" + xmlText(_visitID) + "</VISITID>");
			sb.append("<CUSTOMERID>" + xmlText(_customerID) + "</CUSTOMERID>");
			sb.append("<CUSTOMERNAME>" + xmlText(_customerName) + "</CUSTOMERNAME>");

			sb.append("<GTIME>" + xmlText(_gtime) + "</GTIME>");
			sb.append("<STARNUM>" + _starNum + "</STARNUM>");
			sb.append("<X>" + _x + "</X>");
			sb.append("<Y>" + _y + "</Y>");
			sb.append("<RESULTS>");
			// Ids and values sit inside single-quoted attributes, so they are encoded first; an
			// apostrophe in a value cannot end the attribute early.
			for (int i = 0; i < _results.size(); i++) {
				sb.append("<ITEM id='" + xmlText(_results.get(i).getId()) + "' value='"
						+ xmlText(_results.get(i).getValue()) + "' />");
			}
			sb.append("</RESULTS>");
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url, _hmsg);
			// The response is parsed only after a successful send; on failure, _hmsg is left as
			// the send left it.
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			// Message 1 is sent whether or not the send succeeded. If anything above throws, the
			// catch sends it with the failure left in _hmsg.
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception e) {
			// Success and failure post the same code 1, so the handler can tell them apart only by
			// checking _hmsg.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}

	}

	/**
	 * Escapes markup characters, for example "A&B" becomes "A&amp;B"; a null value is returned as
	 * null, not as an empty string.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
