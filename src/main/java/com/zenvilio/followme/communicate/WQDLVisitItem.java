/*
 * Downloads the work items, and the results listed under each, on a background thread, and
 * replaces both the in-memory copies in FDocument and the SQLite tables with them. The constructor
 * builds a request with no body and reads the server URL. run sends it, lets AsyData parse the
 * reply and store the lists, and reports to the Handler with what 0 on success or what 1 plus an
 * "error" string. AsyData tells run of a failure only by clearing the success flag on the message.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyWorkItem;
import com.zenvilio.followme.data.FyWorkItemResult;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WQDLVisitItem extends Thread {
	/**
	 * Stored only; run builds, sends and reads its own QCHttpMsg instead.
	 */
	@SuppressWarnings("unused")
	private QCHttpMsg      _hmsg;
	private Handler        _handler;
	private Context        _context;
	private String         requestString;
	private String         svrUrl;
	private List<FyWorkItem> _fyWorkItems;
	/**
	 * Each result carries the id of the WORKITEM it was read under, which is what links the two
	 * lists.
	 */
	private List<FyWorkItemResult> _fyWorkItemResults;
	
	public WQDLVisitItem(QCHttpMsg hmsg, Context context, Handler handler)
	{
		_hmsg = hmsg;
		_handler = handler;
		_context = context;

		//填最外层
		StringBuilder sb= MakeXml.FillHeader("wqdlworkitem");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();

		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyWorkItems = new ArrayList<FyWorkItem>();
		_fyWorkItemResults= new ArrayList<FyWorkItemResult>();
	}
	
	public void run()
	{		
		QCHttpMsg tempMsg = new QCHttpMsg();
		
		tempMsg.setReqString(requestString);
		
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		if (tempMsg.getSuccess() == true)
		{		
			AsyData(tempMsg);
			
			if (tempMsg.getSuccess() == false)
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
	
	private void AsyData(QCHttpMsg hmsg) 
	{
		Document doc;
		Element  xmlele, xmlelebody;

		try {			
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			//禁止DOCTYPE，防止外部实体；解析器不支持时忽略
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(
					hmsg.getRespString());
			InputSource source = new InputSource(sr);
			doc = builder.parse(source);
			xmlele = doc.getDocumentElement();
			xmlelebody = (Element) xmlele.getElementsByTagName("MSGBODY")
					.item(0);

			// item(0) is the first RESULT in document order anywhere under the root, and WORKITEM
			// elements hold RESULT elements too, so the status RESULT has to come before MSGBODY's
			// items to be the one read.
			Node rtNode = xmlele.getElementsByTagName("RESULT").item(
					0);
			// A reply with no RESULT element throws NullPointerException here, which the last
			// catch below reports as a failure.
			String rt = rtNode.getFirstChild().getNodeValue();
			if (rt.equals("0")) {
				if (xmlelebody != null) {
					NodeList mNodeList = xmlelebody.getElementsByTagName("WORKITEM");
					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						FyWorkItem fyItem=new FyWorkItem();
						String id=element.getAttribute("id");
						fyItem.setId(id);
						fyItem.setComment(element.getAttribute("comment"));
						fyItem.setScort(element.getAttribute("csort"));
						_fyWorkItems.add(fyItem);
						
						// getElementsByTagName searches all descendants, so a RESULT nested deeper
						// inside the item is also taken as one of its results.
						NodeList childNodes = element.getElementsByTagName("RESULT");
						for (int j = 0; j < childNodes.getLength(); j++) {
							Element element2 = (Element) childNodes.item(j);
							
							FyWorkItemResult fyItemResult=new FyWorkItemResult();
							fyItemResult.setWorkItemId(id);
							fyItemResult.setId(element2.getAttribute("id"));
							fyItemResult.setKind(element2.getAttribute("kind"));
							fyItemResult.setComment( element2.getAttribute("comment") );
							fyItemResult.setScort(element2.getAttribute("csort"));
							_fyWorkItemResults.add(fyItemResult);
						}
					}
					
					// FDocument is updated before the database, so the in-memory lists already
					// hold the new data if the SQLite write throws.
					FDocument.Instance().setFyWorkItems(_fyWorkItems);
					FDocument.Instance().setFyWorkItemResults(_fyWorkItemResults);
					DBHelper dbh = new DBHelper(_context);
					SaveWorkItem(dbh);
					
					dbh.CleanUp();
				}
			}
			else
			{
				hmsg.setSuccess(false);
				hmsg.setError(xmlele.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
			}			
			
		} catch (ParserConfigurationException ex) {
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (IOException ex) {
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (SAXException ex) {
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		} catch (NullPointerException ex) {
			// Of the runtime exceptions, only NullPointerException is turned into a failure here;
			// any other one propagates out of run, and no Handler message is sent.
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		}
		
	}
	
	private void SaveWorkItem(DBHelper dbh) {
		// Both delete calls run before the adds, so a MSGBODY with no WORKITEM clears the stored
		// items and results rather than leaving the old ones.
		dbh.WorkItemDel();
		dbh.WorkItemResultDel();

		dbh.WorkItemAdd(_fyWorkItems);
		dbh.WorkItemResultAdd(_fyWorkItemResults);
	}

}
