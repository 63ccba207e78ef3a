/*
 * Downloads customer kinds from the POS server on a background thread, resending one fixed request
 * until a reply holds no KIND elements or a round fails. AsyData parses each reply and appends the
 * kinds to _kindList. SaveCustKind then replaces both FDocument's kind list and the database rows,
 * but only after a clean finish. The outcome text goes into the caller's QCHttpMsg and to the
 * Handler as message 1 under "error".
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCustKind;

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

public class QCSTDLCustKind extends Thread implements Runnable {

    private QCHttpMsg _hmsg;
    private String _svrUrl;
    private String _requestString;
    private List<TBCustKind> _kindList;
    private Context _context;
    private Handler _handler;

    public QCSTDLCustKind(QCHttpMsg hmsg, Context context, Handler handler) {
        _hmsg = hmsg;
        _context = context;
        _handler = handler;

        // The request, including its single random SEQUENCE value, is built once here, and every
        // round of run sends this exact string.
        StringBuilder sb = MakeXml.FillHeader("readcustkind");
        sb.append("<SEQUENCE>" + UUID.randomUUID().toString() + "</SEQUENCE>");
        MakeXml.FillEnd(sb);

        _requestString = sb.toString();


        _svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();

        _kindList = new ArrayList<TBCustKind>();
    }

    @Override
    public void run() {
        try {
            // keep requesting until the server returns no more kinds or an error occurs
            while (true) {
                // A fresh message per round keeps one reply's success flag from carrying into the
                // next.
                QCHttpMsg tempMsg = new QCHttpMsg();
                tempMsg.setReqString(_requestString);


                QCHTTPClient.SendDataToServer(_svrUrl, tempMsg);

                if(tempMsg.getSuccess()){
                    AsyData(tempMsg);
                    // Success after parsing means at least one kind was appended, so another round
                    // is requested; on failure only the error text is copied to _hmsg, and its
                    // success flag is not changed here.
                    if(tempMsg.getSuccess()) continue;
                    _hmsg.setError(tempMsg.getError());
                } else{
                    Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
                    _hmsg.setError(tempMsg.getError());
                }

                // Saving needs both collected kinds and the completion marker that AsyData sets
                // for an empty body; a transport or parse error part-way, or an empty first reply,
                // leaves the stored kinds as they were.
                if(_kindList.size() > 0 && "下载完成".equals(_hmsg.getError())){
                    DBHelper dbh = new DBHelper(_context);
                    SaveCustKind(dbh);
                    dbh.CleanUp();
                }


                break;

            }
        } catch (Exception ex){
            Log.d("FOLLOWME", "SendThread:Exception->" + ex.getMessage());
            _hmsg.setSuccess(false);
            _hmsg.setError(ex.getMessage());
        }

        // This is still sent after an exception, with the exception text as the "error" value.
        Message msg=new Message();

        msg.what=1;

        msg.getData().putString("error", _hmsg.getError());
        _handler.sendMessage(msg);

    }

    private void AsyData(QCHttpMsg hmsg){
        try{
            DocumentBuilderFactory builderFactory   =   DocumentBuilderFactory.newInstance();

            DocumentBuilder  builder   =   builderFactory.newDocumentBuilder();

            StringReader stringReader   =   new StringReader(hmsg.getRespString());

            InputSource   inputSource   =   new   InputSource(stringReader);

            Document doc   =   builder.parse(inputSource);




            Element elem_root = doc.getDocumentElement();
            // item(0) is null when there is no MSGBODY, and the next call then throws a
            // NullPointerException that the last catch turns into an error.
            Element elem_body = (Element) elem_root.getElementsByTagName("MSGBODY").item(0);
            NodeList elemList_item = elem_body.getElementsByTagName("KIND");

            //服务器拒绝时取其ERROR,ERROR为空时由下面的catch报错
            QCHTTPClient.AnalyzedResponse(hmsg);
            // This is checked before the KIND list is read, so a rejected reply adds nothing to
            // _kindList.
            if(!hmsg.getSuccess()) return;
            if(elemList_item.getLength() == 0){
                hmsg.setSuccess(false);
                hmsg.setError("下载完成");

            } else {

                for (int i = 0; i < elemList_item.getLength(); i++){
                    Element itemE = (Element) elemList_item.item(i);

                    // getAttribute returns an empty string for an absent attribute, so a KIND
                    // without id or comment is still stored with empty values.
                    String id = itemE.getAttribute("id");
                    String comment =  itemE.getAttribute("comment");

                    TBCustKind kind = new TBCustKind();
                    kind.setCode(id);
                    kind.setComment(comment);

                    _kindList.add(kind);
                }


            }

        } catch (IOException e) {
            hmsg.setSuccess(false);
            hmsg.setError("IO错误！" + e.getMessage());
        } catch (SAXException e1){
            hmsg.setSuccess(false);
            hmsg.setError("解析XML文档错误！" + e1.getMessage());
        } catch (ParserConfigurationException pce){
            hmsg.setSuccess(false);
            hmsg.setError("解析XML文档错误！" + pce.getMessage());
        } catch (Exception e2){
            hmsg.setSuccess(false);
            hmsg.setError("其它错误！" + e2.getMessage());
        }

    }

    private void SaveCustKind(DBHelper dbh){
        // The memory list and the table are both emptied first and then refilled in the same
        // order, so they end up holding the same kinds.
        FDocument.Instance().getKindList().clear();
        dbh.CustKindDelete();
        for(TBCustKind kind:_kindList){
            FDocument.Instance().getKindList().add(kind);
            dbh.CustKindAdd(kind.getCode(), kind.getComment());

        }
    }

}
