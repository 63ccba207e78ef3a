/*
 * Fetches notices from the server on a background thread, parses the XML reply into notice
 * objects, merges them into the local database and reports the outcome to a UI handler. The
 * constructor builds the request body and reads the server address once, so run reuses both. The
 * reply is parsed only after a transport success. Parsing writes its own failures back onto the
 * same message object, so run checks success a second time before it sends what 0, or what 1 with
 * an "error" string. The parsed list is also handed to the shared FDocument singleton.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCNotify;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WQGetNotify extends Thread
{
	/**
	 * Notices parsed from this reply. AsyData appends to this list, and the same list object is
	 * passed to the database helper and to FDocument.
	 */
	private List<QCNotify>  _qcNotifies;
	private Context _context;
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String requestString;
	private String svrUrl;
	/**
	 * Filled from the database by NotifyGetAll just before the merge, then matched against the new
	 * notices by id.
	 */
	private List<QCNotify>  _oldQcNotifies = new ArrayList<QCNotify>();
	/**
	 * Text of the CONTENT element most recently read, so the holiday branch can split it.
	 */
	private String content;

	
	public WQGetNotify(QCHttpMsg hmsg,Context context, Handler handler)
	{
		_context=context;
		_hmsg = hmsg;
		_handler = handler;
		// The request has only the header and end parts and no body fields.
		StringBuilder sb = MakeXml.FillHeader("qwgetnotify");
		MakeXml.FillEnd(sb);
		requestString=sb.toString();
		svrUrl=FDocument.Instance().getUserSet().getPosSvrUrl();
		_qcNotifies=new ArrayList<QCNotify>();
	}

	public void run()
	{
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
		
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		if (tempMsg.getSuccess())
		{
			AsyData(tempMsg);
			// AsyData can set success to false on a parse error or a server error, so the flag is
			// read again here.
			if (!tempMsg.getSuccess())
			{
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", tempMsg.getError());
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
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}


	/**
	 * Parses the reply. A RESULT of "0" means success, and each NOTIFY element becomes a notice;
	 * any other RESULT copies the ERROR text into hmsg. Parse exceptions and runtime exceptions,
	 * such as a null pointer from a missing element, are caught below and become a failure on hmsg
	 * rather than propagating to run.
	 */
	private void AsyData(QCHttpMsg hmsg)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(hmsg.getRespString());
			InputSource source = new InputSource(sr);
			Document doc = builder.parse(source);
			Element root = doc.getDocumentElement();
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0);

			// RESULT is read from anywhere under the root before body is checked. If RESULT is
			// missing, a NullPointerException lands in the RuntimeException catch.
			String result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();

			if (result.equals("0"))
			{
				if (body != null)
				{
					NodeList mNodeList = body.getElementsByTagName("NOTIFY");
					for (int i = 0; i < mNodeList.getLength(); i++)
					{
						Element element = (Element) mNodeList.item(i);
						QCNotify  qcNotify =new  QCNotify();
						String kind=element.getAttribute("kind");
						qcNotify.setId(element.getAttribute("id"));
						qcNotify.setKind(kind);						
						qcNotify.setNtime(element.getAttribute("ntime"));
						qcNotify.setTitle(element.getAttribute("title"));
						qcNotify.setEtime(element.getAttribute("etime"));

						// An empty CONTENT element has no child node, so the notice gets ""
						// instead.
						if (element.getElementsByTagName("CONTENT").item(0).getFirstChild()!=null)
						{
							content = element.getElementsByTagName("CONTENT").item(0).getFirstChild().getNodeValue();
							qcNotify.setContent(element.getElementsByTagName("CONTENT").item(0).getFirstChild().getNodeValue() );
						}
						else 
						{
							content = "";
							qcNotify.setContent("");
						}
						// URL children are joined with ";", so URL elements a and b give "a;b".
						// Other children, such as whitespace text nodes, fail the name check and
						// are skipped.
						NodeList childNodes = ((Element) element.getElementsByTagName("ATTACH").item(0)).getChildNodes();
						StringBuilder urls = new StringBuilder();
						for (int j = 0; j < childNodes.getLength(); j++)
						{
							if ("URL".equals(childNodes.item(j).getNodeName()))
							{
								if (urls.length() == 0)
								{
									String url = childNodes.item(j).getFirstChild().getNodeValue();
									urls.append(url);
								} 
								else
								{
									String url = childNodes.item(j).getFirstChild().getNodeValue();
									urls.append(";" + url);
								}

							}
						}
						qcNotify.setUrls(urls.toString());
					
						
						if(kind.equals("holiday"))
						{
							// Holiday content must split into at least three ";" parts, with
							// fixed-length prefixes of 6, 4 and 8 characters dropped. Fewer parts
							// or shorter parts throw, and the catch below fails the whole parse.
							String[] contentParts = content.split(";");
							//调休开始时间
							String start = contentParts[0];
							String startTime = start.substring(6, start.length());
							qcNotify.setStartTime(startTime);
							//调休结束时间
							String end = contentParts[1];
							String endTime = end.substring(4, end.length());
							qcNotify.setEndTime(endTime);
							// 调休说明
							String comment1 = contentParts[2];
							String comment = comment1.substring(8, comment1.length());
							qcNotify.setComment(comment);
							
						}

						_qcNotifies.add(qcNotify);
					}
					// Merge step. If the server sent no notices, neither branch below runs, and
					// the database and FDocument are left unchanged.
					DBHelper dbh = new DBHelper(_context);
					//查询本地已有的公告消息
					dbh.NotifyGetAll(_oldQcNotifies);
					List<QCNotify>  finalQcNotifies=new ArrayList<QCNotify>();
					
					//本地没有通知消息，则直接存入数据库			
					if (_oldQcNotifies.size()==0&&_qcNotifies.size()!=0)
					{
						// The new list is also published to FDocument before it is stored.
						FDocument.Instance().setQcNotifies(_qcNotifies);
						dbh.NotifyAdd(_qcNotifies);
					}
					
					else if ((_oldQcNotifies.size()==0&&_qcNotifies.size()!=0)||(_oldQcNotifies.size()!=0&&_qcNotifies.size()!=0))
					{
						// Every new notice is compared with every stored one. A matching id is
						// overwritten through NotifyEdit. Notices with no match are gathered and
						// inserted together in one NotifyAdd call.
						for (int i = 0; i < _qcNotifies.size(); i++)
						{
							boolean isExist=false;
							for (int j = 0; j < _oldQcNotifies.size(); j++)
							{	
								/*本地数据库有该notify  直接覆盖该数据库中的Notify*/
								if(_oldQcNotifies.get(j).getId().equals(_qcNotifies.get(i).getId())){
									dbh.NotifyEdit(_qcNotifies.get(i));
									isExist=true;
								}
								
							}
							/*本地数据库中没有该notify  那么直接插入*/
							if(!isExist ){
							finalQcNotifies.add(_qcNotifies.get(i));
							}
						}
						if(finalQcNotifies.size()!=0){
							dbh.NotifyAdd(finalQcNotifies);
						}
						// FDocument receives the full server list, not a merge with the stored
						// notices.
						FDocument.Instance().setQcNotifies(_qcNotifies);
					}
					
					
					// Called once after the merge, whichever branch ran.
					dbh.CleanUp();
				}

			} 

			else 
			{
				// A non-zero RESULT. The server's ERROR text becomes the message run sends with
				// what 1.
				hmsg.setSuccess(false);
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());

			}

		}

		catch (ParserConfigurationException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (IOException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (SAXException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (RuntimeException ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		}
	}
}
