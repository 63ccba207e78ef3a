/*
 * Background thread that fetches client settings from the server and stores them. The constructor
 * builds a "qwgetparam" request with no body fields and reads the server URL from FDocument's user
 * settings. run sends the request through QCHTTPClient, parses the XML reply in AsyData, and tells
 * the handler the outcome: what 0 on success, or what 1 with an "error" string. AsyData writes
 * POSURL, PHOTOURL, NOTIFYSPAN and GETPARAMSPAN into the shared user settings and saves each one
 * with the context, so request threads constructed afterwards read the new server URL.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QWGetParam extends Thread {

    private QCHttpMsg _hmsg;
    private Handler _handler;
    private Context _context;
    private String requestString;
    private String svrUrl;

    public QWGetParam(QCHttpMsg hmsg, Context context, Handler handler) {
        _hmsg = hmsg;
        _handler = handler;
        _context = context;

        StringBuilder sb = MakeXml.FillHeader("qwgetparam");
        MakeXml.FillEnd(sb);
        this.requestString = sb.toString();
        // The URL is taken at construction, so a change made after this point does not affect this
        // thread.
        this.svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
    }

    @Override
    public void run() {
        // A fresh message is used for each run; its success flag first reports the transport
        // result, and AsyData then overwrites it with the parse result.
        QCHttpMsg tempMsg = new QCHttpMsg();
        tempMsg.setReqString(requestString);
        QCHTTPClient.SendDataToServer(svrUrl, tempMsg);

        if (tempMsg.getSuccess()) {
            this.AsyData(tempMsg);
            // The flag is checked again because AsyData sets it false on a server-side error or a
            // parse failure.
            if (!tempMsg.getSuccess()) {
                Message msg = new Message();
                msg.what = 1;
                msg.getData().putString("error", tempMsg.getError());
                // On failure the handler receives what 1 with the text in the Bundle under the key
                // "error".
                _handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 0;
                _handler.sendMessage(msg);
            }
        } else {
            Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
            Message msg = new Message();
            msg.what = 1;
            msg.getData().putString("error", tempMsg.getError());
            _handler.sendMessage(msg);
        }
    }

    public void AsyData(QCHttpMsg qMsg) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();
            // 禁止DOCTYPE声明，解析器不支持时忽略
            try {
                // A parser that lacks this feature throws ParserConfigurationException, which is
                // ignored, so parsing continues without the restriction.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            StringReader sr = new StringReader(qMsg.getRespString());
            InputSource source = new InputSource(sr);
            Document doc = builder.parse(source);

            Element root = doc.getDocumentElement();
            // item(0) returns null when MSGBODY is absent, so body can be null and is checked
            // before use.
            Element body = (Element) root.getElementsByTagName("MSGBODY").item(
                    0);

            // RESULT must exist and have text; otherwise the NullPointerException is not among the
            // exceptions caught below and leaves run before any handler message is sent.
            String result = root.getElementsByTagName("RESULT").item(0)
                    .getFirstChild().getNodeValue();
            // "0" means success; any other value takes the ERROR text as the failure reason.
            if (result.equals("0")) {
                qMsg.setSuccess(true);
                if (body != null) {
                    // An element that is present but empty, or a tag missing entirely, is skipped.
                    if (body.getElementsByTagName("POSURL").item(0) != null
                            && body.getElementsByTagName("POSURL").item(0)
                            .getFirstChild() != null) {
                        String svrUrl = body.getElementsByTagName("POSURL")
                                .item(0).getFirstChild().getNodeValue();
                        // Each value is set before its Save call, because the Save methods receive
                        // only the context and so must take the value already stored in the
                        // settings object.
                        FDocument.Instance().getUserSet().setPosSvrUrl(svrUrl);
                        FDocument.Instance().getUserSet()
                                .SavePosSvrUrl(_context);
                    }
                    if (body.getElementsByTagName("PHOTOURL").item(0) != null
                            && body.getElementsByTagName("PHOTOURL").item(0)
                            .getFirstChild() != null) {
                        String photoUrl = body.getElementsByTagName("PHOTOURL")
                                .item(0).getFirstChild().getNodeValue();
                        FDocument.Instance().getUserSet().setPhotoUrl(photoUrl);
                        FDocument.Instance().getUserSet()
                                .SavePhotoUrl(_context);
                    }
                    if (body.getElementsByTagName("NOTIFYSPAN").item(0) != null
                            && body.getElementsByTagName("NOTIFYSPAN").item(0)
                            .getFirstChild() != null) {
                        String notifySpan = body.getElementsByTagName(
                                "NOTIFYSPAN").item(0).getFirstChild()
                                .getNodeValue();
                        // The spans are stored as the strings received; no numeric check is made
                        // here.
                        FDocument.Instance().getUserSet()
                                .setNotifySpan(notifySpan);
                        FDocument.Instance().getUserSet()
                                .SaveNotifySpan(_context);
                    }
                    if (body.getElementsByTagName("GETPARAMSPAN").item(0) != null
                            && body.getElementsByTagName("GETPARAMSPAN").item(0)
                            .getFirstChild() != null) {
                        String paramSpan = body
                                .getElementsByTagName("GETPARAMSPAN")
                                .item(0).getFirstChild().getNodeValue();
                        FDocument.Instance().getUserSet().setParamSpan(paramSpan);
                        FDocument.Instance().getUserSet()
                                .SaveParamSpan(_context);
                    }
                }
            } else {
                qMsg.setSuccess(false);
                // When RESULT is not "0", an ERROR element with text is required in the same way.
                qMsg.setError(root.getElementsByTagName("ERROR").item(0)
                        .getFirstChild().getNodeValue());
            }
        } catch (ParserConfigurationException ex) {
            // Only parser, IO and SAX errors are turned into a failed message; absent tags are
            // skipped above.
            qMsg.setSuccess(false);
            qMsg.setError("解析消息异常！" + ex.getMessage());
        } catch (IOException ex) {
            qMsg.setSuccess(false);
            qMsg.setError("解析消息异常！" + ex.getMessage());
        } catch (SAXException ex) {
            qMsg.setSuccess(false);
            qMsg.setError("解析消息异常！" + ex.getMessage());
        }
    }
}
