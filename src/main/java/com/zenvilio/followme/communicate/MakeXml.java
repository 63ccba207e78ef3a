/*
 * Builds the XML envelope for server requests: FillHeader opens REQ and MSGBODY and adds the
 * device's IMSI and IMEI, the caller appends body elements, and FillEnd must then close both tags.
 */
package com.zenvilio.followme.communicate;

import com.zenvilio.followme.data.FDocument;

public class MakeXml {
	
	//根据消息头返回拼装XML的字符串对象
	public static StringBuilder FillHeader(String msgId)
	{
		StringBuilder sb=new StringBuilder();
		
		sb.append("<REQ>");
		sb.append("<MSGID>"+msgId+"</MSGID>");
		sb.append("<SIMNO></SIMNO>");
		sb.append("<IMSI>"+FDocument.Instance().getRunParam().getIMSI()+"</IMSI>");
		sb.append("<IMEI>"+FDocument.Instance().getRunParam().getIMEI()+"</IMEI>");
		sb.append("<MSGBODY>");
		
		return sb;
	}
	
	//结束字符串拼装
	public static void FillEnd(StringBuilder sb)
	{
		sb.append("</MSGBODY>");
		sb.append("</REQ>");
	}

}
