/*
 * Downloads check positions from the server and rewrites the local table with them. run posts the
 * "wqdlcheckpos" request again and again, and AsyData collects each reply's CHECKPOS elements into
 * _cpList. The loop stops when a reply has none, recorded as "下载完成", or when any step fails. The
 * database is rewritten only after that completion marker, and every run ends by sending message 1
 * with the final error text to the handler.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCheckPosition;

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

public class QCSTDLCheckPosition extends Thread implements Runnable {

	private Handler _handler;
	private QCHttpMsg _hmsg;
	private Context _context;
	private String _requestString;
	private String _svrUrl;
	private List<TBCheckPosition> _cpList;
	
	public QCSTDLCheckPosition(QCHttpMsg hmsg,Context context,Handler handler)
	{
		_hmsg=hmsg;
		_context=context;
		_handler=handler;
		
		StringBuilder sb=MakeXml.FillHeader("wqdlcheckpos");
		// The SEQUENCE value is generated once here, so every request in the download loop is the
		// same text.
		sb.append("<SEQUENCE>"+UUID.randomUUID().toString()+"</SEQUENCE>");
		MakeXml.FillEnd(sb);
		
		_requestString=sb.toString();
		_svrUrl=FDocument.Instance().getUserSet().getPosSvrUrl();
		_cpList=new ArrayList<TBCheckPosition>();
	}
	
	public void run()
	{
		try
		{
			while(true)
			{
				// A fresh message each round keeps one reply's state from carrying into the next;
				// the caller's _hmsg only receives the final error text.
				QCHttpMsg tempMsg=new QCHttpMsg();
				tempMsg.setReqString(_requestString);
				
				QCHTTPClient.SendDataToServer(_svrUrl, tempMsg);
				
				if(tempMsg.getSuccess())
				{
					//处理返回数据
					AsyData(tempMsg);
					
					if(tempMsg.getSuccess())
					{
						//继续取数据
						continue;
					}
					else
					{
						//下载完成
						_hmsg.setError(tempMsg.getError());
						break;
					}
				}
				else
				{
					Log.d("FOLLOWME", "Send fail!"+tempMsg.getError());
					_hmsg.setError(tempMsg.getError());
					break;
				}
			}
			
			//下载完成时才保存数据
			if(_cpList.size()>0 && "下载完成".equals(_hmsg.getError()))
			{
				SaveCheckPosition();
			}
		}
		catch(Exception ex)
		{
			Log.d("FOLLOWME", "SendThread:Exception->"+ex.getMessage());
			_hmsg.setSuccess(false);
			_hmsg.setError(ex.getMessage());
		}
		
		Message msg=new Message();
		msg.what=1;
		// The bundle's "error" entry holds "下载完成" after a full download, otherwise the failure
		// text.
		msg.getData().putString("error", _hmsg.getError());
		_handler.sendMessage(msg);
	}
	
	//分析取到的数据
	private void AsyData(QCHttpMsg hmsg)
	{
		try 
		{
			//创建一个新的DocumentBuilderFactory
			DocumentBuilderFactory builderFactory=DocumentBuilderFactory.newInstance();
			//禁止DOCTYPE,防止外部实体注入;解析器不支持时继续
			try
			{
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException ignored)
			{
			}

			//使用DocumentBuilderFactory创建DocumentBuilder
			DocumentBuilder builder=builderFactory.newDocumentBuilder();
			
			StringReader stringReader = new StringReader(hmsg.getRespString()); 
            InputSource inputSource = new InputSource(stringReader);  
            Document doc=builder.parse(inputSource);
            
            Element root=doc.getDocumentElement();
            
            // A reply without MSGBODY leaves body null and the next call throws, ending in the
            // generic catch as "其它错误".
            Element body=(Element)root.getElementsByTagName("MSGBODY").item(0);
            NodeList mNodeList = body.getElementsByTagName("CHECKPOS");
            
            //服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
            QCHTTPClient.AnalyzedResponse(hmsg);
            if(!hmsg.getSuccess()) return;
            // A page with an accepted RESULT and no CHECKPOS elements signals the end; success is
            // set false here only to stop the loop in run.
            if(mNodeList.getLength()==0)
            {
            	//下载完成
            	hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				return;
            }
            else
            {
            	//遍历每一个节点
    			for (int i = 0; i < mNodeList.getLength(); i++)
    			{
    				Element checkPosElement = (Element)mNodeList.item(i); 
    				
    				TBCheckPosition cp=new TBCheckPosition();
    				
    				cp.setID(checkPosElement.getAttribute("id"));
    				cp.setCPName(checkPosElement.getAttribute("name"));
    				// x, y and distance must be integer text; a missing attribute gives "" and
    				// parseInt throws, which fails the round without saving, though items already
    				// added from this page stay in _cpList.
    				cp.setLongitude(Integer.parseInt(checkPosElement.getAttribute("x")));
    				cp.setLatitude(Integer.parseInt(checkPosElement.getAttribute("y")));
    				cp.setDistance(Integer.parseInt(checkPosElement.getAttribute("distance")));
    				
    				_cpList.add(cp);
    			}
            }
		} 
		catch (IOException e)
		{
			hmsg.setSuccess(false);
			hmsg.setError("IO错误！"+e.getMessage());
		} 
		catch (SAXException e) 
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析XML文档错误！"+e.getMessage());
		}
		catch (ParserConfigurationException e) 
		{
			hmsg.setSuccess(false);
			hmsg.setError("解析XML文档错误！"+e.getMessage());
		}
		catch(Exception ex)
		{
			hmsg.setSuccess(false);
			hmsg.setError("其它错误！"+ex.getMessage());
		}
	}
	
	private void SaveCheckPosition()
    {
    	// Runs the delete, then adds the whole collected list, then calls CleanUp on the same
    	// helper.
    	DBHelper dbh=new DBHelper(_context);
    	//清空检测点数据
    	dbh.CheckPositionDel();
    	
    	//添加检测点数据
    	dbh.CheckPositionAdd(_cpList);
    	
		dbh.CleanUp();
    }

}
