/*
 * Requests the milestones inside a rectangle from the position server and stores them on
 * FDocument. The constructor encodes the rectangle's lower-left and upper-right corners into an
 * rwgetdflagb request. run sends it, AsyData turns each returned P element into a TRMileStone, and
 * the handler gets what 0 on success or what 1 with an "error" text.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TRMileStone;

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

/**
 * 获取指定范围内的里程桩
 */
public class QCTRGetDFlagB extends Thread implements Runnable {

	private Handler _handler;
	private QCHttpMsg _hmsg;
	private Context _context;
	private String _svrUrl;
	private String _requestString;
	private String _leftDownLongitude;
	private String _leftDownLatitude;
	private String _rightUpLongitude;
	private String _rightUpLatitude;
	private List<TRMileStone> _trList;

	/**
	 * Coordinates arrive as strings and are inserted unchanged as the x1, y1 (lower-left) and x2,
	 * y2 (upper-right) attributes of BOUND; the LEVEL element is sent empty and COORDTYPE is fixed
	 * to B.
	 */
	public QCTRGetDFlagB(QCHttpMsg hmsg, Context context,
								  String leftDownLongitude,
								  String leftDownLatitude,
								  String rightUpLongitude,
								  String rightUpLatitude,
								  Handler h) {
		_hmsg = hmsg;
		_context = context;
		_handler = h;
		_leftDownLongitude = leftDownLongitude;
		_leftDownLatitude = leftDownLatitude;
		_rightUpLongitude = rightUpLongitude;
		_rightUpLatitude = rightUpLatitude;

		StringBuilder sb = MakeXml.FillHeader("rwgetdflagb");
		sb.append("<BOUND x1='"+_leftDownLongitude+"' y1='"+_leftDownLatitude+"' x2='"+_rightUpLongitude+"' y2='"+_rightUpLatitude+"' />");
		sb.append("<LEVEL></LEVEL>");
		sb.append("<COORDTYPE>B</COORDTYPE>");
		MakeXml.FillEnd(sb);
		_requestString = sb.toString();
		_svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		// Created once per instance; each parse appends its milestones to this same list.
		_trList = new ArrayList<TRMileStone>();
	}

	@Override
	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(_requestString);

		// 发送HTTP请求
		QCHTTPClient.SendDataToServer(_svrUrl, tempMsg);

		if (tempMsg.getSuccess()) {
			// 解析返回的XML
			AsyData(tempMsg);

			if (!tempMsg.getSuccess()) {
				// 返回解析异常
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", tempMsg.getError());
				_handler.sendMessage(msg);
			} else {
				// 返回成功
				Message msg = new Message();
				msg.what = 0;
				_handler.sendMessage(msg);
			}
		} else {
			// 返回失败
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	private void AsyData(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
			DocumentBuilder mDBB = mDBF.newDocumentBuilder();
			StringReader mStringReader = new StringReader(hmsg.getRespString());
			InputSource mInputSource = new InputSource(mStringReader);
			Document mDoc = mDBB.parse(mInputSource);
			Element root = mDoc.getDocumentElement();
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0); 
			String mResult = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();  // 结果节点
			if (mResult.equals("0")) {
				// A body with exactly one child node, for example a single text node, counts as no
				// results: FDocument keeps its previous milestones and run still reports success.
				if (body.getChildNodes().getLength() != 1) {
					NodeList mNodeList = body.getElementsByTagName("P");
					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element mElement = (Element) mNodeList.item(i);
						TRMileStone trMileStone = new TRMileStone();
						
						// x and y must be integer strings. A missing attribute reads as "", and
						// Integer.parseInt("") throws NumberFormatException; that falls to the
						// last catch and yields an error starting with 其它错误！.
						trMileStone.setLongitude(Integer.parseInt(mElement.getAttribute("x")));
						trMileStone.setLatitude(Integer.parseInt(mElement.getAttribute("y")));
						trMileStone.setD(mElement.getAttribute("d"));
						trMileStone.setPid(mElement.getAttribute("pid"));
						trMileStone.setDirect(mElement.getAttribute("direct"));
						_trList.add(trMileStone);
					}
					// The list is stored only after every P element has been parsed, so one bad
					// milestone leaves FDocument unchanged.
					FDocument.Instance().setTrMileStones(_trList);
				}
			} else {
				hmsg.setSuccess(false);
				hmsg.setError(root.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
			}
		} catch (IOException e) {
			hmsg.setSuccess(false);
			hmsg.setError("IO错误！" + e.getMessage());
		} catch (SAXException e) {
			hmsg.setSuccess(false);
			hmsg.setError("解析XML文档错误！" + e.getMessage());
		} catch (ParserConfigurationException e) {
			hmsg.setSuccess(false);
			hmsg.setError("解析XML文档错误！" + e.getMessage());
		} catch (Exception e) {
			hmsg.setSuccess(false);
			hmsg.setError("其它错误！" + e.getMessage());
		}
	}

}
