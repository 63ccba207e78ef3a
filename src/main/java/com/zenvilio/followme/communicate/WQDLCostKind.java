/*
 * Fetches the list of travel cost kinds from the server on a background thread and reports the
 * outcome to a Handler. The constructor builds a fixed request and reads the server address. run
 * sends the request, and AsyData parses the XML reply into FyTravelCostKind objects, publishes the
 * list on the FDocument singleton and replaces the database copy through SaveTravelCostKind.
 * Success or failure travels back through the QCHttpMsg flags, which run turns into a message with
 * what 0, or what 1 plus an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyTravelCostKind;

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

public class WQDLCostKind extends Thread {
	private String svrUrl;
	private String requestString;
	
	private Context _context;
	private QCHttpMsg _hmsg;
	private Handler _handler;
	/**
	 * Filled only by AsyData, then handed to FDocument and to SaveTravelCostKind.
	 */
	private List<FyTravelCostKind> _fyTravelCostKinds;
	
	public WQDLCostKind(QCHttpMsg hmsg, Context context, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		
		// Nothing sits between the header built from "wqdlcostkind" and the end, so the request
		// text is fixed once the object is constructed.
		StringBuilder sb = MakeXml.FillHeader("wqdlcostkind");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		
		// The server address is read once here, so a later change to the user settings does not
		// affect a thread that is already built.
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyTravelCostKinds = new ArrayList<FyTravelCostKind>();
	}

	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		// Parsing runs only after a successful send, but AsyData can still clear the success flag,
		// so the flag is checked again before replying.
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
			// A failed send reports whatever error text the message holds after the send.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Parses the reply held in hmsg and records any failure in hmsg instead of throwing, so run
	 * only has to read its flags.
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
			// item(0) returns null when the reply has no MSGBODY, and that case is handled below
			// without throwing.
			Element body = (Element)root.getElementsByTagName("MSGBODY").item(0);
			// A missing RESULT element or an empty RESULT text throws a NullPointerException here,
			// which the last catch block below reports as a failure.
			if (root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue().equals("0")) {
				// If RESULT is "0" but MSGBODY is absent, nothing is stored and hmsg keeps its
				// success flag, so run still sends what 0.
				if (body != null){
					NodeList mNodeList = body.getElementsByTagName("CKIND");

					for (int i=0; i<mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						FyTravelCostKind fyTravelCostKind = new FyTravelCostKind();
						
						// DOM getAttribute returns an empty string for a missing attribute, so
						// absent fields become empty strings, not null.
						fyTravelCostKind.setId(element.getAttribute("id"));
						fyTravelCostKind.setComment(element.getAttribute("comment"));
						fyTravelCostKind.setScort(element.getAttribute("scort"));
						
						_fyTravelCostKinds.add(fyTravelCostKind);
					}
					
					FDocument.Instance().setFyTravelCostKinds(_fyTravelCostKinds);
					
					// A new DBHelper is built from the stored context for each save, and CleanUp
					// is called once the rows are written.
					DBHelper dbh = new DBHelper(_context);
					SaveTravelCostKind(dbh);
					dbh.CleanUp();
				}
			} else {
				hmsg.setSuccess(false);
				// An ERROR element that is missing or empty throws here; the last catch block below
				// reports the failure.
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
			}
		} catch (ParserConfigurationException ex) {
			// Every catch sets the same fixed prefix followed by the exception message, so the
			// handler cannot tell the failure kinds apart except by that message.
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
	 * The stored cost kinds are deleted before the parsed ones are added, so the stored rows are
	 * replaced by this reply's list rather than merged with it.
	 */
	private void SaveTravelCostKind(DBHelper dbh) {
		dbh.TravelCostKindDel();
		dbh.TravelCostKindAdd(_fyTravelCostKinds);
	}
}
