/*
 * Uploads one customer record with a region id to the server on a background thread and reports
 * the result to a handler. run turns the customer's fields into XML and sends it. It then lets
 * AnalyzedResponse judge the reply. The handler gets what 0 on success, or what 1 with an "error"
 * string on a transport, server or exception failure.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCustomer;

public class WQSendCustomer extends Thread
{
	private QCHttpMsg _hmsg;
	
	private Handler _handler;
	/**
	 * Server address read from user settings when the instance is created.
	 */
	private String _url=FDocument.Instance().getUserSet().getPosSvrUrl(); 
	private TBCustomer  _tbCustomer;
	private String  _regionId;
	
	
	/**
	 * A null customer makes run throw at the first getter. That exception is caught and reported
	 * as what 1.
	 */
	public WQSendCustomer(QCHttpMsg hmsg,Handler handler,TBCustomer  tbCustomer,String  regionId)
	{
		_hmsg=hmsg;
		_handler=handler;
		_tbCustomer=tbCustomer;
		_regionId=regionId;
		
	}
	public void run()
	{
		try
		{
			//Send
			StringBuilder sb = MakeXml.FillHeader("wqsendcustomer");
			// Only the free-text fields go through xmlText. Ids, codes, numbers, coordinates and
			// province, city and county are concatenated directly, so a null becomes "null". Tag
			// names differ from getters in places: OFFICETEL takes getHometel, BIRTHDAY takes
			// getShopManBirthDay, CREATEDATE takes getBirthday, and X and Y take longitude and
			// latitude.
			sb.append("<CUSTID>"+_tbCustomer.getId()+"</CUSTID>");
			sb.append("<CUSTNAME>"+xmlText(_tbCustomer.getName())+"</CUSTNAME>");
			sb.append("<KINDID>"+_tbCustomer.getKindCode()+"</KINDID>");
			sb.append("<KINDCOMMENT>"+xmlText(_tbCustomer.getKindComment())+"</KINDCOMMENT>");
			sb.append("<GRADEID>"+_tbCustomer.getGradeCode()+"</GRADEID>");
			sb.append("<GRADECOMMENT>"+xmlText(_tbCustomer.getGradeComment())+"</GRADECOMMENT>");

			sb.append("<ADDRESS>"+xmlText(_tbCustomer.getAddress())+"</ADDRESS>");
			sb.append("<LINKMAN>"+xmlText(_tbCustomer.getLinkMan())+"</LINKMAN>");
			sb.append("<BIRTHDAY>"+_tbCustomer.getShopManBirthDay()+"</BIRTHDAY>");
			sb.append("<LINKTEL>"+xmlText(_tbCustomer.getLinkTel())+"</LINKTEL>");
			sb.append("<FAX>"+xmlText(_tbCustomer.getFax())+"</FAX>");
			sb.append("<OFFICETEL>"+xmlText(_tbCustomer.getHometel())+"</OFFICETEL>");
			sb.append("<YEARYYE>"+_tbCustomer.getMoney()+"</YEARYYE>");
			sb.append("<WORKAREA>"+_tbCustomer.getArea()+"</WORKAREA>");
			sb.append("<ENGINEER>"+_tbCustomer.getPeopleNo()+"</ENGINEER>");
			sb.append("<BEDCOUNT>"+_tbCustomer.getBedNo()+"</BEDCOUNT>");
			sb.append("<PRODUCT_ONE>"+xmlText(_tbCustomer.getManagerBrand())+"</PRODUCT_ONE>");
			sb.append("<PRODUCT_TWO>"+xmlText(_tbCustomer.getManagerOtherBrand())+"</PRODUCT_TWO>");
			sb.append("<X>"+_tbCustomer.getLongitude()+"</X>");
			sb.append("<Y>"+_tbCustomer.getLatitude()+"</Y>");
			sb.append("<PROVINCE>"+_tbCustomer.getProvince()+"</PROVINCE>");
			sb.append("<CITY>"+_tbCustomer.getCity()+"</CITY>");
			sb.append("<COUNTY>"+_tbCustomer.getCounty()+"</COUNTY>");
			sb.append("<CREATEDATE>"+_tbCustomer.getBirthday()+"</CREATEDATE>");
			sb.append("<REGIONID>"+_regionId+"</REGIONID>");
			
			
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			if(_hmsg.getSuccess())
			{
				// After AnalyzedResponse the success flag is read again, so the server's verdict,
				// not only the transport, decides the code sent.
				QCHTTPClient.AnalyzedResponse(_hmsg);
				if(!_hmsg.getSuccess())
				{
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("error", _hmsg.getError());
					_handler.sendMessage(msg);
				}
				else
				{
					Message msg = new Message();
					msg.what = 0;
					_handler.sendMessage(msg);
				}
			}
			else
			{
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", _hmsg.getError());
				_handler.sendMessage(msg);
			}
		}
		catch(Exception e)
		{
			// Any exception becomes a failure on _hmsg and a what 1 message. The error text is
			// null if the exception has none.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}
	
	/**
	 * HTML-escapes text for the XML body. A null value stays null and is written as "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
}
