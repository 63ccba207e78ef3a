/*
 * Loads the province list from the server in its own thread and notifies a Handler when done. The
 * constructor fixes the request and the server address. run sends the request, and AsyData parses
 * PROVINCE elements into FyProvince objects, sets them on FDocument and rewrites the stored
 * provinces through SaveProvince. The QCHttpMsg success flag and error text carry the outcome from
 * AsyData back to run, which sends what 0 on success or what 1 with an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyProvince;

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

public class WQDLProvince extends Thread {
	private String svrUrl;
	private String requestString;
	
	private Context _context;
	private QCHttpMsg _hmsg;
	private Handler _handler;
	/**
	 * Receives one FyProvince per PROVINCE element; only AsyData adds to it.
	 */
	private List<FyProvince> _fyProvinces;
	
	public WQDLProvince(QCHttpMsg hmsg, Context context, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		
		// The request carries no parameters beyond the "wqdlprovince" header and its closing part.
		StringBuilder sb = MakeXml.FillHeader("wqdlprovince");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyProvinces = new ArrayList<FyProvince>();
	}

	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		// A success after the send means only that a reply arrived; AsyData decides whether its
		// content counts as success.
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
			// The transport error is passed on unchanged, since there is no reply to parse.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Parses hmsg's reply; unlike the other lists, a province takes its id from the "code"
	 * attribute and its name from "comment".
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
			// item(0) gives null when no MSGBODY exists, which the check below treats as nothing
			// to store rather than as an error.
			Element body = (Element)root.getElementsByTagName("MSGBODY").item(0);
			// A missing or empty RESULT throws a NullPointerException, reported as a failure below.
			if (root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue().equals("0")) {
				// RESULT "0" with no MSGBODY leaves both FDocument and the database unchanged
				// while run still reports success.
				if (body != null){
					NodeList mNodeList = body.getElementsByTagName("PROVINCE");

					for (int i=0; i<mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						FyProvince fyProvince = new FyProvince();
						
						// A missing attribute gives an empty string here, so an element without
						// "code" yields a province with an empty id.
						fyProvince.setId(element.getAttribute("code"));
						fyProvince.setName(element.getAttribute("comment"));
						
						_fyProvinces.add(fyProvince);
					}
					
					// The in-memory list is published before the database write, and both receive
					// the same list.
					FDocument.Instance().setFyProvinces(_fyProvinces);
					
					DBHelper dbh = new DBHelper(_context);
					SaveProvince(dbh);
					dbh.CleanUp();
				}
			} else {
				// Any RESULT other than "0" is a server-side failure, and its text comes from the
				// first ERROR element.
				hmsg.setSuccess(false);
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
	 * Clears the stored provinces first, so the rows are replaced by this reply's list and not
	 * appended to.
	 */
	private void SaveProvince(DBHelper dbh) {
		dbh.ProvinceDel();
		dbh.ProvinceAdd(_fyProvinces);
	}
}
