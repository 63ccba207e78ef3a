/*
 * Downloads the cities and counties of one province and saves them to the local database. The
 * constructor builds a wqdlcitycounty request carrying the province id. run sends it, and AsyData
 * flattens the CITY elements and their nested COUNTY elements into one list of FyProvince entries
 * and hands it to DBHelper. The handler then gets what 0, or what 1 with an "error" text.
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

/**
 * 地址下载
 */
public class WQDLCityCounty extends Thread {

	private Handler _handler;
	private QCHttpMsg _hmsg;
	private Context _context;
	private String svrUrl;
	private String requestString;
	private String _provinceId;
	/**
	 * Cities and counties share this flat list; only id and name are filled, so an entry does not
	 * record its parent.
	 */
	private List<FyProvince> _fyProvinces;
	
	/**
	 * The context is kept for the DBHelper that is opened during parsing on the worker thread.
	 */
	public WQDLCityCounty(QCHttpMsg hmsg, Context context, String provinceId, Handler h) {
		_hmsg = hmsg;
		_handler = h;
		_provinceId = provinceId;
		_context = context;
		
		
		StringBuilder sb = MakeXml.FillHeader("wqdlcitycounty");
		sb.append("<PROVINCE>"+_provinceId+"</PROVINCE>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();
		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		
		_fyProvinces = new ArrayList<FyProvince>();
	}

	@Override
	public void run() {
		QCHttpMsg tempMsg = new QCHttpMsg();
		tempMsg.setReqString(requestString);
				
		//发送HTTP请求
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		if(tempMsg.getSuccess()){
			//解析返回的XML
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
			StringReader stringReader = new StringReader(hmsg.getRespString());
			InputSource inputSource = new InputSource(stringReader);
			Document mDoc = mDBB.parse(inputSource);
			// 获取消息体根节点
			Element root = mDoc.getDocumentElement();

			// 获取消息体节点
			Element body = (Element) root.getElementsByTagName("MSGBODY").item(0);
			
			//返回的结果
			String result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();
			
			//结果码是否符合规定
			if(result.equals("0")){
				//取得消息正文
				if(body != null){
					// Cities are visited in document order, each followed by its own counties:
					// <CITY code='c1'><COUNTY code='k1'/><COUNTY code='k2'/></CITY><CITY
					// code='c2'/> gives the list c1, k1, k2, c2, with code as id and comment as
					// name.
					NodeList mNodeList = body.getElementsByTagName("CITY");
					for(int i = 0; i < mNodeList.getLength(); i++){
						Element mElement = (Element)mNodeList.item(i);
						
						FyProvince fyCity = new FyProvince();
						
						fyCity.setId(mElement.getAttribute("code"));
						fyCity.setName(mElement.getAttribute("comment"));
						
						_fyProvinces.add(fyCity);
						
						NodeList childNodes = mElement.getElementsByTagName("COUNTY");
						for(int j = 0; j < childNodes.getLength(); j++){
							Element childElement = (Element)childNodes.item(j);
							
							FyProvince fyCounty = new FyProvince();
							
							fyCounty.setId(childElement.getAttribute("code"));
							fyCounty.setName(childElement.getAttribute("comment"));
							
							_fyProvinces.add(fyCounty);
						}
					}
					
					// A helper is opened for this save only, and CleanUp is called after
					// ProvinceAdd returns.
					DBHelper dbh = new DBHelper(_context);
					
					SaveNewAddress(dbh);
					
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
	 * The whole flat list of cities and counties is passed in a single call.
	 */
	private void SaveNewAddress(DBHelper dbh) {
		dbh.ProvinceAdd(_fyProvinces);
	}
}
