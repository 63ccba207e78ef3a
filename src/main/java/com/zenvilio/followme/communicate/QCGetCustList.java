/*
 * Searches customers by name on a background thread and stores the matches in the FDocument
 * instance. The constructor escapes the name into a qwgetcustlist request and reads the server
 * URL. run sends it through QCHTTPClient into a fresh QCHttpMsg, lets AsyData parse a successful
 * reply, then tells the handler what 0 on success or what 1 with an "error" string. AsyData builds
 * one FyCustomer per CUST element and signals failure only by clearing the success flag and
 * setting an error, so run checks that flag after the call.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyCustomer;

import java.io.IOException;
import java.io.StringReader;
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

/**
 * 按客户名称查询
 */
public class QCGetCustList extends Thread{

    // 请求字符串
    private String requestString;
    private String svrUrl;
    private QCHttpMsg _hmsg;
    private Handler _handler;

    /**
     * Holds the matches handed to FDocument; each instance fills it once, since a Thread can be
     * started only once.
     */
    private List<FyCustomer> _fyCustomers;


    public QCGetCustList(QCHttpMsg hmsg, Handler handler, String customerName) {
        _hmsg = hmsg;
        _handler = handler;
        StringBuilder sb = MakeXml.FillHeader("qwgetcustlist");
        // The name sits inside element text, so escaping &, < and > keeps it from breaking the
        // request's structure.
        sb.append("<CUSTNAME>" + escapeXml(customerName) + "</CUSTNAME>");

        MakeXml.FillEnd(sb);
        requestString = sb.toString();
        svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
        _fyCustomers = new ArrayList<FyCustomer>();
    }

    /**
     * 转义XML特殊字符
     */
    private static String escapeXml(String text) {
        if (text == null) {
            return null;
        }
        // & must be replaced first, or the & of each new &lt; and &gt; would be escaped again.
        // Example: A<B&C becomes A&lt;B&amp;C.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    @Override
    public void run()
    {
        QCHttpMsg tempMsg = new QCHttpMsg();
        tempMsg.setReqString(requestString);
        QCHTTPClient.SendDataToServer(svrUrl, tempMsg);
        // On a send failure parsing is skipped and the error already on tempMsg is passed on.
        if(tempMsg.getSuccess())
        {
            AsyData(tempMsg);
            if(!tempMsg.getSuccess()){
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("error", tempMsg.getError());
                _handler.sendMessage(msg);

            }else{
                Message msg = new Message();
                msg.what = 0;
                _handler.sendMessage(msg);
            }
        }
        else{
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putString("error", tempMsg.getError());
            _handler.sendMessage(msg);
        }
    }

    /**
     * 解析获取FyCustomer信息
     * @param hmsg
     */
    private void AsyData(QCHttpMsg hmsg){
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(hmsg.getRespString());
            InputSource source = new InputSource(sr);

            // 得到Document对象
            Document doc = builder.parse(source);
            // 根节点
            Element root = doc.getDocumentElement();
            // item(0) returns null when the reply has no MSGBODY anywhere under the root.
            Element body = (Element)root.getElementsByTagName("MSGBODY").item(0);
            // Assumes RESULT exists and has a text child. If not, this throws a
            // NullPointerException, which the last catch below reports as a failure.
            Node result = root.getElementsByTagName("RESULT")
                    .item(0).getFirstChild();
            String strResult = result.getNodeValue();
            // Any RESULT text other than 0 is a server-side failure whose ERROR text becomes the
            // message's error.
            if (strResult.equals("0")) {
                // A success reply without MSGBODY stores nothing in FDocument yet still reaches
                // what 0.
                if (body != null) {
                    // Matches CUST elements at any depth below MSGBODY; when there are none an
                    // empty list is stored.
                    NodeList mNodeList = body.getElementsByTagName("CUST");
                    // 处理节点
                    for (int i = 0; i < mNodeList.getLength(); i++)
                    {
                        Element element = (Element) mNodeList.item(i);
                        FyCustomer fyCustomer = new FyCustomer();
                        // Absent id, name or address attributes come through as empty strings.
                        fyCustomer.setId(element.getAttribute("id"));
                        fyCustomer.setName(element.getAttribute("name"));
                        // x and y must be integer strings. A missing or decimal attribute throws
                        // NumberFormatException, which the last catch below reports as a failure.
                        fyCustomer.setLongitude(Integer.parseInt(element.getAttribute("x")));
                        fyCustomer.setLatitude(Integer.parseInt(element.getAttribute("y")));
                        fyCustomer.setAddress(element.getAttribute("address"));
                        _fyCustomers.add(fyCustomer);
                    }
                    // Set before run posts what 0, so the handler can read the matches from
                    // FDocument; a failure part-way through the loop stores nothing.
                    FDocument.Instance().setFyCustomers(_fyCustomers);
                }
            } else {
                hmsg.setSuccess(false);
                result = root.getElementsByTagName("ERROR").item(0)
                        .getFirstChild();
                strResult = result.getNodeValue();
                hmsg.setError(strResult);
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
        } catch (Exception ex) {
            hmsg.setSuccess(false);
            hmsg.setError("解析消息异常！" + ex.getMessage());
        }
    }
}
