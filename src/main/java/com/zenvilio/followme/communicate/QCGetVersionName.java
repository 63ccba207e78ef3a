/*
 * Asks the position server for its version on a background thread. The constructor builds a
 * WQQueryVer request with an empty PASSWORD and reads the server URL. run sends the request, and
 * AsyData stores VERSION in FDocument when RESULT is "0". The handler then gets what 0 on success,
 * or what 1 with an "error" string when sending or parsing fails.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCGetVersionName extends Thread {
	private Handler _handler;
	private QCHttpMsg _hmsg;
	private String svrUrl;
	private String requestString;


	/**
	 * The request text and URL are fixed here, so later settings changes do not affect this
	 * thread.
	 */
	public QCGetVersionName(QCHttpMsg hmsg, Handler handler) {
		_hmsg = hmsg;
		_handler = handler;
		
		StringBuilder sb = MakeXml.FillHeader("WQQueryVer");
		sb.append("<PASSWORD>" + "" + "</PASSWORD>");
		MakeXml.FillEnd(sb);	
		requestString = sb.toString();
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
	}

	@Override
	public void run() {
		// Uses a fresh message each time; the QCHttpMsg passed to the constructor is not used by
		// run.
		QCHttpMsg tempMsg = new QCHttpMsg();		
		tempMsg.setReqString(requestString);
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		// A failed send and a failed parse both post what 1 with the error in the bundle.
		if (tempMsg.getSuccess()) {
			AsyData(tempMsg);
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
		} else { // 发送失败
			Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}

	/**
	 * Static, so it can parse any version reply; the outcome goes only into qMsg's success flag
	 * and error.
	 */
	public static void AsyData(QCHttpMsg qMsg) {
	
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			StringReader sr = new StringReader(qMsg.getRespString());
			InputSource source = new InputSource(sr);
			Document doc = db.parse(source);
			Element root = doc.getDocumentElement();
			
			Element msgBody = (Element) root.getElementsByTagName("MSGBODY").item(0);
			
			// RESULT is looked up anywhere under the root, not only inside MSGBODY.
			String msgContent = root.getElementsByTagName("RESULT").item(0)
					.getFirstChild().getNodeValue();

			if (msgContent.equals("0")) {
				qMsg.setSuccess(true);
				// The version is stored only when the result is "0" and VERSION has text. If the
				// VERSION element is missing, item(0) is null and this throws; the last catch
				// reports that as a failure.
				if(msgBody != null && msgBody.getElementsByTagName("VERSION").item(0).getFirstChild() != null){
					String version = msgBody.getElementsByTagName("VERSION").item(0).getFirstChild().getNodeValue();
					FDocument.Instance().set_version(version);
				}
			} else {
				qMsg.setSuccess(false);
				// On a refusal the ERROR text becomes the error; if ERROR is missing, the
				// exception replaces it with the "解析消息异常！" message.
				msgContent = root.getElementsByTagName("ERROR").item(0)
						.getFirstChild().getNodeValue();
				qMsg.setError(msgContent);
			}

		} catch (ParserConfigurationException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());

		} catch (IOException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());

		} catch (SAXException ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		} catch (Exception ex) {
			qMsg.setSuccess(false);
			qMsg.setError("解析消息异常！" + ex.getMessage());
		}

	}
}
