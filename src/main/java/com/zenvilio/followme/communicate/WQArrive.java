/*
 * Reports arrival at a customer visit as a "wqarrive" request carrying the visit and customer
 * identifiers, the GPS time, the satellite count and the coordinates. The reply is analyzed when
 * the send succeeds. The handler gets what=1 both on completion and after an exception, and the
 * outcome stays in the caller's QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

public class WQArrive extends Thread implements Runnable {
	private String _url;
	private Handler _handler;
	private QCHttpMsg _hmsg;
	private String _visitID;
	private String _customerID;
	private String _customerName;
	private String _gtime;
	private int _starNum; // 卫星数
	private int _x;
	private int _y;

	public WQArrive(QCHttpMsg hmsg, Handler handler,
			String visitID, String customerID, String customerName, String gTime, int starNum, int x, int y) {
		_url = FDocument.Instance().getUserSet().getPosSvrUrl();

		_hmsg = hmsg;
		_handler = handler;
		_visitID = visitID;
		_customerID = customerID;
		_customerName=customerName;
		_gtime = gTime;
		_starNum = starNum;
		_x = x;
		_y = y;
	}
	
	public void run() {
		try {
			StringBuilder sbbuf = MakeXml.FillHeader("wqarrive");

			// Only the customer name is escaped; the IDs and time are inserted as given and must
			// already be XML-safe text.
			sbbuf.append("<VISITID>" + _visitID + "</VISITID>");
			sbbuf.append("<CUSTOMERID>" + _customerID + "</CUSTOMERID>");
			sbbuf.append("<CUSTOMERNAME>" + xmlText(_customerName) + "</CUSTOMERNAME>");			
			sbbuf.append("<GTIME>" + _gtime + "</GTIME>");
			sbbuf.append("<STARNUM>" + _starNum + "</STARNUM>");
			sbbuf.append("<X>" + _x + "</X>");
			sbbuf.append("<Y>" + _y + "</Y>");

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
			// Marks the shared message as failed with the exception text before notifying, so the
			// receiver can tell this path from a normal completion.
			_hmsg.setSuccess(false);
			_hmsg.setError(ex.getMessage());
			Message msg = new Message();
			msg.what = 1;
			_handler.sendMessage(msg);
		}
	}	

	/**
	 * Escapes markup characters with TextUtils.htmlEncode; a null name passes through, and the
	 * string concatenation above then writes it as "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
