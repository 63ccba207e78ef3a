/*
 * Downloads customer grades and replaces both the in-memory grade list and the database copy. run
 * posts the "readcustgrade" request again and again, and AsyData adds each reply's GRADE elements
 * to _gradeList. The loop stops on a reply with no grades, recorded as "下载完成", or on any failure.
 * Only after that marker is data saved, and message 1 with the final error text is always sent to
 * the handler.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCustGrade;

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

//下载客户等级
public class QCSTDLCustGrade extends Thread implements Runnable {

	private Handler _handler;
	private QCHttpMsg _hmsg;
	private Context _context;
	private String _requestString;
	private String _svrUrl;
	private List<TBCustGrade> _gradeList;
	
	public QCSTDLCustGrade(QCHttpMsg hmsg,Context context,Handler handler)
	{
		_hmsg=hmsg;
		_context=context;
		_handler=handler;
		
		StringBuilder sb=MakeXml.FillHeader("readcustgrade");
		// The SEQUENCE value is fixed at construction, so every loop iteration posts identical
		// text.
		sb.append("<SEQUENCE>"+UUID.randomUUID().toString()+"</SEQUENCE>");
		MakeXml.FillEnd(sb);
		
		_requestString=sb.toString();
		_svrUrl=FDocument.Instance().getUserSet().getPosSvrUrl();
		_gradeList=new ArrayList<TBCustGrade>();
	}
	
	public void run()
	{
		try
		{
			while(true)
			{
				// A new message per round isolates each reply; only the final error text is copied
				// to the caller's _hmsg.
				QCHttpMsg hmsg=new QCHttpMsg();
				hmsg.setReqString(_requestString);
				QCHTTPClient.SendDataToServer(_svrUrl, hmsg);
				if(hmsg.getSuccess())
				{
					//处理返回数据
					AsyData(hmsg);
					
					if(hmsg.getSuccess())
					{
						//继续取数据
						continue;
					}
					else
					{
						//下载完成
						_hmsg.setError(hmsg.getError());
						break;
					}
				}
				else
				{
					Log.d("FOLLOWME", "Send fail!"+hmsg.getError());
					_hmsg.setError(hmsg.getError());
					break;
				}
			}
			
			//下载完成时才保存信息
			if(_gradeList.size()>0 && "下载完成".equals(_hmsg.getError()))
			{
				DBHelper dbh=new DBHelper(_context);
				
				SaveCustGrade(dbh);
				
				dbh.CleanUp();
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
		// The handler reads "下载完成" here on a full download and a failure text otherwise.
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
            
            // A reply without MSGBODY makes body null; the following call throws and is reported
            // as "其它错误".
            Element body=(Element)root.getElementsByTagName("MSGBODY").item(0);
            NodeList gradeNodeList = body.getElementsByTagName("GRADE");
            
            //服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
            QCHTTPClient.AnalyzedResponse(hmsg);
            if(!hmsg.getSuccess()) return;
            // An accepted reply without GRADE elements ends the download; success turns false only
            // so that run leaves its loop.
            if(gradeNodeList.getLength()==0)
            {
            	//下载完成
            	hmsg.setSuccess(false);
				hmsg.setError("下载完成");
				return;
            }
            else
            {
            	//遍历每一个节点
    			for (int i = 0; i < gradeNodeList.getLength(); i++)
    			{
    				Element gradeElement = (Element)gradeNodeList.item(i); 
    				
    				//提取数据
    				String id=gradeElement.getAttribute("id");
    				// A missing attribute yields an empty string rather than an error, so such a
    				// grade is still added with an empty code or comment.
    				String comment=gradeElement.getAttribute("comment");
    				
    				TBCustGrade grade = new TBCustGrade();
    				grade.setCode(id);
    				grade.setComment(comment);
    				
    				_gradeList.add(grade);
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
	
	private void SaveCustGrade(DBHelper dbh)
	{
		//清空全局数据
		FDocument.Instance().getGradeList().clear();
		
		//清空数据库信息
		dbh.CustGradeDelete();
		
		// The global list and the table are both emptied first, then each grade is added to both
		// in download order, so they end up with the same entries.
		for(TBCustGrade grade : _gradeList)
		{
			FDocument.Instance().getGradeList().add(grade);
			dbh.CustGradeAdd(grade.getCode(), grade.getComment());
		}
	}

}
