/*
 * Downloads the server's customer visit records for a number of days on a background thread,
 * parses the XML reply into CustVisit objects and stores in SQLite those whose VID is not already
 * stored. The constructor builds the request and reads the server URL once. run sends the request,
 * hands the reply to AsyData, which parses it and calls SaveCustVisit, and then reports to the
 * Handler. AsyData signals failure only by clearing the message's success flag and setting its
 * error, which run reads after the call to choose between what 0 and what 1 with an "error"
 * string.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WQDLVisit extends Thread {
	/**
	 * Kept from the constructor, but run sends and reads its own QCHttpMsg, so this object never
	 * receives a request, reply or error.
	 */
	@SuppressWarnings("unused")
	private QCHttpMsg         _hmsg;
	private Handler           _handler;
	private Context           _context;
	private String            requestString;
	private String            svrUrl;
	private List<CustVisit>   _custVisits;
	private int               _dayCount;
	
	public WQDLVisit(int dayCount, QCHttpMsg hmsg, Context context, Handler handler)
	{
		_hmsg = hmsg;
		_handler = handler;
		_context = context;
		_dayCount=dayCount;

		//填最外层
		StringBuilder sb= MakeXml.FillHeader("wqdlvisit");
		sb.append("<DAYCOUNT>"+_dayCount+"</DAYCOUNT>");
		MakeXml.FillEnd(sb);
		requestString = sb.toString();

		svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
		_custVisits = new ArrayList<CustVisit>();
	}
	
	public void run()
	{		
		QCHttpMsg tempMsg = new QCHttpMsg();
		
		tempMsg.setReqString(requestString);
		
		QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
		
		if (tempMsg.getSuccess() == true)
		{		
			AsyData(tempMsg);
			
			// AsyData reports parse errors and a non-zero RESULT by clearing the success flag, so
			// the flag is checked a second time here.
			if (tempMsg.getSuccess() == false)
			{
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("error", tempMsg.getError());
				_handler.sendMessage(msg);
			}
			else
			{
				Message msg = new Message();
				msg.what = 0;
				_handler.sendMessage(msg);
			}
		}
		else
		{
			Message msg = new Message();
			msg.what = 1;
			msg.getData().putString("error", tempMsg.getError());
			_handler.sendMessage(msg);
		}
	}
	
	private void AsyData(QCHttpMsg hmsg) 
	{
		Document doc;
		Element  xmlele, xmlelebody;

		try {			
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			//禁止DOCTYPE，防止外部实体；解析器不支持时忽略
			try {
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException ignored) {
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			StringReader sr = new StringReader(
					hmsg.getRespString());
			InputSource source = new InputSource(sr);
			doc = builder.parse(source);
			xmlele = doc.getDocumentElement();
			xmlelebody = (Element) xmlele.getElementsByTagName("MSGBODY")
					.item(0);

			Node rtNode = xmlele.getElementsByTagName("RESULT").item(
					0);
			// A reply with no RESULT element, or an empty one, throws NullPointerException here,
			// which the RuntimeException catch below reports as a failure.
			String rt = rtNode.getFirstChild().getNodeValue();
			if (rt.equals("0")) {
				if (xmlelebody != null) {
					NodeList mNodeList = xmlelebody.getElementsByTagName("VISIT");
					for (int i = 0; i < mNodeList.getLength(); i++) {
						Element element = (Element) mNodeList.item(i);
						
						// SimpleDateFormat reads the text in the device's default time zone;
						// creating one per element keeps it local to this thread.
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						String aTime=element.getAttribute("atime");
						String lTime=element.getAttribute("ltime");
						// If atime fails to parse, both times stay 0; if only ltime fails, the
						// arrival time is kept and leave stays 0. A missing attribute gives an
						// empty string, which also fails to parse, and the visit is still stored.
						long arriveTime=0,leaveTime=0;
						try {
							arriveTime=df.parse(aTime).getTime();
							leaveTime=df.parse(lTime).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						
						CustVisit custVisit=new CustVisit();
						custVisit.setVID(element.getAttribute("vid"));
						custVisit.setCustomerID(element.getAttribute("cid"));
						custVisit.setCustomerName(element.getAttribute("cname"));
						// A missing or non-numeric x or y throws NumberFormatException, which the
						// RuntimeException catch turns into a failure; saving comes after the
						// loop, so no visit from this reply is written then.
						custVisit.setLongitude(Integer.parseInt(element.getAttribute("x")));
						custVisit.setLatitude(Integer.parseInt(element.getAttribute("y")));
						custVisit.setArriveTime(arriveTime);
						custVisit.setLeaveTime(leaveTime);
						custVisit.setMatterId(element.getAttribute("matterid"));
						custVisit.setMatter( element.getAttribute("matter") );
						
						_custVisits.add(custVisit);
					}
					//_custVisits 写入数据SQLite
					DBHelper dbh = new DBHelper(_context);
					SaveCustVisit(dbh);
					
					dbh.CleanUp();
				}
			}
			else
			{
				hmsg.setSuccess(false);
				hmsg.setError(xmlele.getElementsByTagName("ERROR").item(0).getFirstChild().getNodeValue());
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
	
	private void SaveCustVisit(DBHelper dbh) {
		//sqlite 读取拜访记录
		List<CustVisit> custVisits=new ArrayList<CustVisit>();
		// The stored visits are read once, before any insert, so the VID checks below compare only
		// against this snapshot.
		dbh.CustVisitGet(custVisits);
		//如果sqlite没有拜访记录就全部保存
		if(custVisits.size()==0){
			for(int j=0;j<_custVisits.size();j++){
				CustVisit newCustVisit=_custVisits.get(j);
				dbh.CustVisitAdd(newCustVisit);
			}
		}
		else{
			//服务器最新拜访记录不在sqlite中就加入
			for(int i=0;i<_custVisits.size();i++){
				boolean isExist=false;
				CustVisit newCustVisit=_custVisits.get(i);
				for(int j=0;j<custVisits.size();j++){
					CustVisit oldCustVisit=custVisits.get(j);
					if(newCustVisit.getVID().equals(oldCustVisit.getVID())){
						isExist=true;
						break;
					}
				}
				if(isExist==false){
					dbh.CustVisitAdd(newCustVisit);
				}
			}
		}
	}
}
