/*
 * Reports this device's SIM number, IMSI and IMEI to the position server on its own thread. The
 * server URL and telephony ids are fixed when the object is built, and run sends a WQDevInfo
 * message. It tries up to three times, pausing five seconds after each failed attempt, while a
 * partial wake lock is held. A successful reply has its RESULT parsed, and every outcome is only
 * logged.
 */
package com.zenvilio.followme.communicate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.zenvilio.followme.data.FDocument;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

@SuppressLint("Wakelock")
public class QCDevInfo extends Thread implements Runnable {
	private Context _context;
	private String _svrUrl;
	private String _imsi;
	private String _imei;
	private String _simno;


	/**
	 * Reads the telephony ids and server URL on the constructing thread, so run sends the values
	 * from build time.
	 */
	public QCDevInfo(Context context, String simno) {
		_context = context;
		_simno = simno;

		_svrUrl = FDocument.Instance().getUserSet().getPosSvrUrl();
	
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		_imsi = tm.getSubscriberId();
		_imei = tm.getDeviceId();
	}

	@Override
	public void run() {
		PowerManager.WakeLock wlLock = null;
		try {
			PowerManager pm = (PowerManager) this._context
					.getSystemService(Context.POWER_SERVICE);
			wlLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					"FOLLOWME");
			// A partial wake lock keeps the CPU awake through the retries and their sleeps. It is
			// released in the finally block, after an exception too.
			wlLock.acquire();

			// 检查是否有网络可以使用
			boolean isNetWorkAvailable = false;
			ConnectivityManager cwjManager = (ConnectivityManager) this._context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Network availability is only logged; the send is attempted either way.
			if (cwjManager.getActiveNetworkInfo() != null)
				isNetWorkAvailable = cwjManager.getActiveNetworkInfo().isAvailable();
			if (!isNetWorkAvailable) {
				Log.d("FOLLOWME", "网络不可用！");
			}

			StringBuilder reqString = new StringBuilder();
			// The SIMNO, IMSI and IMEI fields appear both in the header and again inside MSGBODY,
			// which is left open for MakeXml.FillEnd to finish.
			reqString.append("<REQ>");
			reqString.append("<MSGID>WQDevInfo</MSGID>");
			reqString.append("<SIMNO>" + _simno + "</SIMNO>");
			reqString.append("<IMSI>" + _imsi + "</IMSI>");
			reqString.append("<IMEI>" + _imei + "</IMEI>");
		
			reqString.append("<MSGBODY>");
			reqString.append("<SIMNO>" + _simno + "</SIMNO>");
			reqString.append("<IMSI>" + _imsi + "</IMSI>");
			reqString.append("<IMEI>" + _imei + "</IMEI>");

			MakeXml.FillEnd(reqString);
			QCHttpMsg tempMsg = null;
			// Each try uses a fresh message. The sleep comes after every failure, including the
			// third, so three failures take about 15 seconds of waiting.
			for (int i = 0; i < 3; i++) // 尝试3次
			{
				tempMsg = new QCHttpMsg();
				tempMsg.setReqString(reqString.toString());
				QCHTTPClient.SendDataToServer(_svrUrl, tempMsg); // 发送数据到服务器
				if (tempMsg.getSuccess()) {
					break;
				}
				Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
				Thread.sleep(5 * 1000); // 5秒后重试
			}

			// tempMsg now holds the last attempt, whether it succeeded or not.
			if (tempMsg.getSuccess()) {
				AnsyResult(tempMsg);
				Log.d("FOLLOWME", "Send success!");
			} else {
				Log.d("FOLLOWME", "Send fail!" + tempMsg.getError());
			}
		} catch (Exception ex) {
			// Also catches an interrupt during the sleep, which ends the retries.
			Log.d("FOLLOWME", "SendThread:Exception->" + ex.getMessage());
		} finally {
			if (wlLock != null)
				wlLock.release();
		}
	}

	/**
	 * 解析应答消息
	 * 
	 * @param hmsg
	 */
	private void AnsyResult(QCHttpMsg hmsg) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			StringReader sr = new StringReader(hmsg.getRespString());
			InputSource is = new InputSource(sr);
			Document doc = db.parse(is);
			// Takes the text of the first RESULT element under the root; a missing element throws,
			// and the last catch records it as a failure.
			String result = doc.getDocumentElement()
					.getElementsByTagName("RESULT").item(0).getFirstChild()
					.getNodeValue();
			Log.d("FOLLOWME", "Response Result=" + result);
			if (result.equals("0")) {
				hmsg.setSuccess(true);
			} else {
				hmsg.setSuccess(false);
			}
		} catch (IOException ex) {
			hmsg.setSuccess(false);
			hmsg.setError(ex.getMessage());
		} catch (SAXException ex) {
			hmsg.setSuccess(false);
			hmsg.setError(ex.getMessage());
		} catch (ParserConfigurationException ex) {
			hmsg.setSuccess(false);
			hmsg.setError(ex.getMessage());
		} catch (Exception ex) {
			hmsg.setSuccess(false);
			hmsg.setError(ex.getMessage());
		}
	}

}
