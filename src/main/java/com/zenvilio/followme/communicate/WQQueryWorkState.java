/*
 * Asks the server for the user's current work state on a background thread. The reply's fields are
 * stored as a FySearchAFLInfo on the shared FDocument singleton, and the handler gets what 0, or
 * what 1 with an "error" string. The request carries no body fields. AsyData marks failures on the
 * same message, so run checks success again after parsing.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FySearchAFLInfo;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WQQueryWorkState extends Thread
{
	private QCHttpMsg _hmsg;
	private Handler _handler;
	/**
	 * Server address read from user settings when the instance is created.
	 */
	private String _url=FDocument.Instance().getUserSet().getPosSvrUrl(); 


	public WQQueryWorkState(QCHttpMsg hmsg,Handler handler)
	{
		 _hmsg=hmsg;
		_handler=handler;
	}
	public void run()
	{
		try
		{
			//Send
			StringBuilder sb = MakeXml.FillHeader("wqqueryworkstate");
			MakeXml.FillEnd(sb);			
			_hmsg.setReqString(sb.toString());
			QCHTTPClient.SendDataToServer(_url,_hmsg);
			
			// Parsing happens only after a transport success. A transport failure goes straight to
			// what 1 with the client's error.
			if(_hmsg.getSuccess())
			{
				AsyData(_hmsg);
				if (!_hmsg.getSuccess())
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
		{}
		
	}
	
	/**
	 * On RESULT "0", reads WORKSTATEID, STATECOMMENT, REMARK, STARTTIME and ENDTIME from MSGBODY
	 * into a new info object. On any other RESULT, copies the ERROR text into hmsg. Parse
	 * exceptions and NullPointerException are turned into a failure on hmsg; these are the only
	 * runtime exceptions caught here.
	 */
	private void AsyData(QCHttpMsg hmsg)
	{
		try
		{
	 		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
 			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr=new StringReader(hmsg.getRespString());
			InputSource source = new InputSource(sr);
			Document doc = builder.parse(source);
			Element root = doc.getDocumentElement();
			// body is null when there is no MSGBODY. The first field read would then throw a
			// NullPointerException, which the last catch handles.
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0);
			String result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();
			if (result.equals("0"))
			{
				FySearchAFLInfo fySearchAFLInfo =new FySearchAFLInfo();
				// An empty element has no first child, so "" is stored instead. A missing element
				// throws and fails the parse.
				if (body.getElementsByTagName("WORKSTATEID").item(0).getFirstChild()!=null)
				{
					String workstateId = body.getElementsByTagName("WORKSTATEID").item(0).getFirstChild().getNodeValue();
					fySearchAFLInfo.setWorkStateId(workstateId) ;
				} 
				else 
				{
					fySearchAFLInfo.setWorkStateId("");
				}


				if (body.getElementsByTagName("STATECOMMENT").item(0).getFirstChild()!=null)
				{
					String stateComment = body.getElementsByTagName("STATECOMMENT").item(0).getFirstChild().getNodeValue();
					fySearchAFLInfo.setStateComment(stateComment);
				} 
				else 
				{
					fySearchAFLInfo.setStateComment("");
				}

 
				if (body.getElementsByTagName("REMARK").item(0).getFirstChild()!=null)
				{
					String remark = body.getElementsByTagName("REMARK").item(0).getFirstChild().getNodeValue();
					fySearchAFLInfo.setRemark(remark);
				} 
				else 
				{
					fySearchAFLInfo.setRemark("");
				}
				
				

				if (body.getElementsByTagName("STARTTIME").item(0).getFirstChild()!=null)
				{
					String startTime = body.getElementsByTagName("STARTTIME").item(0).getFirstChild().getNodeValue();
					fySearchAFLInfo.setStartTime(startTime);
				}
				else 
				{
					fySearchAFLInfo.setStartTime("");
				}

				
				if (body.getElementsByTagName("ENDTIME").item(0).getFirstChild()!=null)
				{
					String endTime = body.getElementsByTagName("ENDTIME").item(0).getFirstChild().getNodeValue();
					fySearchAFLInfo.setEndTime(endTime);
				} 
				else 
				{
					fySearchAFLInfo.setEndTime("");
				}
				
				// Published only after all five reads succeed. On any failure, the earlier value
				// in FDocument stays in place.
				FDocument.Instance().setFySearchAFLInfo(fySearchAFLInfo);


			} 
			else 
			{
				hmsg.setSuccess(false);
				// Server-side failure. The ERROR text becomes the message run sends with what 1.
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
				
				
			}
		} 
		catch (ParserConfigurationException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		}
		catch (IOException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
			
		}
		catch (SAXException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
			
		}
		catch (NullPointerException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！"+ex.getMessage());
		}
	}

}
