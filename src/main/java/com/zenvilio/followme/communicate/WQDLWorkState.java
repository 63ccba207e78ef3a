/*
 * Downloads the list of work states on a background thread, keeps it in FDocument and replaces the
 * stored SQLite copy with it. The constructor builds a request with no body and reads the server
 * URL. run sends it, calls AsyData to parse and store the reply, and then tells the Handler what 0
 * for success or what 1 with an "error" string. AsyData signals failure only through the message's
 * success flag and error text.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyWorkState;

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

public class WQDLWorkState extends Thread {
	/**
	 * Stored only; run builds and reads its own QCHttpMsg.
	 */
	@SuppressWarnings("unused")
	private QCHttpMsg      _hmsg;
	private Handler        _handler;
	private Context        _context;
	private String         requestString;
	private String         svrUrl;
	private List<FyWorkState>    _fyWorkStates;
	
	public WQDLWorkState(QCHttpMsg hmsg, Context context, Handler handler)
	{
		_hmsg = hmsg;
		_handler = handler;
		_context = context;

		//填最外层
		StringBuilder sb= MakeXml.FillHeader("wqdlworkstate");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();

		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyWorkStates = new ArrayList<FyWorkState>();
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
			// When the DOCTYPE feature above was accepted, a reply that declares a DOCTYPE fails
			// here with SAXException and is reported as a parse failure.
			doc = builder.parse(source);
			xmlele = doc.getDocumentElement();
			xmlelebody = (Element) xmlele.getElementsByTagName("MSGBODY")
					.item(0);

			Node rtNode = xmlele.getElementsByTagName("RESULT").item(
					0);
			// A reply with no RESULT element, or an empty one, throws NullPointerException here,
			// which the last catch below reports as a failure.
			String rt = rtNode.getFirstChild().getNodeValue();
			if (rt.equals("0")) {
				if (xmlelebody != null) {
					// Only a zero RESULT with a MSGBODY reaches this point; a zero RESULT without
					// MSGBODY stores nothing and still reports success.
					NodeList mNodeList = xmlelebody.getElementsByTagName("WORKSTATE");

					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);

						FyWorkState fyWorkState=new FyWorkState();
						fyWorkState.setId(element.getAttribute("id"));
						fyWorkState.setComment(element.getAttribute("comment"));
						// The sort value is read from the attribute "scort" here, while
						// WQDLVisitItem reads "csort".
						fyWorkState.setScort(element.getAttribute("scort"));
						
						_fyWorkStates.add(fyWorkState);
					}

					// The in-memory list is set before the database write, and an empty WORKSTATE
					// list still replaces both copies.
					FDocument.Instance().setFyWorkStates(_fyWorkStates);
					//_fyWorkStates 写入数据SQLite
					DBHelper dbh = new DBHelper(_context);
					SaveWorkState(dbh);
					dbh.CleanUp();
				}
			}
			else
			{
				hmsg.setSuccess(false);
				// A non-zero RESULT takes its error text from the first ERROR element; if that
				// element or its text is missing, the NullPointerException is caught below and
				// reported as a parse failure.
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
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		}
		
	}
	
	private void SaveWorkState(DBHelper dbh) {
		// WorkStateDel runs before WorkStateAdd, so the reply's list is written only after the old
		// rows are cleared.
		dbh.WorkStateDel();
		dbh.WorkStateAdd(_fyWorkStates);
	}
}
