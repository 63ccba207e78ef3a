/*
 * Lets the user attach a photo taken earlier, plus optional water level and rainfall readings, to
 * a check position and upload it over HTTP. On creation it checks the current fix against a fixed
 * coordinate box, loads the stored check positions and preselects one in range; otherwise it asks
 * the user to pick one from a list. The send button builds a key=value content string, compresses
 * the shared bitmap and hands everything to a background SendPhoto thread. That thread posts the
 * parsed server reply to the handler, which closes the progress dialog and shows a result box
 * whose confirmation ends the activity.
 */
package com.zenvilio.followme.photo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FConst;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.InternetAndGPS;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCheckPosition;
import com.zenvilio.followme.map.MapConvert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SLSendPhoto extends Activity implements View.OnClickListener{

	private Button select;
	private Button send;
	private TextView textView;
	private EditText editText;
	private EditText etRainfall;
	/**
	 * Upload text built in onClick: empty, "waterlevel=…", "rain=…", or both joined by "|".
	 */
	private String scontent;
	private String bodykind;
	/**
	 * Scaled integer coordinates read from the current position just before an upload and sent as
	 * decimal strings; init uses separate local doubles instead.
	 */
	private int longitude;
	private int latitude;
	private String waterlevel;
	private String rainfall;
	private Bitmap bmp;
	private ProgressDialog pd;
	private String targetname = "";
	private String targetId = "";
	/**
	 * The target check position; it stays null until one is in range or picked from the list, and
	 * upLoadPhoto refuses to send while it is null.
	 */
	private TBCheckPosition checkPosition;
	private List<TBCheckPosition> positions;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendphoto);
		init();
	}
	
	private void init()
	{
		select = (Button)findViewById(R.id.slselectbutton);
		send = (Button)findViewById(R.id.slsendbutton);
		textView = (TextView)findViewById(R.id.sltextview);
		editText = (EditText)findViewById(R.id.sledittext);
		etRainfall = (EditText)findViewById(R.id.slrainfall);
		// The fix is refreshed from the cell location when the star count is not 5 or the fix time
		// is more than 120000 ms (1000*60*2) behind the clock.
		if(FDocument.Instance().getCurrentPos().getStarNum()!=5 || new Date().getTime()-FDocument.Instance().getCurrentPos().getGTime()>1000*60*2)
		QCGpsPos.getCdmaCellLocation(this);
		
		// Local doubles in degrees that shadow the integer fields of the same names.
		double longitude = (double)(FDocument.Instance().getCurrentPos().getLongitude())/FConst.Million;
		double latitude = (double)(FDocument.Instance().getCurrentPos().getLatitude())/FConst.Million;
		// Outside this box the fix is treated as invalid, the list is not loaded, and the button
		// listeners set at the end of the else branch are never attached.
		if(longitude<74||longitude>136||latitude<17||latitude>54)
		{
			showAlertBox("当前定位信息无效");
		}
		else
		{
			FDocument.Instance().ReadTBCheckPositionFromDB(getApplicationContext());
			positions = FDocument.Instance().getCheckPositionList();
			// Every position gets its distance stored, and if several fall within the configured
			// range, the last one in list order ends up selected and shown.
			for(int i=0;i<positions.size();i++)
			{
				TBCheckPosition position = positions.get(i);
				// Stored coordinates are scaled integers, e.g. 121500000 / 1000000.0 = 121.5
				// degrees.
				int distance = (int)MapConvert.Distance(longitude, latitude, (position.getLongitude()/1000000.0), (position.getLatitude()/1000000.0));
				position.setDistance(distance);
				if(distance <= FDocument.Instance().getUserSet().getCheckPosDistance())
				{
					checkPosition = position;
					textView.setText("	\n"+checkPosition.getCPName()+"	\n"+checkPosition.getDistance()+"米");
				}
			}
			// With no match, an empty list closes the activity on confirmation, while a non-empty
			// list opens the picker.
			if(checkPosition==null)
			{
				if(positions!=null && positions.size()!=0)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("附近无水库，请手动选择考勤点水库！");
					builder.setTitle("启程定位");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectButton_Onclick();
						}
					});
					builder.create();
					builder.show();
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("请先下载考勤点水库！");
					builder.setTitle("启程定位");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					builder.create();
					builder.show(); 
				}
			}
			select.setOnClickListener(this);
			send.setOnClickListener(this);
		}
	}
	
	// 选择按钮与发送按钮的点击事件
	public void onClick(View v) {
		if(v==select)
		{
			selectButton_Onclick();
		}
		else if(v==send)// 为发送添加点击事件
		{
			// When offline the user is sent to the network settings, but the upload below still
			// runs.
			if (!InternetAndGPS.isConn(this.getApplicationContext())) 
			{
				InternetAndGPS.setNetworkMethod(SLSendPhoto.this);
			}
			bodykind = "photo";
			waterlevel = editText.getText().toString();
			rainfall = etRainfall.getText().toString();
			// Trace: level "3.2" and rain "" give "waterlevel=3.2"; level "3.2" and rain "5" give
			// "waterlevel=3.2|rain=5".
			if( (waterlevel==null||waterlevel.equals("")) && (rainfall==null||rainfall.equals("")) )
			{
				scontent = "";
			}
			else
			{
				if( rainfall==null||rainfall.equals("") )
					scontent ="waterlevel="+waterlevel;
				else
				{
					if( waterlevel==null||waterlevel.equals("") )
						scontent = "rain="+rainfall;
					else
						scontent = "waterlevel="+waterlevel+"|rain="+rainfall;
				}
			}
			upLoadPhoto();
		}
	}
	
	private void selectButton_Onclick() // 选择按钮的点击事件
	{
		if(positions!=null && positions.size()!=0)
		{
			// Names are copied in list order, so the index tapped in the picker maps straight back
			// into positions in clickListener.
			String result[] = new String[positions.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = positions.get(i).getCPName();
			AlertDialog.Builder builder = new AlertDialog.Builder(SLSendPhoto.this);
			builder.setTitle("请选择水库：");
			builder.setItems(result, clickListener);
			builder.show();
		}
		else
		{
			showAlertBox("请先下载考勤点水库！");
			// Closes the activity right after showing the alert.
			finish();
		}
	}
	
	private void upLoadPhoto() // 执行图片上传的操作
	{
		bmp = FDocument.Instance().getBitmap();
		// The bitmap comes from the shared document, so this screen only sends a photo captured
		// elsewhere.
		if (bmp == null) {
			showAlertBox("没有照片数据!");
		} else {
			// With no target the user is routed to the picker instead, and nothing is sent until
			// send is pressed again.
			if(checkPosition==null)
			{
					AlertDialog.Builder builder = new AlertDialog.Builder(SLSendPhoto.this);
					builder.setMessage("没有选中水库，就按确定按钮开始选择水库");
					builder.setTitle("启程定位");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							selectButton_Onclick();
							dialog.dismiss();
						}
					});
					builder.create();
					builder.show();
			}
			else
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Quality 100 is the highest JPEG setting; the whole compressed image is held in
				// memory as the byte array.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byte[] data = baos.toByteArray();
					
				// Refreshes the position so the coordinates sent reflect the location at send time
				// rather than the one read in init.
				QCGpsPos.getCdmaCellLocation(this);
					
				latitude = FDocument.Instance().getCurrentPos().getLatitude();
				longitude = FDocument.Instance().getCurrentPos().getLongitude();
				String imeiStr = FDocument.Instance().getRunParam().getIMEI();
				String imsi = FDocument.Instance().getRunParam().getIMSI();
				String url = FDocument.Instance().getUserSet().getPhotoUrl();
				String taketime = FDocument.Instance().getTakepicTime();
				String msgid = "wqdataupload";
				String subid = "sl2";
				// An empty configured URL falls back to a fixed default server address.
				if (url == null || url.equals("")) {
					url = "http://203.0.113.10:8080/";
				}
				Log.d("FOLLOWME", url);
	
				targetId = checkPosition.getID();
				targetname = checkPosition.getCPName();
				Thread t = new SendPhoto(url, data, imsi, imeiStr, scontent,
							bodykind, targetname, handler, msgid, subid, String
							.valueOf(longitude), String.valueOf(latitude),
							taketime, targetId); // 启动发送线程
				// The HTTP post runs off the UI thread, and its reply comes back through handler.
				t.start();
	
				// The dialog stays up until handleMessage dismisses it.
				pd = new ProgressDialog(this);
				pd.setTitle("启程定位");
				pd.setMessage("正在发送照片...");
				pd.show();
			}
		}
	}
	
	private String getPhotoFileName(int lng, int lat) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		String dstr = f.format((new Date()));
		String lngStr = String.format("%08X", lng);
		String latStr = String.format("%08X", lat);
		String filename =dstr+ lngStr + latStr + ".jpg";
		return filename;
	}

	private void showAlertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(SLSendPhoto.this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();

	}

	// 显示发送结果，确定后关闭界面
	private void showAlertBoxExit(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(SLSendPhoto.this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		// Not cancelable, so the back key cannot dismiss it; only the button closes it, and that
		// also finishes the activity.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * Stores the tapped entry as the target; which is the row index in the array built by
	 * selectButton_Onclick.
	 */
	DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			checkPosition = positions.get(which);
			textView.setText(positions.get(which).getCPName());
		}
	};

	// 发送请求线程
	class SendPhoto extends Thread implements Runnable {
		private String _url, _imsi, _imei, _scontent, _bodykind, _targetname;
		private byte[] _data;
		private Handler _handler;
		private String msgid,subid,lng,lat,taketime,targetid;

		public SendPhoto(String url, byte[] data, String imsi, String imei,
				String scontent, String bodykind, String targetname,
				Handler handler, String msgid, String subid, String lng,
				String lat, String taketime, String targetid) {
			_url = url;
			_data = data;
			_imsi = imsi;
			_imei = imei;
			_scontent = scontent;
			_handler = handler;
			_bodykind = bodykind;
			_targetname = targetname;
			this.msgid = msgid;
			this.subid = subid;
			this.lng = lng;
			this.lat = lat;
			this.taketime = taketime;
			this.targetid = targetid;
		}

		/**
		 * Runs on the worker thread and sends the parsed reply text as msg.obj with what set to 1;
		 * handleMessage does not check what.
		 */
		public void run() {
			String text = QCHttpRequest.Post(_url, _data, _imsi, _imei,
					_scontent, _bodykind, _targetname, msgid, subid, lng, lat,
					taketime, targetid);
			Log.d("FOLLOWME", text);
			String xmlMsg = analyzeXMLMsgHeader(text);
			Message msg = new Message();
			msg.what = 1;
			msg.obj = xmlMsg;
			_handler.sendMessage(msg);
		}

		// 解析响应的数据
		private String analyzeXMLMsgHeader(String xmlStr) {
			String result = "";
			// An empty reply is reported as a network failure without parsing.
			if (xmlStr.equals(""))
				return "发送失败,网络故障";

			try {
				// 获取Document对象
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// Entity references stay as reference nodes instead of being replaced by their
				// text.
				dbf.setExpandEntityReferences(false);
				DocumentBuilder db = dbf.newDocumentBuilder();
				StringReader sr = new StringReader(xmlStr);
				InputSource is = new InputSource(sr);
				Document document = db.parse(is);
				// 取出根元素DocumentElement
				Element root = document.getDocumentElement();
				// 取出第一个RESULT元素的文本
				result = root.getElementsByTagName("RESULT").item(0).getFirstChild().getNodeValue();
			} catch (ParserConfigurationException e) {
				// Parser and I/O errors return their exception message as the result, so the user
				// sees that text in the result box.
				result = e.getMessage();
			} catch (SAXException e) {
				result = e.getMessage();
			} catch (IOException e) {
				result = e.getMessage();
			} catch (NullPointerException e) {
				// 应答没有RESULT元素或RESULT为空
				result = "发送失败,应答无效";
			}
			return result;
		}
	}

	// 处理发送后的消息
	private Handler handler = new Handler() {
		// The handler is created in a field initializer while the activity is built on the main
		// thread, so it is bound to the main looper and this runs on the UI thread, where dialogs
		// may be touched.
		public void handleMessage(Message msg) {
			// The result is shown first; the activity finishes when the user confirms it.
			pd.dismiss();
			showAlertBoxExit((String) msg.obj);
		}
	};
}
