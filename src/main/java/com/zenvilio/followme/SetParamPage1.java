/*
 * Lets the user view and change settings kept in the shared user-settings object from
 * FDocument.Instance(): a server URL, a digits-only number, and two periods, each with a start
 * time, an end time and an integer span. onCreate binds the views, and FillControl copies the
 * stored values into the hour, minute and span fields and the labels. Each edit button opens a
 * dialog whose confirm handler writes one value to the settings object, updates its label and
 * saves that value. The download button starts a worker with a QCHttpMsg and a Handler. The
 * handler then shows the error or passes the reply to AsyData, which parses the XML, writes and
 * saves all eight settings and refreshes the screen.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTDLParameter;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.PMUserSet;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SetParamPage1 extends Activity implements View.OnClickListener
{
	/**
	 * Each edit button opens its own dialog; onClick tells them apart by reference, so every
	 * button here must also be registered in InitializedComponent.
	 */
	private Button _buttonPosUrl;
	private Button _buttonSpNumber;
	private Button _buttonStartTime1;
	private Button _buttonEndTime1;
	private Button _buttonRetSpan1;
	private Button _buttonStartTime2;
	private Button _buttonEndTime2;
	private Button _buttonRetSpan2;
	private Button _buttonDownLoad;
	
	private TextView _textBoxPosUrl;
	private TextView _textBoxSpNumber;
	private TextView _textBoxStartTime1;
	private TextView _textBoxEndTime1;
	private TextView _textBoxRetSpan1;
	private TextView _textBoxStartTime2;
	private TextView _textBoxEndTime2;
	private TextView _textBoxRetSpan2;
	
	/**
	 * Each input box is created anew each time its dialog opens and kept in a field so the confirm
	 * listener can read the box that is currently showing.
	 */
	private EditText _textBoxInputUrl;
	private EditText _textBoxInputSpnumber;
	private EditText _textBoxInputRetSpan1;
	private EditText _textBoxInputRetSpan2;
	
	/**
	 * Shared between ButtonDownLoad_OnClick and DownLoad_handler; the handler reads the result
	 * from this object, not from the Message it receives.
	 */
	private QCHttpMsg _hmsg;
	private ProgressDialog pd;
	
	/**
	 * Working copy of the stored settings. The settings object holds each time as minutes since
	 * midnight, and these fields hold it split into hour and minute. FillControl fills them, and
	 * each time picker opens on them.
	 */
	int  _startHour1;
	int  _startMinute1;
	int  _endHour1;
	int  _endMinute1;
	int  _retSpan1;
	int  _startHour2;
	int  _startMinute2;
	int  _endHour2;
	int  _endMinute2;
	int  _retSpan2;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView; Android throws if content has
		// already been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		setContentView(R.layout.setparampage1);
		
		// Must run after setContentView, since every findViewById here returns null until the
		// layout is inflated.
		InitializedComponent();
	}
	
	private void InitializedComponent() {
		_textBoxPosUrl = (TextView) findViewById(R.id.param_possvrurl);
		_textBoxSpNumber = (TextView) findViewById(R.id.param_spnumber);
		_textBoxStartTime1 = (TextView) findViewById(R.id.param_starttime1);
		_textBoxEndTime1 = (TextView) findViewById(R.id.param_endtime1);
		_textBoxRetSpan1 = (TextView) findViewById(R.id.param_retspan1);
		_textBoxStartTime2 = (TextView) findViewById(R.id.param_starttime2);
		_textBoxEndTime2 = (TextView) findViewById(R.id.param_endtime2);
		_textBoxRetSpan2 = (TextView) findViewById(R.id.param_retspan2);
		
		_buttonPosUrl = (Button) findViewById(R.id.param_setpossvrurl);
		_buttonSpNumber = (Button) findViewById(R.id.param_setspnumber);
		_buttonStartTime1 = (Button) findViewById(R.id.param_setstarttime1);
		_buttonEndTime1 = (Button) findViewById(R.id.param_setendtime1);
		_buttonRetSpan1 = (Button) findViewById(R.id.param_setretspan1);
		_buttonStartTime2 = (Button) findViewById(R.id.param_setstarttime2);
		_buttonEndTime2 = (Button) findViewById(R.id.param_setendtime2);
		_buttonRetSpan2 = (Button) findViewById(R.id.param_setretspan2);
		_buttonDownLoad = (Button) findViewById(R.id.param_buttondownload);
		
		_buttonPosUrl.setOnClickListener(this);
		_buttonSpNumber.setOnClickListener(this);
		_buttonStartTime1.setOnClickListener(this);
		_buttonEndTime1.setOnClickListener(this);
		_buttonRetSpan1.setOnClickListener(this);
		_buttonStartTime2.setOnClickListener(this);
		_buttonEndTime2.setOnClickListener(this);
		_buttonRetSpan2.setOnClickListener(this);
		
		_buttonDownLoad.setOnClickListener(this);
		
		// The URL and number come straight from the settings object; FillControl covers the
		// remaining six values and must run after the labels above are bound.
		_textBoxPosUrl.setText(FDocument.Instance().getUserSet().getPosSvrUrl());
		_textBoxSpNumber.setText(FDocument.Instance().getUserSet().getSpNumber());
		FillControl();
	}

	@Override
	public void onClick(View v) {
		//下载参数
		if (v == _buttonDownLoad) {
			ButtonDownLoad_OnClick();
		}
		//位置服务器网址
		else if(v == _buttonPosUrl)
		{
			ButtonSetPosSvrUrl_OnClick();
		}
		//服务号码
		else if(v == _buttonSpNumber)
		{
			ButtonSetSpNumber_OnClick();
		}
		//开始时间
		else if(v == _buttonStartTime1)
		{
			ButtonStartTime1_OnClick();
		}
		//结束时间
		else if(v == _buttonEndTime1)
		{
			ButtonEndTime1_OnClick();
		}
		//回传间隔
		else if(v == _buttonRetSpan1)
		{
			ButtonRetSpan1_OnClick();
		}
		//开始时间
		else if(v == _buttonStartTime2)
		{
			ButtonStartTime2_OnClick();
		}
		//结束时间
		else if(v == _buttonEndTime2)
		{
			ButtonEndTime2_OnClick();
		}
		//回传间隔
		else if(v == _buttonRetSpan2)
		{
			ButtonRetSpan2_OnClick();
		}
	}	
	
	private void ButtonSetPosSvrUrl_OnClick()
	{
		// The box is prefilled with the stored URL. Cancel closes the dialog and changes nothing.
		// The confirm button takes any text, including an empty string.
		_textBoxInputUrl = new EditText(this);
		_textBoxInputUrl.setText(FDocument.Instance().getUserSet().getPosSvrUrl());
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入网址");
		builder.setView(_textBoxInputUrl);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String newUrl = _textBoxInputUrl.getText().toString();
				FDocument.Instance().getUserSet().setPosSvrUrl(newUrl);
				_textBoxPosUrl.setText(newUrl);
				// The in-memory value is set before SavePosSvrUrl, so the save call writes the new
				// URL.
				FDocument.Instance().getUserSet().SavePosSvrUrl(SetParamPage1.this);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void ButtonSetSpNumber_OnClick()
	{
		_textBoxInputSpnumber = new EditText(this);
		_textBoxInputSpnumber.setText(FDocument.Instance().getUserSet().getSpNumber());
		// DigitsKeyListener with no arguments accepts only the digits 0-9, so the text holds no
		// sign or decimal point but may be empty.
		_textBoxInputSpnumber.setKeyListener(new DigitsKeyListener());//只能输入数字
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入短信特服号");
		builder.setView(_textBoxInputSpnumber);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String spNum = _textBoxInputSpnumber.getText().toString();
				FDocument.Instance().getUserSet().setSpNumber(spNum);
				_textBoxSpNumber.setText(spNum);
				FDocument.Instance().getUserSet().SaveSpNumber(SetParamPage1.this);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void ButtonStartTime1_OnClick()
	{
		// The picker opens on the current hour and minute; the final true selects 24-hour mode, so
		// hourOfDay runs from 0 to 23.
		new TimePickerDialog(this,new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
				_startHour1 = hourOfDay;
				_startMinute1 = minute;
				_textBoxStartTime1.setText("开始时间：" + _startHour1 + ":"+ _startMinute1);
				// Stored as minutes since midnight, for example 8:30 becomes 8 * 60 + 30 = 510,
				// which FillControl later splits back into 8 and 30.
				FDocument.Instance().getUserSet().setStartTime1(_startHour1 * 60 + _startMinute1);
				FDocument.Instance().getUserSet().SaveStartTime1(SetParamPage1.this);
			}
		}, _startHour1, _startMinute1, true).show();
	}	
	private void ButtonEndTime1_OnClick()
	{
		new TimePickerDialog(this,new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				_endHour1 = hourOfDay;
				_endMinute1 = minute;
				_textBoxEndTime1.setText("结束时间：" + _endHour1 + ":"+ _endMinute1);
				// Same encoding as the start time: 17:45 is stored as 17 * 60 + 45 = 1065.
				FDocument.Instance().getUserSet().setEndTime1(_endHour1 * 60 + _endMinute1);
				FDocument.Instance().getUserSet().SaveEndTime1(SetParamPage1.this);
			}}, _endHour1, _endMinute1, true).show();
	}	
	private void ButtonRetSpan1_OnClick()
	{
		_textBoxInputRetSpan1 = new EditText(this);
		_textBoxInputRetSpan1.setText(Integer.toString(_retSpan1));
		_textBoxInputRetSpan1.setKeyListener(new DigitsKeyListener());//只能输入数字
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入数量");
		builder.setView(_textBoxInputRetSpan1);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Falls back to 0 when parsing fails. An empty box fails, and so do digits beyond
				// the int range, such as "99999999999". That 0 is then stored and saved like any
				// other value.
				int num = 0;
				try
				{
					num = Integer.parseInt(_textBoxInputRetSpan1.getText().toString());
				}
				catch(Exception e){}
				_retSpan1 = num;
				_textBoxRetSpan1.setText("回传间隔：" + _retSpan1);
				FDocument.Instance().getUserSet().setRetSpan1(_retSpan1);
				FDocument.Instance().getUserSet().SaveRetSpan1(SetParamPage1.this);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}	
	private void ButtonStartTime2_OnClick()
	{
		new TimePickerDialog(this,new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
				_startHour2 = hourOfDay;
				_startMinute2 = minute;
				_textBoxStartTime2.setText("开始时间：" + _startHour2 + ":"+ _startMinute2);
				// Stored as minutes since midnight, like the first period's times; for example
				// 9:15 becomes 555.
				FDocument.Instance().getUserSet().setStartTime2(_startHour2 * 60 + _startMinute2);
				FDocument.Instance().getUserSet().SaveStartTime2(SetParamPage1.this);
			}
		}, _startHour2, _startMinute2, true).show();
	}	
	private void ButtonEndTime2_OnClick()
	{
		new TimePickerDialog(this,new OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
				_endHour2 = hourOfDay;
				_endMinute2 = minute;
				_textBoxEndTime2.setText("结束时间：" + _endHour2 + ":"+ _endMinute2);
				// Same encoding: 23:59 gives 1439, the largest value the 24-hour picker can
				// produce.
				FDocument.Instance().getUserSet().setEndTime2(_endHour2 * 60 + _endMinute2);
				FDocument.Instance().getUserSet().SaveEndTime2(SetParamPage1.this);
			}
		}, _endHour2, _endMinute2, true).show();
	}
	private void ButtonRetSpan2_OnClick()
	{
		_textBoxInputRetSpan2 = new EditText(this);
		_textBoxInputRetSpan2.setText(Integer.toString(_retSpan2));
		_textBoxInputRetSpan2.setKeyListener(new DigitsKeyListener());//只能输入数字
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入间隔");
		builder.setView(_textBoxInputRetSpan2);  
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Empty or overflowing input leaves num at 0, and that 0 is written to the label,
				// the field and the saved setting.
				int num = 0;
				try
				{
					num = Integer.parseInt(_textBoxInputRetSpan2.getText().toString());
				}
				catch(Exception e){}
				_retSpan2 = num;
				_textBoxRetSpan2.setText("回传间隔：" + _retSpan2);
				FDocument.Instance().getUserSet().setRetSpan2(_retSpan2);
				FDocument.Instance().getUserSet().SaveRetSpan2(SetParamPage1.this);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}	
	private void ButtonDownLoad_OnClick() {
		_hmsg = new QCHttpMsg();
		// The worker is started before the progress dialog exists. This still works because the
		// Handler runs on the main thread, and this method also runs there. No message can be
		// handled until this method returns, and by then pd has been assigned.
		QCSTDLParameter st = new QCSTDLParameter(_hmsg,DownLoad_handler);
	    st.start();
	    pd = new ProgressDialog(SetParamPage1.this);
        pd.setTitle("启程位置");
        pd.setMessage("正在下载参数...");
        pd.show();
	}
	
	/**
	 * Created during field initialisation, so it is bound to the main thread's looper and may
	 * touch views and dialogs directly.
	 */
	private Handler DownLoad_handler =new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			// The progress dialog is dismissed first on both paths, so a failed download does not
			// leave it on screen.
			pd.dismiss();	
			
			// On failure, only the error text is shown, and no setting is changed.
			if(_hmsg.getSuccess() == false)
			{
				Builder builder = new Builder(SetParamPage1.this); 
	            builder.setMessage(_hmsg.getError());
	            builder.setTitle("启程位置");
	            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    dialog.dismiss();
	                }
	            });
	            builder.create(); 
	            builder.show(); 
			} 
			else
			{
				AsyData(_hmsg.getRespString());
			}

		}
	};
	
	
	private void AsyData(String msgContent)
	{
		try
		{
			// DOM parsing of the whole reply held in memory; msgContent is read through a
			// StringReader, so no network or file access happens here.
			DocumentBuilderFactory builderFactory= DocumentBuilderFactory.newInstance();
			try
			{
				// Rejects any reply with a DOCTYPE declaration. When the parser lacks this
				// feature, the exception is swallowed and parsing goes on with default settings.
				builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch(ParserConfigurationException e)
			{
				// 解析器不支持该特性
			}
			DocumentBuilder builder = builderFactory.newDocumentBuilder();
			StringReader stringReader = new StringReader(msgContent);
			InputSource inputSource = new InputSource(stringReader);
			Document doc = builder.parse(inputSource);
			Element root = doc.getDocumentElement();
			
			// Every lookup in this block takes item(0) and its first child with no check. A
			// missing tag or an empty element raises NullPointerException, and the catch below
			// shows it, so no setting is changed.
			String url =    root.getElementsByTagName("URL").item(0).getFirstChild().getNodeValue();
			// getElementsByTagName searches all descendants of root in document order, so item(0)
			// takes the first matching tag wherever it is nested.
			String spnumber =    root.getElementsByTagName("SPNUMBER").item(0).getFirstChild().getNodeValue();
			
			// STARTTIME, ENDTIME and RETSPAN are looked up only inside these two elements, so each
			// period reads its own values.
			Element work1 = (Element)root.getElementsByTagName("WORKTIME1").item(0);
			Element work2 = (Element)root.getElementsByTagName("WORKTIME2").item(0);
			
			String startime1 =    work1.getElementsByTagName("STARTTIME").item(0).getFirstChild().getNodeValue();
			String endtime1 =    work1.getElementsByTagName("ENDTIME").item(0).getFirstChild().getNodeValue();
			String retspan1 =    work1.getElementsByTagName("RETSPAN").item(0).getFirstChild().getNodeValue();
			
			String startime2 =    work2.getElementsByTagName("STARTTIME").item(0).getFirstChild().getNodeValue();
			String endtime2 =    work2.getElementsByTagName("ENDTIME").item(0).getFirstChild().getNodeValue();
			String retspan2 =    work2.getElementsByTagName("RETSPAN").item(0).getFirstChild().getNodeValue();
			
			// Every number is parsed before any setter runs. A non-numeric value throws
			// NumberFormatException here, and the settings object keeps all its old values. Times
			// are expected as minute counts, for example 510 for 8:30.
			int startimeInt1 = Integer.parseInt(startime1);
			int endtimeInt1 = Integer.parseInt(endtime1);
			int retspanInt1 = Integer.parseInt(retspan1);
			
			int startimeInt2 = Integer.parseInt(startime2);
			int endtimeInt2 = Integer.parseInt(endtime2);
			int retspanInt2 = Integer.parseInt(retspan2);

			
			// The settings are written in memory first, and the eight save calls follow, so each
			// save writes the downloaded value.
			FDocument.Instance().getUserSet().setPosSvrUrl(url);
			FDocument.Instance().getUserSet().setSpNumber(spnumber);
			FDocument.Instance().getUserSet().setStartTime1(startimeInt1);
			FDocument.Instance().getUserSet().setEndTime1(endtimeInt1);
			FDocument.Instance().getUserSet().setRetSpan1(retspanInt1);
			FDocument.Instance().getUserSet().setStartTime2(startimeInt2);
			FDocument.Instance().getUserSet().setEndTime2(endtimeInt2);
			FDocument.Instance().getUserSet().setRetSpan2(retspanInt2);
			PMUserSet userSet = FDocument.Instance().getUserSet();
			userSet.SavePosSvrUrl(SetParamPage1.this);
			userSet.SaveSpNumber(SetParamPage1.this);
			userSet.SaveStartTime1(SetParamPage1.this);
			userSet.SaveEndTime1(SetParamPage1.this);
			userSet.SaveRetSpan1(SetParamPage1.this);
			userSet.SaveStartTime2(SetParamPage1.this);
			userSet.SaveEndTime2(SetParamPage1.this);
			userSet.SaveRetSpan2(SetParamPage1.this);
			// FillControl recomputes the hour and minute fields from the stored minute counts, so
			// the next time picker opens on the downloaded times; the URL and number labels are
			// set here.
			FillControl();
			_textBoxPosUrl.setText(url);
			_textBoxSpNumber.setText(spnumber);
			
		}
		catch(IOException | SAXException | ParserConfigurationException e)
		{
			Toast.makeText(SetParamPage1.this, "参数解析失败！" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		catch(Exception e1) 
		{
			Toast.makeText(SetParamPage1.this, "参数解析失败！" + e1.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Rebuilds the working fields and the six time and span labels from the settings object; used
	 * on start and after a download.
	 */
	private void FillControl()
	{
		// Integer division gives the hour, and the subtraction gives the remainder: 510 / 60 = 8,
		// and 510 - 8 * 60 = 30, which makes 8:30.
		_startHour1 = FDocument.Instance().getUserSet().getStartTime1() / 60;
		_startMinute1 = FDocument.Instance().getUserSet().getStartTime1() - _startHour1 * 60;
		_endHour1 = FDocument.Instance().getUserSet().getEndTime1() / 60;
		_endMinute1 = FDocument.Instance().getUserSet().getEndTime1() - _endHour1 * 60;
		// Spans are copied as stored, so the next span dialog opens prefilled with this number.
		_retSpan1 = FDocument.Instance().getUserSet().getRetSpan1();
		_startHour2 = FDocument.Instance().getUserSet().getStartTime2() / 60;
		_startMinute2 = FDocument.Instance().getUserSet().getStartTime2() - _startHour2 * 60;
		_endHour2 = FDocument.Instance().getUserSet().getEndTime2() / 60;
		_endMinute2 = FDocument.Instance().getUserSet().getEndTime2() - _endHour2 * 60;
		_retSpan2 = FDocument.Instance().getUserSet().getRetSpan2();
		
		// The labels print hour and minute as plain integers joined by a colon, using the same
		// format as the time-set listeners above.
		_textBoxStartTime1.setText("开始时间：" + _startHour1 + ":"+ _startMinute1);
		_textBoxEndTime1.setText("结束时间：" + _endHour1 + ":"+ _endMinute1);
		_textBoxRetSpan1.setText("回传间隔：" + _retSpan1);
		_textBoxStartTime2.setText("开始时间：" + _startHour2 + ":"+ _startMinute2);
		_textBoxEndTime2.setText("结束时间：" + _endHour2 + ":"+ _endMinute2);
		_textBoxRetSpan2.setText("回传间隔：" + _retSpan2);
	}	
}
