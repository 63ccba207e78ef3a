/*
 * Background thread that sends edited customer details to the server in a "devsms" request. Its
 * MSGCONTENT is "05" followed by nine comma-separated customer fields. The reply is parsed only
 * when the post did not fail, and message 1 is sent to the handler on both the normal and the
 * exception path.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCustomer;

public class QCSTCustomerEdit extends Thread implements Runnable {
	
	private Handler _handler;
	private QCGpsPos _pos;
	private TBCustomer _customer;
	private String _kindString;
	private String _gradeString;
	
	private String _url;
	private QCHttpMsg _hmsg;
	
	public QCSTCustomerEdit(
			QCGpsPos pos, 
			TBCustomer customer,
			String kindString,
			String gradeString,
			Handler handler, 
			QCHttpMsg hmsg) 
	{
		_url=FDocument.Instance().getUserSet().getPosSvrUrl();
		_pos=pos;
		_customer=customer;
		_handler = handler;
		_hmsg = hmsg;
		_kindString = kindString;
		_gradeString = gradeString;
	}
	
	public void run()
	{
		try 
		{
			/*
			(1)客户ID,
			(2)客户名称,
			(3)客户分类代码,
			(4)客户分类描述,
			(5)客户等级代码,
			(6)客户等级描述,
			(7)客户地址,
			(8)联系人,
			(9)联系方式
			*/
			String msgContent = String.format("%s,%s,%s,%s,%s,%s,%s,%s,%s", 
					_customer.getId(),
					_customer.getName(),
					_customer.getKindCode(),
					_kindString,
					_customer.getGradeCode(),
					_gradeString,
					_customer.getAddress(),
					_customer.getLinkMan(),
					_customer.getLinkTel());
			// Unlike the add request, this content line carries no coordinates; the position
			// travels only in the element appended by toXmlString0.
			StringBuilder sb = MakeXml.FillHeader("devsms");
			//添加位置信息
			sb.append(_pos.toXmlString0(0));
			//构造报文内容
			sb.append("<MSGCONTENT>" + xmlText("05" + "," + msgContent) + "</MSGCONTENT>");

			MakeXml.FillEnd(sb);
			
			_hmsg.setReqString(sb.toString());
			
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			
			// Parsing runs only after a post that raised no exception, and AnalyzedResponse then
			// sets success from RESULT.
			if(_hmsg.getSuccess())
			{
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			
			//发送消息到Activity用户界面,提示用户
			Message msg=new Message();
			// The handler receives the same what value whether this succeeded or failed, so it has
			// to read _hmsg.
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
		// Escapes XML-special characters in the content line; null is returned unchanged.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
