/*
 * Sends a reply to one task as a WQTaskResp message on a background thread. The constructor builds
 * the request once from the task id and the HTML-encoded reply text. run sends it a single time
 * and AsyData parses the answer. Errors are copied into the caller's QCHttpMsg, and the handler
 * always gets what 1 with that error.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCSendTaskResp extends Thread {
	private QCHttpMsg _hmsg;
	private Handler _handler;
	private String requestString;
	private String svrUrl;
	private String id;
	private String respContent;

	/**
	 * The id goes into the XML as given, while the reply text is escaped by xmlText.
	 */
	public QCSendTaskResp(QCHttpMsg hmsg, Handler handler, String id, String respContent) {
		_hmsg = hmsg;
		_handler = handler;
		this.id = id;
		this.respContent = respContent;
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		StringBuilder sb = MakeXml.FillHeader("WQTaskResp");
		sb.append("<ID>" + id + "</ID>");
		sb.append("<RESPCONTENT>" + xmlText(respContent) + "</RESPCONTENT>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
	}

	@Override
	public void run() {
		try {
			// Sends the request once, then always reports what 1 with the error of a failed send or
			// parse, the ERROR of a refusal, or "下载完成" when the response has no TASK elements.
			while (true) {
				QCHttpMsg tempMsg = new QCHttpMsg();
				tempMsg.setReqString(requestString);
				QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

				if (tempMsg.getSuccess()) {
					AsyData(tempMsg);
					if (!tempMsg.getSuccess()) {
						// Errors go into the caller's message, so the caller sees why the thread
						// reported.
						_hmsg.setError(tempMsg.getError());
						break;
					}
					break;
				} else { // 发送失败
					Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
					_hmsg.setError(tempMsg.getError());
					break;
				}
			}

			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		} catch (Exception e) {
			_hmsg.setSuccess(false);
			_hmsg.setError(e.getMessage());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * 解析任务分配消息内容
	 * 
	 * @param hmsg
	 */
	private void AsyData(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader sr = new StringReader(hmsg.getRespString());
			InputSource is = new InputSource(sr);
			Document doc = db.parse(is);
			Element body = (Element) doc.getDocumentElement()
					.getElementsByTagName("MSGBODY").item(0);
			// A missing MSGBODY makes body null; the exception here ends up in the "其它错误！" catch.
			NodeList nList = body.getElementsByTagName("TASK");
			//服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
			QCHTTPClient.AnalyzedResponse(hmsg);
			if (!hmsg.getSuccess()) return;
			// An empty TASK list or a parse error marks the message that was passed in as failed.
			if (nList.getLength() == 0) {
				hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				return;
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
		} catch (Exception ex) {
			hmsg.setSuccess(false);
			hmsg.setError("其它错误！" + ex.getMessage());
		}
	}

	/**
	 * Escapes characters such as < and &, so "a<b" becomes "a&lt;b". A null value stays null and
	 * is concatenated as the text "null".
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
