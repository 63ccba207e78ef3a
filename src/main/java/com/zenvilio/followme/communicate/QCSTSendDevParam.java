/*
 * Uploads the two work-time windows from user settings, plus a caller-supplied extension string,
 * as a "DevParam" request. A partial wake lock is held for the whole run so the CPU stays awake
 * through retries. The request is tried up to three times, with a 5-second pause after each
 * failure. A successful send is parsed by AnsyResult, whose RESULT check turns the transport
 * success into the server's verdict. No caller is notified; outcomes go to the log, and a result
 * of "99" resets the stored configuration through FDocument.
 */
package com.zenvilio.followme.communicate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.util.Log;

import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class QCSTSendDevParam extends Thread implements Runnable {
	private Context _context;
	private String _svrUrl;
	private String _extend;

	public QCSTSendDevParam(Context context, String extend) {
		_context = context;
		_extend = extend;
		_svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
	}

	public void run() {
		// Declared outside the try so that finally can release the lock even when a later step
		// throws.
		PowerManager.WakeLock mWakeLock = null;
		try {
			PowerManager pm = (PowerManager) _context
					.getSystemService(Context.POWER_SERVICE);

			// 保持CPU唤醒，防止发送过程中待机
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"FOLLOWME");
			mWakeLock.acquire();

			// 显示一下网络是否是可使用的
			boolean isNetWorkAvailable = false;
			ConnectivityManager cwjManager = (ConnectivityManager) _context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A null active network means no connection; the flag then stays false, and the check
			// only writes a log line, since the send goes ahead anyway.
			if (cwjManager.getActiveNetworkInfo() != null)
				isNetWorkAvailable = cwjManager.getActiveNetworkInfo()
						.isAvailable();

			if (!isNetWorkAvailable) {
				Log.d("FOLLOWME", "网络不可用！");
			}

			StringBuilder sbbuf = MakeXml.FillHeader("DevParam");

			// The extension string is inserted without escaping, so the caller must pass text that
			// is valid XML content.
			sbbuf.append("<EXTEND>" + _extend + "</EXTEND>");

			sbbuf.append("<WORKTIME1>");
			// Window values are read from settings when the thread runs, unlike the URL, which is
			// fixed at construction.
			int startTime1 = FDocument.Instance().getUserSet()
					.getStartTime1();
			sbbuf.append("<STARTTIME>" + startTime1 + "</STARTTIME>");
			int endTime1 = FDocument.Instance().getUserSet()
					.getEndTime1();
			sbbuf.append("<ENDTIME>" + endTime1 + "</ENDTIME>");
			int retSpan1 = FDocument.Instance().getUserSet()
					.getRetSpan1();
			sbbuf.append("<RETSPAN>" + retSpan1 + "</RETSPAN>");
			sbbuf.append("</WORKTIME1>");

			sbbuf.append("<WORKTIME2>");
			int startTime2 = FDocument.Instance().getUserSet()
					.getStartTime2();
			sbbuf.append("<STARTTIME>" + startTime2 + "</STARTTIME>");
			int endTime2 = FDocument.Instance().getUserSet()
					.getEndTime2();
			sbbuf.append("<ENDTIME>" + endTime2 + "</ENDTIME>");
			int retSpan2 = FDocument.Instance().getUserSet()
					.getRetSpan2();
			sbbuf.append("<RETSPAN>" + retSpan2 + "</RETSPAN>");
			sbbuf.append("</WORKTIME2>");

			MakeXml.FillEnd(sbbuf);

			QCHttpMsg hmsgr = null;

			// Each attempt builds a new message from the same request. The sleep follows only a
			// failed attempt, so three failures mean three pauses, about 15 seconds of waiting in
			// all.
			for (int i = 0; i < 3; i++) {
				hmsgr = new QCHttpMsg();
				hmsgr.setReqString(sbbuf.toString());
				QCHTTPClient.SendDataToServer(_svrUrl, hmsgr);
				if (hmsgr.getSuccess()) {
					break;
				} else {
					Log.d("FOLLOWME", "Send fail!" + hmsgr.getError());
				}
				Thread.sleep(5 * 1000);
			}

			// hmsgr holds the last attempt, successful or not.
			if (hmsgr.getSuccess()) {
				AnsyResult(hmsgr);

				// Logged after AnsyResult whatever verdict it set, so this line reflects the
				// transport result only.
				Log.d("FOLLOWME", "Send success!");
			} else {
				Log.d("FOLLOWME", "Send fail!" + hmsgr.getError());
			}
		} catch (Exception ex) {
			Log.d("FOLLOWME", "SendThread:Exception->" + ex.getMessage());
		} finally {
			if (mWakeLock != null) {
				mWakeLock.release();
			}
		}
	}

	/**
	 * Overwrites the transport success flag with the server's verdict, read from the first text
	 * child of the first RESULT element: "0" sets true, and any other value sets false. Parse
	 * errors, or a missing RESULT element (null leads to an exception in the generic catch), set
	 * success false with the exception message.
	 */
	private void AnsyResult(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory builderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder builder = builderFactory.newDocumentBuilder();

			StringReader stringReader = new StringReader(hmsg.getRespString());
			InputSource inputSource = new InputSource(stringReader);

			Document doc = builder.parse(inputSource);
			Element root = doc.getDocumentElement();

			Element itemNode = (Element) root.getElementsByTagName("RESULT")
					.item(0);
			Node dataNode = itemNode.getFirstChild();
			String result = dataNode.getNodeValue();
			Log.d("FOLLOWME", "Response Result=" + result);
			if (result.equals("0")) {
				hmsg.setSuccess(true);
			} else {
				hmsg.setSuccess(false);

				if (result.equals("99")) {
					// Result "99" makes the app reset its configuration, using this thread's
					// context.
					FDocument.Instance().ResetConfig(_context);
				}
			}
		} catch (java.io.IOException e) {
			hmsg.setSuccess(false);
			hmsg.setError(e.getMessage());
		} catch (org.xml.sax.SAXException e) {
			hmsg.setSuccess(false);
			hmsg.setError(e.getMessage());
		} catch (ParserConfigurationException e) {
			hmsg.setSuccess(false);
			hmsg.setError(e.getMessage());
		} catch (Exception ex) {
			hmsg.setSuccess(false);
			hmsg.setError(ex.getMessage());
		}
	}
}
