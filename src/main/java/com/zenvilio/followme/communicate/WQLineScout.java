/*
 * Background thread that submits one checkpoint visit on a route. run builds a "wqlinescout"
 * request from the thing id, line id, point and time, sends it through the caller's QCHttpMsg, and
 * lets QCHTTPClient.AnalyzedResponse read the reply when the send succeeded. The handler always
 * gets what 1, success or not, so the caller reads the outcome from the shared QCHttpMsg after the
 * message arrives.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.KYScoutPoint;

/*
 *  提交线路巡检点记录
 */
public class WQLineScout extends Thread {
    private String _url;
    private QCHttpMsg _hmsg;
    private Handler _handler;
    private String _thingId;
    private String _lineId;
    private KYScoutPoint _cp;
    private String _gTime;

    public WQLineScout(QCHttpMsg hmsg, Handler handler, String thingId, String lineId, KYScoutPoint cp, String gTime) {
        // The server URL is taken at construction.
        this._url = FDocument.Instance().getUserSet().getPosSvrUrl();
        this._hmsg = hmsg;
        this._handler = handler;
        this._thingId = thingId;
        this._lineId = lineId;
        this._cp = cp;
        this._gTime = gTime;
    }

    @Override
    public void run() {
        try {
            StringBuilder sb = MakeXml.FillHeader("wqlinescout");
            // The point name is escaped, so names containing < or & keep the request well formed;
            // the other values are ids, codes and numbers.
            sb.append("<STID>" + this._thingId + "</STID>");
            sb.append("<SLINEID>" + this._lineId + "</SLINEID>");
            sb.append("<CPID>" + this._cp.getPointId() + "</CPID>");
            sb.append("<CPNAME>" + xmlText(this._cp.getName()) + "</CPNAME>");
            sb.append("<APPNO>" + this._cp.getAppNo() + "</APPNO>");
            sb.append("<GTIME>" + this._gTime + "</GTIME>");
            // The star count is always sent as 5.
            sb.append("<STARNUM>" + 5 + "</STARNUM>");
            sb.append("<X>" + this._cp.getLongitude() + "</X>");
            sb.append("<Y>" + this._cp.getLatitude() + "</Y>");
            MakeXml.FillEnd(sb);
            this._hmsg.setReqString(sb.toString());

            QCHTTPClient.SendDataToServer(this._url, this._hmsg);
            // The reply is analyzed only after a successful send; otherwise the error recorded by
            // SendDataToServer is left in place.
            if (this._hmsg.getSuccess()) {
                QCHTTPClient.AnalyzedResponse(this._hmsg);
            }

            Message msg = new Message();
            // The same code, what 1, is sent for success and failure.
            msg.what = 1;
            this._handler.sendMessage(msg);
        } catch (Exception e) {
            // Any exception, such as a null point, is recorded in the shared message before the
            // handler is told.
            this._hmsg.setSuccess(false);
            this._hmsg.setError(e.getMessage());
            Message msg = new Message();
            msg.what = 1;
            this._handler.sendMessage(msg);
        }

    }

    private static String xmlText(String value) {
        // htmlEncode escapes <, >, & and quotes; a null name stays null and is written into the
        // request as the text "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
