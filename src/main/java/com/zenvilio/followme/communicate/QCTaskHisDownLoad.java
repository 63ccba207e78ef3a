/*
 * Downloads task history in batches by posting a WQDLHisTask request repeatedly until the server
 * has no more. AsyData parses each reply into TBTaskHis records, including the response flag, time
 * and content, and collects them in hisList. The loop ends on a failed send, a rejected or
 * unparsable reply, or a reply with no TASK element. Collected records are then stored through
 * DBHelper. The handler always receives what 1 with the error text from the caller's QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBTaskHis;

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

public class QCTaskHisDownLoad extends Thread {

	private Handler _handler;
	private String svrUrl;
	/**
	 * Caller-owned message. It receives only the final error text.
	 */
	private QCHttpMsg _hmsg;
	private String requestString;
	private List<TBTaskHis> hisList;
	private Context _context;
	
	public QCTaskHisDownLoad(QCHttpMsg hmsg, Context context, Handler handler)
	{
		_hmsg = hmsg;
		_context = context;
		_handler = handler;
		
		StringBuilder sb = MakeXml.FillHeader("WQDLHisTask");
		// The UUID is generated once per instance, so every request sent by the loop carries the
		// same SEQUENCE value.
		sb.append("<SEQUENCE>" + UUID.randomUUID().toString() + "</SEQUENCE>");
		
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		hisList = new ArrayList<TBTaskHis>();
	}
	
	@Override
	public void run() {
		// Each round sends a new QCHttpMsg with the same request. The loop ends only through a
		// break when sending, the server result or parsing fails.
		while (true) {
			QCHttpMsg tempMsg = new QCHttpMsg();
			tempMsg.setReqString(requestString);

			QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
			if (tempMsg.getSuccess()) {
				AsyData(tempMsg);
				if (tempMsg.getSuccess()) {
					// success and continue
				} else {
					_hmsg.setError(tempMsg.getError());
					break;
				}
			} else {
				Log.d("FOLLOWME", "Send fail!" +tempMsg.getError());
				_hmsg.setError(tempMsg.getError());
				break;
			}
		}
		
		// Records from earlier good rounds are stored even if the last round failed.
		if (hisList.size() > 0) {
			SaveTask();
		}
		
		Message msg = new Message();    
		// what is 1 even for a normal finish. The error text then holds the completion message
		// from an empty batch.
		msg.what = 1;        	        		
		msg.getData().putString("error", _hmsg.getError());
		_handler.sendMessage(msg);   		
	}

	private void AsyData(QCHttpMsg hmsg)
	{
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader stringReader = new StringReader(
					hmsg.getRespString());
			InputSource inputSource = new InputSource(stringReader);
			Document doc = builder.parse(inputSource);
			Element root = doc.getDocumentElement();
			// If MSGBODY is absent, body is null and the TASK lookup below throws. The reply then
			// ends in the generic catch instead of reaching the server-result check.
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0);
						
		    NodeList taskNodeList = body.getElementsByTagName("TASK");
		    //服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
		    QCHTTPClient.AnalyzedResponse(hmsg);
		    // Returning here leaves the failure in hmsg, so run breaks with that error.
		    if (!hmsg.getSuccess()) return;
		    // An empty batch is the normal stop signal. Success is cleared so that run exits the
		    // loop, with a fixed completion text as the error.
		    if (taskNodeList.getLength() == 0) {
		    	hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				return;
		    }

		    for (int i = 0; i < taskNodeList.getLength(); i++){
		    	// This re-queries TASK for each index, giving the same element as
		    	// taskNodeList.item(i).
		    	Element taskElement  = (Element)body.getElementsByTagName("TASK").item(i);;
		    	TBTaskHis task = new TBTaskHis();

		    	// A field is set only when its tag has a child node. A missing tag makes item(0)
		    	// null and throws, while records added earlier in the batch remain in hisList.
		    	if (taskElement.getElementsByTagName("ID").item(0).getFirstChild() != null)
		    		task.setId(taskElement.getElementsByTagName("ID").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("KIND").item(0).getFirstChild() != null)
		    		task.setKind(taskElement.getElementsByTagName("KIND").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("TITLE").item(0).getFirstChild() != null)
		    		task.setTitle(taskElement.getElementsByTagName("TITLE").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("FLAG").item(0).getFirstChild() != null)
		    		task.setFlag(taskElement.getElementsByTagName("FLAG").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("MAKETIME").item(0).getFirstChild() != null)
		    		task.setMakeTime(taskElement.getElementsByTagName("MAKETIME").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("CONTENT").item(0).getFirstChild() != null)
		    		task.setContent(taskElement.getElementsByTagName("CONTENT").item(0).getFirstChild().getNodeValue());
		    	
		    	// RESPFLAG, RESPTIME and RESPCONTENT hold the response data that the plain task
		    	// download does not read. RESPCONTENT is stored through setRespConnect.
		    	if (taskElement.getElementsByTagName("RESPFLAG").item(0).getFirstChild() != null)
		    		task.setRespFlag(taskElement.getElementsByTagName("RESPFLAG").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("RESPTIME").item(0).getFirstChild() != null)
		    		task.setRespTime(taskElement.getElementsByTagName("RESPTIME").item(0).getFirstChild().getNodeValue());
		    	if (taskElement.getElementsByTagName("RESPCONTENT").item(0).getFirstChild() != null)
		    		task.setRespConnect(taskElement.getElementsByTagName("RESPCONTENT").item(0).getFirstChild().getNodeValue());
		    	
		    	hisList.add(task);     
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
	 * Inserts each history record, then calls CleanUp on the helper.
	 */
	private void SaveTask() {
		DBHelper dbh = new DBHelper(_context);
		for(TBTaskHis task : hisList){
			dbh.taskHisAdd(task);
		}
		dbh.CleanUp();
	}
}
