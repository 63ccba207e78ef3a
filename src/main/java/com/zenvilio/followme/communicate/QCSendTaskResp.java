package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
	 * The request is built in the constructor while id and respContent are still unset, so they
	 * are written as "null"; svrUrl, _hmsg and _handler are never assigned here.
	 */
	public QCSendTaskResp() {
		StringBuilder sb = MakeXml.FillHeader("WQTaskResp");
		sb.append("<ID>" + id + "</ID>");
		sb.append("<RESPCONTENT>" + respContent + "</RESPCONTENT>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
	}

	@Override
	public void run() {
		try {
			// Repeats the same request until the server returns a response with no TASK elements
			// (marked "下载完成") or a send fails, then always reports what 1.
			while (true) {
				QCHttpMsg tempMsg = new QCHttpMsg();
				tempMsg.setReqString(requestString);
				QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

				if (tempMsg.getSuccess()) {
					AsyData(tempMsg);
					if (!tempMsg.getSuccess()) {
						_hmsg.setError(tempMsg.getError());
						break;
					}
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
			Element shuju = (Element) doc.getDocumentElement()
					.getElementsByTagName("MSGBODY").item(0);
			// An empty TASK list ends the loop in run; parse errors are written to _hmsg, not to
			// the message that was passed in.
			NodeList nList = shuju.getElementsByTagName("TASK");
			if (nList.getLength() == 0) {
				hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				return;
			}
		} catch (IOException e) {
			_hmsg.setSuccess(false);
			_hmsg.setError("IO错误！" + e.getMessage());
		} catch (SAXException e) {
			_hmsg.setSuccess(false);
			_hmsg.setError("解析XML文档错误！" + e.getMessage());
		} catch (ParserConfigurationException e) {
			_hmsg.setSuccess(false);
			_hmsg.setError("解析XML文档错误！" + e.getMessage());
		} catch (Exception ex) {
			_hmsg.setSuccess(false);
			_hmsg.setError("其它错误！" + ex.getMessage());
		}
	}
}
