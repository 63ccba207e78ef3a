/*
 * Builds the leave request XML on its own thread, posts it to the position server, and reports to
 * the handler. It sends what 0 when both the transport and the server reply succeed, otherwise
 * what 1 with the text under "error". The shared QCHttpMsg carries the request in and the outcome
 * out, so the caller can also read it.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;

/**
 * 请假：发送请假事由、备注和起止时间
 */
public class WQWorkNo extends Thread
{
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String _workStateId;
	private String _stateComment;
	private String _remark;
	private String _startTime;
	private String _endTime;
	/**
	 * Read once when the object is constructed, on the creating thread, so a later change of
	 * server address does not affect this request.
	 */
	private String _url=FDocument.Instance().getUserSet().getPosSvrUrl(); 

	public WQWorkNo(QCHttpMsg hmsg,Handler handler,String workStateId,String stateComment,String remark,
			String startTime,String endTime)
	{
		_hmsg = hmsg;
		_handler = handler;
		_workStateId = workStateId;
		_stateComment = stateComment;
		_remark = remark;
		_startTime = startTime;
		_endTime = endTime;
	}

	public void run()
	{
		try
		{
			//Send
			StringBuilder sb = MakeXml.FillHeader("wqworkno");
			sb.append("<WORKSTATEID>"+_workStateId+"</WORKSTATEID>");
			// Free text is escaped with htmlEncode so that characters such as < and & do not break
			// the XML; the id and the times are inserted as given.
			sb.append("<STATECOMMENT>"+xmlText(_stateComment)+"</STATECOMMENT>");
			sb.append("<REMARK>"+xmlText(_remark)+"</REMARK>");
			sb.append("<STARTTIME>"+_startTime+"</STARTTIME>");
			sb.append("<ENDTIME>"+_endTime+"</ENDTIME>");
			MakeXml.FillEnd(sb);
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			if(_hmsg.getSuccess())
			{
				// Transport success only means a reply arrived; AnalyzedResponse can still turn
				// success off based on what the reply contains.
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
			// The exception text is copied into the message so that readers of _hmsg and the
			// handler see the same error.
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
