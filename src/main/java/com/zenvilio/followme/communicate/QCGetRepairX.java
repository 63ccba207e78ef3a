/*
 * Fetches one repair record by id from the position server and publishes it through the shared
 * FDocument singleton. The constructor builds the XML request and captures the server URL. On its
 * own thread, run posts the request, has AsyData parse the reply into a TRBuildInformation and a
 * list of TRPhotoContent, and then tells the handler the outcome. A message with what 0 means both
 * values are stored; what 1 carries the failure text under the "error" key.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TRBuildInformation;
import com.zenvilio.followme.data.TRPhotoContent;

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

/*
 * 获取维修信息
 */
public class QCGetRepairX extends Thread {

	/**
	 * Receives the single result message that run posts from this worker thread.
	 */
	private Handler _handler;
	private String requestString;
	private String svrUrl;
	private QCHttpMsg _hmsg;
	private String _repairId;

	/**
	 * The request is assembled once here: the repair id goes verbatim between REPAIRID tags,
	 * followed by the fixed URLKIND value, all wrapped by the MakeXml header and end for the
	 * rwgetrepairx command.
	 */
	public QCGetRepairX(QCHttpMsg hmsg,String repairId, Handler handler) {

		_hmsg = hmsg;
		_handler = handler;
		_repairId = repairId;

		StringBuilder sb = MakeXml.FillHeader("rwgetrepairx");
		sb.append("<REPAIRID>" + _repairId + "</REPAIRID>");
		sb.append("<URLKIND>TWO</URLKIND>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		// The URL is read from user settings at construction, so a settings change after this
		// point does not affect this request.
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
	}

	@Override
	public void run() {

		// A fresh message object carries the request; SendDataToServer fills in its success flag,
		// error and response, and AsyData may later turn success off.
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);

		// 发送HTTP请求
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

		// Two checks run in sequence: the transport must succeed before parsing is tried, and
		// parsing can still fail afterwards, so each branch sends exactly one message.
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

	/**
	 * Parses the response string with DOM. When RESULT is "0", it copies the body fields and photo
	 * list into FDocument; any other RESULT, or a parser exception, sets success to false with an
	 * error text that run reads back. Every listed tag is expected to exist in the reply, though
	 * an empty tag is allowed.
	 */
	private void AsyData(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory mDBF = DocumentBuilderFactory.newInstance();
			DocumentBuilder mDBB = mDBF.newDocumentBuilder();
			StringReader stringReader = new StringReader(hmsg.getRespString());
			InputSource inputSource = new InputSource(stringReader);
			Document mDoc = mDBB.parse(inputSource);
			Element root = mDoc.getDocumentElement();

			// getElementsByTagName searches all descendants, so this takes the first MSGBODY
			// anywhere under the root; RESULT below is found the same way.
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0);

			String result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();

			if (result.equals("0")) {
				
				TRBuildInformation trBuildInformation = new TRBuildInformation();
				//照片列表
				List<TRPhotoContent> trPhotoContents = new ArrayList<TRPhotoContent>();
				//维修id
				if (body.getElementsByTagName("REPAIRID").item(0).getFirstChild() != null) {
					String repairId = body.getElementsByTagName("REPAIRID").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setRepairId(repairId);
				} else {
					trBuildInformation.setRepairId("");
				}
				
				//维修名称
				if (body.getElementsByTagName("REPAIRNAME").item(0).getFirstChild() != null) {
					String repairName = body.getElementsByTagName("REPAIRNAME").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setRepairName(repairName);
				} else {
					trBuildInformation.setRepairName("");
				}
				
				//地址
				if (body.getElementsByTagName("ADDRESS").item(0).getFirstChild() != null) {
					String address = body.getElementsByTagName("ADDRESS").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setAddress(address);
				} else {
					trBuildInformation.setAddress("");
				}
				
				//距离标志
				if (body.getElementsByTagName("DISTANCEFLAG").item(0).getFirstChild() != null) {
					String distanceFlag = body.getElementsByTagName("DISTANCEFLAG").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setDistanceFlag(distanceFlag);
				} else {
					trBuildInformation.setDistanceFlag("");
				}
				
				//内容
				if (body.getElementsByTagName("CONTENT").item(0).getFirstChild() != null) {
					String content = body.getElementsByTagName("CONTENT").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setContent(content);
				} else {
					trBuildInformation.setContent("");
				}
				
				//施工单位id
				if (body.getElementsByTagName("WORKSHOPID").item(0).getFirstChild() != null) {
					String workshopId = body.getElementsByTagName("WORKSHOPID").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setWorkshopId(workshopId);
				} else {
					trBuildInformation.setWorkshopId("");
				}
				
				//施工单位名称
				if (body.getElementsByTagName("WORKSHOPNAME").item(0).getFirstChild() != null) {
					String workshopName = body.getElementsByTagName("WORKSHOPNAME").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setWorkshopName(workshopName);
				} else {
					trBuildInformation.setWorkshopName("");
				}
				
				//项目负责人
				if (body.getElementsByTagName("DIRECTOR").item(0).getFirstChild() != null) {
					String director = body.getElementsByTagName("DIRECTOR").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setDirector(director);
				} else {
					trBuildInformation.setDirector("");
				}
				
				//安全员
				if (body.getElementsByTagName("GUARD").item(0).getFirstChild() != null) {
					String guard = body.getElementsByTagName("GUARD").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setGuard(guard);
				} else {
					trBuildInformation.setGuard("");
				}
				
				//施工人员
				if (body.getElementsByTagName("WORKER").item(0).getFirstChild() != null) {
					String worker = body.getElementsByTagName("WORKER").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setWorker(worker);
				} else {
					trBuildInformation.setWorker("");
				}
				
				//开始时间
				if (body.getElementsByTagName("STARTTIME").item(0).getFirstChild() != null) {
					String startTime = body.getElementsByTagName("STARTTIME").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setStartTime(startTime);
				} else {
					trBuildInformation.setStartTime("");
				}
				
				//结束时间
				if (body.getElementsByTagName("ENDTIME").item(0).getFirstChild() != null) {
					String endTime = body.getElementsByTagName("ENDTIME").item(0).getFirstChild().getNodeValue();
					trBuildInformation.setEndTime(endTime);
				} else {
					trBuildInformation.setEndTime("");
				}
				
				//照片节点
				Element photoListElement = (Element) body.getElementsByTagName("PLIST").item(0);
				NodeList photoList = photoListElement.getElementsByTagName("P");

				for (int i = 0; i < photoList.getLength(); i++) {
					TRPhotoContent trPhotoContent = new TRPhotoContent();

					Element photoElement = (Element) photoList.item(i);
					trPhotoContent.setPhotoUrl(photoElement.getAttribute("url"));
					trPhotoContent.setRemark(photoElement.getAttribute("remark"));
					trPhotoContents.add(trPhotoContent);
				}
				
				//更新文档中建设信息
				FDocument.Instance().setTrBuildInformation(trBuildInformation);
				//更新文档中照片信息
				FDocument.Instance().setTrPhotoContents(trPhotoContents);
			} else {
				// A non-zero RESULT is a server-side refusal: the text of ERROR becomes the error
				// that run forwards with what 1.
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
		}
	}
}
