/*
 * Fetches the on-site repair orders on a background thread and stores them in the FDocument
 * instance. The constructor builds an rwgetrepair request with an empty ACCOUNT element and reads
 * the server URL. run sends it through QCHTTPClient into a fresh QCHttpMsg, passes a successful
 * reply to AsyData, then posts what 0 or what 1 with an "error" string. AsyData builds one
 * TRCurrentBuild per REPAIR element, copying attributes as text except the integer coordinates. It
 * reports failure only by clearing the success flag and setting an error.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TRCurrentBuild;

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
 * 获取在场维修类
 */
public class QCGetRepair extends Thread {
    // 请求字符串
    private String requestString;
    private String svrUrl;
    private QCHttpMsg _hmsg;
    private Handler _handler;

    /**
     * Filled once per instance and handed whole to FDocument; a Thread can be started only once,
     * so entries never pile up across runs.
     */
    private List<TRCurrentBuild> _trCurrentBuilds;


    public QCGetRepair(QCHttpMsg hmsg, Handler handler) {
        _hmsg = hmsg;
        _handler = handler;
        StringBuilder sb = MakeXml.FillHeader("rwgetrepair");
        sb.append("<ACCOUNT></ACCOUNT>");

        MakeXml.FillEnd(sb);
        requestString = sb.toString();
        // Read at construction, so the instance keeps the URL set when it was built.
        svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
        _trCurrentBuilds = new ArrayList<TRCurrentBuild>();
    }

    @Override
    public void run()
    {
        QCHttpMsg tempMsg = new QCHttpMsg();
        tempMsg.setReqString(requestString);
        QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

        // When sending fails AsyData is never called and the error already on tempMsg goes to the
        // handler.
        if(tempMsg.getSuccess())
        {
            AsyData(tempMsg);
            // This check depends on AsyData having run first, since parse and server errors
            // surface only through this flag.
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
     * 解析获取TRCurrentBuild信息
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
            // item(0) is null when no MSGBODY exists below the root; the search covers all
            // descendants.
            Element body = (Element)root.getElementsByTagName("MSGBODY").item(0);
            // Assumes RESULT exists and has a text child. If not, this throws a
            // NullPointerException, which the last catch below reports as a failure.
            Node result = root.getElementsByTagName("RESULT")
                    .item(0).getFirstChild();
            String strResult = result.getNodeValue();
            // RESULT text 0 means success; anything else takes the first ERROR element's text as
            // the error.
            if (strResult.equals("0")) {
                // A success reply lacking MSGBODY leaves FDocument untouched and still yields what
                // 0.
                if (body != null) {
                    // REPAIR elements at any depth under MSGBODY are included; with none, an empty
                    // list is stored.
                    NodeList mNodeList = body.getElementsByTagName("REPAIR");
                    // 处理节点
                    for (int i = 0; i < mNodeList.getLength(); i++)
                    {
                        Element element = (Element) mNodeList.item(i);
                        TRCurrentBuild tcBuild = new TRCurrentBuild();
                        // Missing text attributes such as df or guard become empty strings.
                        tcBuild.setId(element.getAttribute("id"));
                        tcBuild.setName(element.getAttribute("name"));
                        tcBuild.setAddress(element.getAttribute("address"));
                        tcBuild.setDf(element.getAttribute("df"));
                        tcBuild.setContent(element.getAttribute("content"));
                        tcBuild.setWorkshopid(element.getAttribute("workshopid"));
                        tcBuild.setWorkshopname(element.getAttribute("workshopname"));
                        tcBuild.setDir(element.getAttribute("dir"));
                        tcBuild.setGuard(element.getAttribute("guard"));
                        tcBuild.setWorker(element.getAttribute("worker"));
                        tcBuild.setStart(element.getAttribute("start"));
                        tcBuild.setEnd(element.getAttribute("end"));
                        tcBuild.setStatus(element.getAttribute("status"));
                        // x and y must be integer strings. One bad REPAIR entry throws a
                        // NumberFormatException and the whole response is reported as a failure.
                        tcBuild.setLongitude(Integer.parseInt(element.getAttribute("x")));
                        tcBuild.setLatitude(Integer.parseInt(element.getAttribute("y")));
                        _trCurrentBuilds.add(tcBuild);
                    }
                    // Stored only after every entry has parsed and before run posts what 0, so the
                    // handler reads a complete list from FDocument.
                    FDocument.Instance().setTrCurrentBuilds(_trCurrentBuilds);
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
