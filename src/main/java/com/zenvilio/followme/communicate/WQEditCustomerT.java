/*
 * Sends an edited customer's fields to the server on a background thread and reports the outcome
 * to a Handler. run builds the XML request from the TBCustomer, escaping each value with esc,
 * stores it in the caller's QCHttpMsg, sends it and has QCHTTPClient.AnalyzedResponse check the
 * reply. The success flag on that same message then picks what 0, or what 1 with an "error"
 * string. Because the caller's message object is used throughout, its request, success flag and
 * error stay readable through the caller's reference.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCustomer;

//修改客户参数：id、name、kindcode、kindcomment、gradecode、gradecomment、
//address、linkman、linktel、fax、hometel、money、area、peopleno、bedno
//managerbrand、manageroathbrand、province、city、county、birthday
public class WQEditCustomerT extends Thread {
	private QCHttpMsg  _hmsg;
	private Handler    _handler;
	private String     _url;
	private TBCustomer _tbCustomer;
	
	public WQEditCustomerT(QCHttpMsg hmsg, Handler handler, TBCustomer tbCustomer)
	{
		// The server URL is read when the thread object is created, not when it runs.
		_url = FDocument.Instance().getUserSet().getPosSvrUrl();
		_hmsg = hmsg;
		_handler = handler;
		_tbCustomer=tbCustomer;
	}

	//转义XML特殊字符
	private static String esc(Object value)
	{
		// "&" must be replaced first, or the "&" in "&lt;" and "&gt;" would be escaped again.
		// Quotes are left as they are, which is fine for element text. A null value becomes
		// "null".
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
	public void run()
	{
		try {
			StringBuilder sb = MakeXml.FillHeader("wqeditcustomert");
			// esc turns "A&B<C>" into "A&amp;B&lt;C&gt;", so markup characters in a field stay
			// inside its element.
			sb.append("<CUSTID>" + esc(_tbCustomer.getId()) + "</CUSTID>");
			sb.append("<CUSTNAME>" + esc(_tbCustomer.getName())+ "</CUSTNAME>");
			sb.append("<KINDID>" + esc(_tbCustomer.getKindCode()) + "</KINDID>");
			sb.append("<KINDCOMMENT>" + esc(_tbCustomer.getKindComment()) + "</KINDCOMMENT>");
			sb.append("<GRADEID>" + esc(_tbCustomer.getGradeCode())+ "</GRADEID>");
			sb.append("<GRADECOMMENT>" + esc(_tbCustomer.getGradeComment())	+ "</GRADECOMMENT>");
			sb.append("<ADDRESS>" + esc(_tbCustomer.getAddress()) + "</ADDRESS>");
			sb.append("<LINKMAN>" + esc(_tbCustomer.getLinkMan()) + "</LINKMAN>");
			sb.append("<LINKTEL>" + esc(_tbCustomer.getLinkTel()) + "</LINKTEL>");
			sb.append("<FAX>" + esc(_tbCustomer.getFax()) + "</FAX>");
			// Tag names follow the server's format, not the getters: the home phone goes into
			// OFFICETEL, money into YEARYYE and the birthday into CREATEDATE.
			sb.append("<OFFICETEL>" + esc(_tbCustomer.getHometel()) + "</OFFICETEL>");
			sb.append("<YEARYYE>" + esc(_tbCustomer.getMoney())+ "</YEARYYE>");
			sb.append("<WORKAREA>" + esc(_tbCustomer.getArea())+ "</WORKAREA>");
			sb.append("<ENGINEER>" + esc(_tbCustomer.getPeopleNo()) + "</ENGINEER>");
			sb.append("<BEDCOUNT>" + esc(_tbCustomer.getBedNo()) + "</BEDCOUNT>");
			sb.append("<PRODUCT_ONE>" + esc(_tbCustomer.getManagerBrand())+ "</PRODUCT_ONE>");
			sb.append("<PRODUCT_TWO>" + esc(_tbCustomer.getManagerOtherBrand()) + "</PRODUCT_TWO>");
			sb.append("<PROVINCE>" + esc(_tbCustomer.getProvince()) + "</PROVINCE>");
			sb.append("<CITY>" + esc(_tbCustomer.getCity()) + "</CITY>");
			sb.append("<COUNTY>" + esc(_tbCustomer.getCounty()) + "</COUNTY>");
			sb.append("<CREATEDATE>" + esc(_tbCustomer.getBirthday()) + "</CREATEDATE>");
			MakeXml.FillEnd(sb);

			_hmsg.setReqString(sb.toString());

			QCHTTPClient.SendDataToServer(_url, _hmsg);

			if (_hmsg.getSuccess() == true) {
				QCHTTPClient.AnalyzedResponse(_hmsg);

				if (_hmsg.getSuccess() == false) {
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
		} catch (Exception err) {
			// Any exception while building or sending ends here, including one from a null
			// customer. getMessage may return null, and then null is what the Handler receives as
			// "error".
			_hmsg.setSuccess(false);
			_hmsg.setError(err.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}

}
