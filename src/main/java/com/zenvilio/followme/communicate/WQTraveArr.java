/*
 * Reports arrival at a destination for a travel id, with a time and integer coordinates, on a
 * background thread. run sends the XML and checks the reply through AnalyzedResponse. It then
 * sends the handler what 0, or what 1 with an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

public class WQTraveArr  extends Thread {
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String _travelId;
	private String _time;
	private String _dest;
	private int _x;
	private int _y;
	private String _url=FDocument.Instance().getUserSet().getPosSvrUrl();
	

	/**
	 * dest comes before time in the parameter list, and each is assigned to its own field.
	 */
	public WQTraveArr(QCHttpMsg hmsg,Handler handler,String travelId,String dest,String time,int x,int y)
	{
		_hmsg=hmsg;
		_handler=handler;
		_travelId=travelId;
		_time=time;
		_dest=dest;
		_x=x;
		_y=y;
	}
	
	public void run()
	{
		try
		{
			StringBuilder sb = MakeXml.FillHeader("wqtravelarr");
			sb.append("<ID>"+_travelId+"</ID>");
			// Only the destination text is escaped. The id and time are inserted as given, and the
			// coordinates are written as decimal integers.
			sb.append("<DEST>"+xmlText(_dest)+"</DEST>");
			sb.append("<TIME>"+_time+"</TIME>");
			sb.append("<X>"+_x+"</X>");
			sb.append("<Y>"+_y+"</Y>");
			
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			if(_hmsg.getSuccess())
			{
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
			// Any exception is reported as what 1 with the exception's message, which may be null.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}

	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
