/*
 * Requests the travel history for a number of days from the server on a background thread and
 * reports the result to a Handler. The constructor puts the day count into the request and reads
 * the server address. run sends the request, and AsyData parses each TRAVEL element into an
 * FyTravelItem and each COST element inside it into an FyMoney tagged with that travel's id. Both
 * lists are set on FDocument and then replace the stored history through SaveTravelItem. The
 * QCHttpMsg flags carry failures back to run, which sends what 0, or what 1 with an "error"
 * string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMoney;
import com.zenvilio.followme.data.FyTravelItem;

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

public class WQDLTravel extends Thread {
	
	private String svrUrl;
	private String requestString;
	
	private Context _context;
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private List<FyTravelItem> _fyTravelItems;
	/**
	 * Holds the costs of every travel in one flat list; each entry points back to its travel
	 * through the travel id set in AsyData.
	 */
	private List<FyMoney> _fyMoneys;
	private int _dayCount;
	
	public WQDLTravel(int dayCount, QCHttpMsg hmsg, Context context, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		_dayCount = dayCount;
		
		StringBuilder sb = MakeXml.FillHeader("wqdltravelcost");
		// The day count is the request's only parameter; for dayCount 7 the text
		// "<DAYCOUNT>7</DAYCOUNT>" sits between the "wqdltravelcost" header and the end.
		sb.append("<DAYCOUNT>" + _dayCount + "</DAYCOUNT>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		
		// The server address is taken once here, when the thread is constructed.
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_fyTravelItems = new ArrayList<FyTravelItem>();
		_fyMoneys = new ArrayList<FyMoney>();
	}

	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		// AsyData runs only when the send succeeded, and its own failures are caught by the second
		// check on the same flag.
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
			// The send failed, so the handler gets the error text left in the message by the send.
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Parses the history reply in hmsg into the two field lists, reporting any failure through
	 * hmsg instead of throwing.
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
			// A missing RESULT element or empty RESULT text throws a NullPointerException here,
			// which the last catch below reports as a failure.
			String result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();
			
			// A non-"0" RESULT skips parsing and reports the ERROR text instead.
			if (result.equals("0")) {
				if (body != null){
					NodeList mNodeList = body.getElementsByTagName("TRAVEL");

					for (int i=0; i<mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						FyTravelItem fyTravelItem = new FyTravelItem();
						
						// The travel id is kept in a local so every COST parsed below can be
						// linked to this travel.
						String id = element.getAttribute("id");
						fyTravelItem.setFyId(id);
						fyTravelItem.setFyStartTravelTime(element.getAttribute("start"));
						fyTravelItem.setFyStartDest(element.getAttribute("startdest"));
						fyTravelItem.setFyEndTravelTime(element.getAttribute("end"));
						fyTravelItem.setFyEndDest(element.getAttribute("enddest"));
						
						_fyTravelItems.add(fyTravelItem);
						
						// Called on the TRAVEL element, so it finds only that travel's COST
						// descendants; a travel with no costs adds an item and no FyMoney.
						NodeList childNodes = element.getElementsByTagName("COST");
						for (int j = 0; j < childNodes.getLength(); j++) {
							Element element2 = (Element) childNodes.item(j);
							FyMoney fyMoney = new FyMoney();
							
							fyMoney.setTravelId(id);
							fyMoney.setCostId(element2.getAttribute("id"));
							fyMoney.setComment(element2.getAttribute("comment"));
							// The "sum" attribute is stored as its raw string and is not converted
							// to a number here.
							fyMoney.setNum(element2.getAttribute("sum"));
							
							_fyMoneys.add(fyMoney);
						}
					}
					
					// The in-memory history is set only after every TRAVEL has been parsed, so a
					// failure part way through leaves the previous history in place.
					FDocument.Instance().setFyHistoryTravelItems(_fyTravelItems);
					FDocument.Instance().setFyHistoryMoneys(_fyMoneys);
					
					// The database is written after FDocument, from the same two lists, and
					// CleanUp follows the save.
					DBHelper dbh = new DBHelper(_context);
					SaveTravelItem(dbh);
					dbh.CleanUp();
				}
			} else {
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
	 * Both history tables are cleared before either is refilled, so no cost row is left pointing
	 * to a travel that is no longer stored.
	 */
	private void SaveTravelItem(DBHelper dbh) {
		dbh.HistoryTravelItemDeleteAll();
		dbh.HistoryTravelMoneyItemDeleteAll();
		
		dbh.HistoryTravelItemAddArray(_fyTravelItems);
		dbh.HistoryTravelMoneyItemAdd(_fyMoneys);
	}
}
