/*
 * Background thread that submits one checkpoint visit without a route: run builds a "wqworkscout"
 * request with an empty FLAG, the point's fields, the time and the thing id, and sends it through
 * the caller's QCHttpMsg. The reply is analyzed only after a successful send, and the handler
 * always gets what 1, so the caller reads the result from the shared QCHttpMsg.
 */
package com.zenvilio.followme.communicate;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.KYScoutPoint;

/*
 *  提交巡检点记录
 */
public class WQQRWorkScout extends Thread implements Runnable {
    private String _url;
    private QCHttpMsg _hmsg;
    private Handler _handler;
    private KYScoutPoint _cp;
    private String _gTime;
    private String _thingId;

    public WQQRWorkScout(QCHttpMsg hmsg, Handler handler, KYScoutPoint cp, String gTime, String thingId) {
        // The server URL is taken at construction.
        this._url = FDocument.Instance().getUserSet().getPosSvrUrl();
        this._hmsg = hmsg;
        this._handler = handler;
        this._cp = cp;
        this._gTime = gTime;
        this._thingId = thingId;
    }

    @Override
    public void run() {
        try {
            StringBuilder sb = MakeXml.FillHeader("wqworkscout");
            // FLAG is always sent empty.
            sb.append("<FLAG></FLAG>");
            sb.append("<CPID>" + this._cp.getPointId() + "</CPID>");
            sb.append("<CPNAME>" + xmlText(this._cp.getName()) + "</CPNAME>");
            sb.append("<APPNO>" + this._cp.getAppNo() + "</APPNO>");
            sb.append("<GTIME>" + this._gTime + "</GTIME>");
            sb.append("<STARNUM>" + 5 + "</STARNUM>");
            sb.append("<X>" + this._cp.getLongitude() + "</X>");
            sb.append("<Y>" + this._cp.getLatitude() + "</Y>");
            sb.append("<STID>" + this._thingId + "</STID>");
            MakeXml.FillEnd(sb);

            this._hmsg.setReqString(sb.toString());

            QCHTTPClient.SendDataToServer(this._url, this._hmsg);
            // When the send fails, the transport error stays in the shared message.
            if (this._hmsg.getSuccess()) {
                QCHTTPClient.AnalyzedResponse(this._hmsg);
            }

            Message msg = new Message();
            msg.what = 1;
            // The same code, what 1, is sent for success and failure.
            this._handler.sendMessage(msg);
        } catch (Exception e) {
            this._hmsg.setSuccess(false);
            // Any exception is recorded in the shared message before the handler is told.
            this._hmsg.setError(e.getMessage());
            Message msg = new Message();
            msg.what = 1;
            this._handler.sendMessage(msg);
        }

    }

    private static String xmlText(String value) {
        // htmlEncode escapes <, >, & and quotes; a null name is written into the request as the
        // text "null".
        return value == null ? null : TextUtils.htmlEncode(value);
    }
}
