/*
 * Background thread that reports an arrive or leave event for a customer. It builds a "devsms"
 * request holding the position element and a content line starting with "07", posts it, and parses
 * the reply only if the post did not fail. On both the normal and the exception path it sends
 * message 1 to the handler, so the UI reads the outcome from the shared QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

public class QCSTArriveLeave extends Thread implements Runnable {

	private Handler _handler;
	private QCGpsPos _pos;
	private int _posRetFlag;
	private int _smsRetFlag;
	private String _customerId;
	private String _customerName;
	
	private String _url;
	private QCHttpMsg _hmsg;
	
	public QCSTArriveLeave(
			QCGpsPos pos, 
			String customerId, 
			String customerName, 
			int posRetFlag, 
			int smsRetFlag,
			Handler handler, 
			QCHttpMsg hmsg) 
	{
		_url=FDocument.Instance().getUserSet().getPosSvrUrl();
		_handler=handler;
		_hmsg=hmsg;
		_pos=pos;
		_customerId = customerId;
		_customerName = customerName;
		_posRetFlag=posRetFlag;
		_smsRetFlag = smsRetFlag;
	}
	
	public void run()
	{
		try 
		{
			// The %d fields need integer longitude and latitude; a value of another type throws
			// here, and the catch below reports it.
			String msgContent = String.format("07,%s,%s,%d,%d,%d", 
					_customerId, 
					_customerName, 
					_smsRetFlag, 
					_pos.getLongitude(), 
					_pos.getLatitude());
			
			StringBuilder sb=MakeXml.FillHeader("devsms");
			//添加位置信息
			sb.append(_pos.toXmlString(_posRetFlag));
			//构造报文内容
			sb.append("<MSGCONTENT>" + xmlText(msgContent) + "</MSGCONTENT>");
			MakeXml.FillEnd(sb);
			
			_hmsg.setReqString(sb.toString());
			
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			
			if(_hmsg.getSuccess())
			{
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			
			//发送消息到Activity用户界面,提示用户
			Message msg=new Message();
			msg.what=1;
			_handler.sendMessage(msg);
		}
		catch(Exception ex)
		{
			_hmsg.setSuccess(false);
			_hmsg.setError(ex.getMessage());
			Message msg=new Message();
			msg.what=1;
			_handler.sendMessage(msg);
		}
	}

	private static String xmlText(String value) {
		// htmlEncode turns characters such as '<' and '&' in the customer fields into entities, so
		// they stay text inside MSGCONTENT; a null value is returned as null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
