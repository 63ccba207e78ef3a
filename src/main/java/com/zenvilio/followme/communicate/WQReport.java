/*
 * Sends a "wqreport" request from a background thread, carrying a visit, the customer, a report
 * kind and its content, plus a time string, the star count and the x/y position. run writes the
 * XML into the caller's QCHttpMsg and posts it to the server URL. On success it has the reply
 * parsed into that same object. It then posts message 1 to the Handler, and the receiver checks
 * the QCHttpMsg for the result.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

/**
 * 回执职务
 * 
 */
public class WQReport extends Thread implements Runnable {

	/**
	 * Taken from the shared user settings at construction time, not at the moment run starts.
	 */
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();
	private QCHttpMsg _hmsg = null;
	private Handler _handler = null;
	private String _visitID = null;
	private String _customerID = null;
	private String _customerName = null;
	private String _reportKind = null;
	private String _reportContent = null;
	private String _gtime = null;
	private int _starNum = 0;
	private int _x = 0;
	private int _y = 0;

	public WQReport(QCHttpMsg hmsg, Handler handler, String visitID,
			String customerID, String customerName, String reportKind,
			String content, String gTime, int starNum, int x, int y) {
		super();
		_hmsg = hmsg;
		_handler = handler;
		_visitID = visitID;
		_customerID = customerID;
		_customerName = customerName;
		_reportKind = reportKind;
		_reportContent = content;
		_gtime = gTime;
		_starNum = starNum;
		_x = x;
		_y = y;
	}

	@Override
	public void run() {
		try {
			StringBuilder sb = MakeXml.FillHeader("wqreport");
			sb.append("<VISITID>" + xmlText(_visitID) + "</VISITID>");
			sb.append("<CUSTOMERID>" + xmlText(_customerID) + "</CUSTOMERID>");
			sb.append("<CUSTOMERNAME>" + xmlText(_customerName) + "</CUSTOMERNAME>");
			sb.append("<REPORTKIND>" + xmlText(_reportKind) + "</REPORTKIND>");
			// Free-text content is the field most likely to hold <, > or &; encoding keeps the
			// request well-formed XML.
			sb.append("<CONTENT>" + xmlText(_reportContent) + "</CONTENT>");
			sb.append("<GTIME>" + xmlText(_gtime) + "</GTIME>");
			// Numeric fields are appended as decimal text without encoding, since digits and a
			// minus sign need none.
			sb.append("<STARNUM>" + _starNum + "</STARNUM>");
			sb.append("<X>" + _x + "</X>");
			sb.append("<Y>" + _y + "</Y>");
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url, _hmsg);
			if (_hmsg.getSuccess()) {
				QCHTTPClient.AnalyzedResponse(_hmsg);

			}
			// This is reached only if no exception was thrown. An exception sends message 1 from
			// the catch, with the failure left in _hmsg.
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		} catch (Exception e) {
			// Any exception, including one from building the XML, is turned into a failed
			// QCHttpMsg, so the handler still receives exactly one message 1.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}

	}

	/**
	 * Encodes characters that would break the XML, for example "<b>" becomes "&lt;b&gt;"; null is
	 * returned unchanged.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
