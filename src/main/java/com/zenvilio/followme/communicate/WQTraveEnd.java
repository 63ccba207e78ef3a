/*
 * Reports the end of a travel on a background thread. It sends the same fields as the arrival
 * report plus a COST list built from FyMoney entries. run sends the XML and checks the reply
 * through AnalyzedResponse. It then sends the handler what 0, or what 1 with an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMoney;

import java.util.ArrayList;
import java.util.List;

public class WQTraveEnd extends Thread {

	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String _travelId;
	private String _time;
	private String _dest;
	private int _x;
	private int _y;
	private String _url = FDocument.Instance().getUserSet().getPosSvrUrl();
	/**
	 * The constructor replaces this empty default. A null argument makes run throw at size(),
	 * which is caught and reported as what 1.
	 */
	private List<FyMoney>  _fyMoneys=new ArrayList<FyMoney>();

	public WQTraveEnd(QCHttpMsg hmsg, Handler handler, String travelId,
			String dest, String time, int x, int y,List<FyMoney>  fyMoneys) {
		_hmsg = hmsg;
		_handler = handler;
		_travelId = travelId;
		_dest = dest;
		_time = time;
		_x = x;
		_y = y;
		_fyMoneys=fyMoneys;
	}

	public void run() {
		try {
			StringBuilder sb = MakeXml.FillHeader("wqtravelend");
			sb.append("<ID>" + _travelId + "</ID>");
			sb.append("<DEST>" + xmlText(_dest) + "</DEST>");
			sb.append("<TIME>" + _time + "</TIME>");
			sb.append("<X>" + _x + "</X>");
			sb.append("<Y>" + _y + "</Y>");
			// Each FyMoney becomes a self-closing SUM element with single-quoted comment, num and
			// costid attributes. Two entries give two SUM elements, and an empty list gives
			// "<COST></COST>". Only comment is escaped, and htmlEncode also escapes single quotes.
			sb.append("<COST>");
			for (int i = 0;i<_fyMoneys.size();i++) {
				sb.append("<SUM comment='" + xmlText(_fyMoneys.get(i).getComment()) + "' num='"
						+ _fyMoneys.get(i).getNum() + "' costid='" + _fyMoneys.get(i).getCostId() + "' />");
			}

			sb.append("</COST>");

			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url, _hmsg);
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
			// Any exception is recorded on _hmsg and reported as what 1.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * HTML-escapes text and attribute values. A null value stays null and is written as "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

}
