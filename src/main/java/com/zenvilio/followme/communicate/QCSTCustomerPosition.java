/*
 * Background thread that sends a corrected position for a customer. MSGCONTENT is "06" followed by
 * id, name, longitude and latitude, and the position element is added as well. After the post, the
 * reply is parsed if the post did not fail. Message 1 is sent to the handler in every case.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCustomer;

//纠正客户坐标
public class QCSTCustomerPosition extends Thread implements Runnable {
	private Handler _handler;
	private QCGpsPos _pos;
	private TBCustomer _customer;
	
	private String _url;
	private QCHttpMsg _hmsg;
	
	public QCSTCustomerPosition(
			QCGpsPos pos, 
			TBCustomer customer, 
			Handler handler, 
			QCHttpMsg hmsg) 
	{
		_url=FDocument.Instance().getUserSet().getPosSvrUrl();
		_pos=pos;
		_customer=customer;
		_handler = handler;
		_hmsg = hmsg;
	}
	
	public void run()
	{
		try 
		{
			/*
			(1)客户ID,
			(2)客户名称,
			(3)当前员工经度,
			(4)当前员工纬度
			*/
			String msgContent = String.format("%s,%s,%d,%d", 
					_customer.getId(),
					_customer.getName(),
					_pos.getLongitude(),
					_pos.getLatitude()
					);
			// The %d fields need integer coordinates; any formatting failure lands in the catch,
			// which still notifies the handler.
			StringBuilder sb= MakeXml.FillHeader("devsms");
			//添加位置信息
			sb.append(_pos.toXmlString0(0));
			//构造报文内容
			sb.append("<MSGCONTENT>" + xmlText("06" + "," + msgContent) + "</MSGCONTENT>");
			MakeXml.FillEnd(sb);
			
			_hmsg.setReqString(sb.toString());
			
			QCHTTPClient.SendDataToServer(_url, _hmsg);
			
			if(_hmsg.getSuccess())
			{
				QCHTTPClient.AnalyzedResponse(_hmsg);
			}
			
			//发送消息到Activity用户界面,提示用户
			Message msg=new Message();
			msg.what=1;
			// Both paths use what=1, so the outcome is available only through the shared
			// QCHttpMsg.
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
		// htmlEncode escapes characters such as '<' and '&' so customer names stay text inside
		// MSGCONTENT.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
