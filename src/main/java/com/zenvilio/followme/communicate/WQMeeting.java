/*
 * Sends one meeting record to the server on a background thread and tells a handler whether it was
 * accepted. run builds the XML from the constructor's values and sends it through QCHTTPClient.
 * AnalyzedResponse then decides success from the reply. The handler gets what 0 on success, or
 * what 1 with an "error" string after a transport, server or exception failure.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

public class WQMeeting extends  Thread
{
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String _guid;
	private String _meetingTypeId;
	private String _meetingComment;
	private String _startTime;
	private String _endTime;
	private String _meetingPlace;
	private String _content;
	/**
	 * Read from user settings when the instance is created, not when run starts.
	 */
	private String _url=FDocument.Instance().getUserSet().getPosSvrUrl(); 
   	
		public WQMeeting(QCHttpMsg hmsg,Handler handler,String guid,String meetingTypeId, String meetingComment, String meetingPlace,
				String content, String startTime, String endTime)
		{
			
			_hmsg = hmsg;
			_handler = handler;
			_guid = guid;
			_meetingTypeId = meetingTypeId;
			_meetingComment = meetingComment;
			_meetingPlace = meetingPlace;
			_content = content;
			_startTime = startTime;
			_endTime = endTime;
			
		}
	
	public void run()
	{
		try
		{
			//Send
			StringBuilder sb = MakeXml.FillHeader("wqmeeting");
			// Ids and times are inserted as given. Free-text fields go through xmlText, so
			// characters like < and & are escaped. TRAVELID is always sent empty.
			sb.append("<MID>"+_guid+"</MID>");
			sb.append("<MKIND>"+_meetingTypeId+"</MKIND>");
			sb.append("<MCOMMENT>"+xmlText(_meetingComment)+"</MCOMMENT>");
			sb.append("<STARTTIME>"+_startTime+"</STARTTIME>");
			sb.append("<ENDTIME>"+_endTime+"</ENDTIME>");
			sb.append("<ADDRESS>"+xmlText(_meetingPlace)+"</ADDRESS>");
			sb.append("<MCONTENT>"+xmlText(_content)+"</MCONTENT>");
			sb.append("<TRAVELID></TRAVELID>");
			
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			if(_hmsg.getSuccess())
			{
				QCHTTPClient.AnalyzedResponse(_hmsg);
				// AnalyzedResponse may clear the success flag, so it is read again before the
				// message is chosen.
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
			// Any exception, including one raised while building the request, marks the caller's
			// _hmsg as failed and is reported as what 1. The error text is null when the exception
			// has no message.
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Escapes with TextUtils.htmlEncode. A null value stays null, which the concatenation above
	 * writes as the text "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
}
