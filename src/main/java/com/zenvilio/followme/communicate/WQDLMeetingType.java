/*
 * Downloads the meeting types from the server on a worker thread and signals the result to a
 * Handler. The constructor prepares a parameterless request and reads the server address. run
 * posts the request, and AsyData reads the XML reply into FyMeetingType objects, which go both
 * onto the FDocument singleton and into the database through SaveMeetingType. Failures are
 * recorded in the QCHttpMsg rather than thrown, and run turns its success flag into a message with
 * what 0, or what 1 with an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMeetingType;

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

public class WQDLMeetingType extends Thread {
	private String svrUrl;
	private String requestString;
	
	private Context _context;
	private QCHttpMsg _hmsg;
	private Handler _handler;
	/**
	 * Built empty per instance and filled only by AsyData from the MKIND elements.
	 */
	private List<FyMeetingType> _fyMeetingTypes;
	
	public WQDLMeetingType(QCHttpMsg hmsg, Context context, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		
		// The request is only the header made from "wqdlmeetingkind" plus its end, with no body
		// content.
		StringBuilder sb = MakeXml.FillHeader("wqdlmeetingkind");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		
		// Read at construction, so this thread keeps the address that was set when it was created.
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyMeetingTypes = new ArrayList<FyMeetingType>();
	}

	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		// Two checks are needed: one for the send, and one after AsyData, which can mark an
		// otherwise successful exchange as failed.
		if (tempMsg.getSuccess()) {
			AsyData(tempMsg);
			if (!tempMsg.getSuccess()) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", tempMsg.getError());
				_handler.sendMessage(msg);
			}
			else {
				Message msg = new Message();
				msg.what = 0;
				_handler.sendMessage(msg);
			}
		}
		else {
			// The send failed, so the parser never runs and the message's own error text is
			// forwarded.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Turns the reply string in hmsg into meeting types; any parse or structure error ends in
	 * hmsg.setSuccess(false) with an error text rather than an exception.
	 */
	private void AsyData(QCHttpMsg hmsg) {
		try{	
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();		
			try {
				// refuse DOCTYPE so no external entities are loaded
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
				// parser does not support this feature
			}
			DocumentBuilder builder=factory.newDocumentBuilder();	
			StringReader sr=new StringReader(hmsg.getRespString());
			InputSource  source=new InputSource(sr);
			
			Document doc = builder.parse(source);
			
			Element root = doc.getDocumentElement();
			Element body = (Element)root.getElementsByTagName("MSGBODY").item(0);
			// RESULT must exist and have text; otherwise the NullPointerException is caught below
			// and reported as a failure.
			if (root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue().equals("0")) {
				// A reply whose RESULT is "0" but that has no MSGBODY changes nothing and is still
				// reported to the handler as success.
				if (body != null){
					// getElementsByTagName searches every descendant of MSGBODY, so MKIND elements
					// nested at any depth are collected, in document order.
					NodeList mNodeList = body.getElementsByTagName("MKIND");

					for (int i=0; i<mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						FyMeetingType fyMeetingType = new FyMeetingType();
						
						// Attributes that are missing come back from getAttribute as empty
						// strings.
						fyMeetingType.setId(element.getAttribute("id"));
						fyMeetingType.setComment(element.getAttribute("comment"));
						fyMeetingType.setScort(element.getAttribute("scort"));
						
						_fyMeetingTypes.add(fyMeetingType);
					}
					
					FDocument.Instance().setFyMeetingTypes(_fyMeetingTypes);
					
					// The database is written only after the whole list is parsed, so a parse
					// failure part way through leaves the stored rows untouched.
					DBHelper dbh = new DBHelper(_context);
					SaveMeetingType(dbh);
					dbh.CleanUp();
				}
			} else {
				hmsg.setSuccess(false);
				// Needs a non-empty ERROR element, or this line throws and the catch below reports it.
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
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

	/**
	 * Delete comes before add, so the stored meeting types become exactly this reply's list.
	 */
	private void SaveMeetingType(DBHelper dbh) {
		dbh.MeetingTypeDel();
		dbh.MeetingTypeAdd(_fyMeetingTypes);
	}
}
