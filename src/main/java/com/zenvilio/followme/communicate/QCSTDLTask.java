/*
 * Downloads tasks from the position server on a background thread. It posts the same "readtask"
 * request over and over, and adds each response's TASK elements to an in-memory list. The loop
 * ends when a send fails, when the server rejects the reply, or when a reply holds no TASK
 * elements; each case clears a per-round success flag. After the loop, any collected tasks are
 * written to the database in one pass. The handler then gets what=1 with the error text from the
 * caller's QCHttpMsg, so a normal end also shows up as an error string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBTask;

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

public class QCSTDLTask extends Thread implements Runnable {
	private Context _context;
	private Handler _handler; // 消息传递用
	private QCHttpMsg _hmsg;
	private String _requestString;
	private String _svrUrl; // 服务器url
	/**
	 * Collects tasks across every round of the loop; SaveTask writes it out once, after the loop
	 * ends.
	 */
	private List<TBTask> _taskList;
	
	public QCSTDLTask(QCHttpMsg hmsg, Context context, Handler handler) {
		_hmsg = hmsg;
		_context = context;
		_handler = handler;
		
		// 创建请求字符串
		StringBuilder sbbuf = MakeXml.FillHeader("readtask");
		// The SEQUENCE value is made once per instance, so every round of the download loop sends
		// an identical request string.
		sbbuf.append("<SEQUENCE>" + UUID.randomUUID().toString() + "</SEQUENCE>");
		MakeXml.FillEnd(sbbuf);
		_requestString = sbbuf.toString();		
		// The server URL is read once here, so a settings change after construction does not reach
		// a running thread.
		_svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		
		_taskList = new ArrayList<TBTask>();
	}

	public void run() {
		try {
			while (true) {
				// A fresh message per round keeps one round's success and error state out of the
				// next; only the final error is copied to the caller's _hmsg.
				QCHttpMsg tempMsg = new QCHttpMsg();
				tempMsg.setReqString(_requestString);
				QCHTTPClient.SendDataToServer(_svrUrl, tempMsg);
				if (!tempMsg.getSuccess()) {
					Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());

					_hmsg.setError(tempMsg.getError());
					break;
				}
				
				// AsyData ends the loop by clearing success; e.g. a reply with zero TASK elements
				// sets the error "下载完成", which is copied to _hmsg and sent to the handler.
				AsyData(tempMsg);
				if (!tempMsg.getSuccess()) {
					_hmsg.setError(tempMsg.getError());
					break;
				}
			}
			
			// Saving waits until the loop ends, so tasks from earlier rounds are still stored when
			// a later round fails.
			if (_taskList.size() > 0){
				SaveTask();
			}
			
			Message msg = new Message();
			msg.what = 1;
			// The receiver reads the outcome from the "error" key of the message data.
			msg.getData().putString("error", _hmsg.getError());
			_handler.sendMessage(msg);
		} catch (Exception ex) {
			Log.d("FOLLOWME", "SendThread:Exception->" + ex.getMessage());
		}
	}

	private void AsyData(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			StringReader stringReader = new StringReader(hmsg.getRespString());
			InputSource inputSource = new InputSource(stringReader);

			Document doc = builder.parse(inputSource);
			Element root = doc.getDocumentElement();
			Element bodyNode = (Element) root.getElementsByTagName("MSGBODY")
					.item(0);
			// TASK nodes are collected before the reply status is checked; a reply without MSGBODY
			// makes bodyNode null, and the resulting exception lands in the generic catch below.
			NodeList taskNodeList = bodyNode.getElementsByTagName("TASK");
			
			//服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
			QCHTTPClient.AnalyzedResponse(hmsg);
			if (!hmsg.getSuccess()) return;
			// A reply with no TASK elements is the normal end of the download, marked as a failure
			// so the run loop breaks.
			if (taskNodeList.getLength() == 0){
				hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				
				return;
			}

			for (int i = 0; i<taskNodeList.getLength(); i++){
				Element taskElement = (Element)taskNodeList.item(i);
				
				TBTask task = new TBTask();
				
				// DOM getAttribute returns an empty string for a missing attribute, so absent
				// fields are stored as empty text rather than null.
				task.setTaskTime(taskElement.getAttribute("tasktime"));
				task.setSubject(taskElement.getAttribute("subject"));
				task.setContent(taskElement.getAttribute("taskcontent"));
				
				_taskList.add(task);
			}
			
		} catch (java.io.IOException e) {
			hmsg.setSuccess(false);
			hmsg.setError("IO错误！" + e.getMessage());
		} catch (org.xml.sax.SAXException e) {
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
	 * Uses one DBHelper for every insert and calls CleanUp after the last one.
	 */
	private void SaveTask() {
		DBHelper dbh = new DBHelper(_context);
		
		for (TBTask task : _taskList){
			dbh.TaskAdd(task.getTaskTime(), task.getSubject(), task.getContent());
		}
		
		dbh.CleanUp();
	}
}
