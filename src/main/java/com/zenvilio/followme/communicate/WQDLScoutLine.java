/*
 * Background thread that downloads the patrol routes and their checkpoints. The constructor builds
 * a "wqdlscoutline" request tagged with a random SEQUENCE, and run sends it and passes the reply
 * to AsyData. AsyData turns each LINE element into a KYScoutLine and its P descendants into
 * KYScoutPoint records linked by the line id. It then publishes both lists to FDocument and
 * replaces the database tables through SaveScout. The handler gets what 0 on success, or what 1
 * with an "error" string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.KYScoutLine;
import com.zenvilio.followme.data.KYScoutPoint;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 
 * 获取路线信息
 * 
 */
public class WQDLScoutLine extends Thread implements Runnable {
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private Context _context;

	private String requestString;
	private String svrUrl;

	/**
	 * These lists are filled by AsyData, and the same list objects are then handed to FDocument
	 * and written by SaveScout.
	 */
	private List<KYScoutLine> kyScoutLines;
	private List<KYScoutPoint> kyScoutPoints;

	public WQDLScoutLine(QCHttpMsg hmsg, Context context, Handler handler) {

		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		StringBuilder sb = MakeXml.FillHeader("wqdlscoutline");
		// Each request instance carries a new random UUID as its sequence value.
		sb.append("<SEQUENCE>"+UUID.randomUUID().toString()+"</SEQUENCE>");
		MakeXml.FillEnd(sb);
		this.requestString = sb.toString();
		this.svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		kyScoutLines = new ArrayList<KYScoutLine>();
		kyScoutPoints = new ArrayList<KYScoutPoint>();
	}

	@Override
	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);

		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

		if (tempMsg.getSuccess()) {
			this.AsyData(tempMsg);
			if (!tempMsg.getSuccess()) {
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", tempMsg.getError());
				_handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 0;
				_handler.sendMessage(msg);
			}
		} else 
		{
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}

	}

	private void AsyData(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止DOCTYPE声明，解析器不支持时忽略
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(hmsg.getRespString());
			InputSource source = new InputSource(sr);
			Document doc = builder.parse(source);

			Element root = doc.getDocumentElement();
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(
					0);

			String result = root.getElementsByTagName("RESULT").item(0)
					.getFirstChild().getNodeValue();
			// Success is not set here; the flag keeps the true value from the transport check in
			// run.
			if (result.equals("0")) {
				
				// Without MSGBODY nothing is stored and success stays true, so the handler gets
				// what 0 while FDocument and the database keep their previous routes.
				if (body != null) {
					NodeList mNodeList = body.getElementsByTagName("LINE");
					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						KYScoutLine kyScoutLine = new KYScoutLine();
						String id = element.getAttribute("id");
						// The line's id is copied into every point below it, linking each point to
						// its line.
						kyScoutLine.setLindId(id);
						kyScoutLine.setName(element.getAttribute("name"));
						kyScoutLines.add(kyScoutLine);

						NodeList childNodes = element
								.getElementsByTagName("P");
						for (int j = 0; j < childNodes.getLength(); j++) {
							Element element1 = (Element) childNodes.item(j);
							KYScoutPoint kyScoutPoint = new KYScoutPoint();
							kyScoutPoint.setPointId(element1.getAttribute("id"));
							kyScoutPoint.setLineId(id);
							kyScoutPoint.setName(element1.getAttribute("name"));
							kyScoutPoint.setAppNo(element1.getAttribute("appno"));
							// The x, y and d attributes must be integers; a missing or non-numeric
							// value throws NumberFormatException, reported as a failure below.
							kyScoutPoint.setLongitude(Integer.parseInt(
									element1.getAttribute("x")));
							kyScoutPoint.setLatitude(Integer.parseInt(
									element1.getAttribute("y")));
							kyScoutPoint.setDistance(Integer.parseInt(
									element1.getAttribute("d")));
							// The scout count of every downloaded point starts at 0.
							kyScoutPoint.setScoutCount(0);
							kyScoutPoints.add(kyScoutPoint);
						}
					}
					
					// Publishing happens only after the whole loop finishes, so a parse error
					// part-way through leaves FDocument and the database unchanged.
					FDocument.Instance().setKyScoutLines(kyScoutLines);
					FDocument.Instance().setKyScoutPoints(kyScoutPoints);
					DBHelper dbh = new DBHelper(this._context);
					this.SaveScout(dbh);
					dbh.CleanUp();
				}

			} else {
				hmsg.setSuccess(false);
				hmsg.setError(root.getElementsByTagName("ERROR").item(0)
						.getFirstChild().getNodeValue());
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
		} catch (RuntimeException ex) {
			hmsg.setSuccess(false);
			hmsg.setError("解析消息异常！" + ex.getMessage());
		}

	}
	private void SaveScout	 (DBHelper dbh) {
		// Both tables are cleared before inserting, so afterwards the database holds only this
		// download.
		dbh.KYScoutLineDel();
		dbh.KYScoutPointDel();
		dbh.KYScoutLineAdd(kyScoutLines);
		dbh.KYScoutPointAdd(kyScoutPoints);
	}
}
