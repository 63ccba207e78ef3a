/*
 * Shows the phone's IMSI and IMEI from TelephonyManager and lets the user edit and send a SIM
 * number held in FDocument's user settings. The number must be exactly 11 characters, and it is
 * saved both on focus loss and when the send button is pressed. Sending also creates a new
 * QCHttpMsg, passes it with _handler to a QCSTSendDevInfo started with start(), and shows a
 * progress dialog. When _handler receives a message it closes the dialog and reports success, or
 * the error text from _hmsg.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTSendDevInfo;
import com.zenvilio.followme.data.FDocument;

// 第三页设置
public class SetParamPage3 extends Activity implements View.OnClickListener 
{
	private TextView _tvIMSI;
	private TextView _tvIMEI;
	private EditText _etSimNo;
	private Button _btSendSimNo;
	
	/**
	 * onClick assigns these before the send starts, and _handler reads both, so the handler
	 * depends on a send having been started first.
	 */
	private QCHttpMsg _hmsg;
	private ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置标题条不显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 禁止横向显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setparampage3);
			
		InitializedComponent();
	}
	
	private void InitializedComponent() 
	{
		_tvIMSI = (TextView)findViewById(R.id.param_imsi);
		_tvIMEI = (TextView)findViewById(R.id.param_imei);
		_etSimNo = (EditText)findViewById(R.id.param_simno);
		_btSendSimNo = (Button)findViewById(R.id.param_senddevinfo);
		
		// The IMSI and IMEI are only displayed; nothing on this page stores them.
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
		String imsi = telephonyManager.getSubscriberId();
		String imei = telephonyManager.getDeviceId();
		
		_tvIMSI.setText(imsi);
		_tvIMEI.setText(imei);
		_etSimNo.setText(FDocument.Instance().getUserSet().getSimNo());
		
		_etSimNo.setOnFocusChangeListener(focusChangeListener);
		_btSendSimNo.setOnClickListener(this);
	}
	
	// 卡号输入框失去焦点时保存卡号
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() 
	{  
	    public void onFocusChange(View v, boolean hasFocus) 
	    {  
	        if (!hasFocus) 
	        {  
	            switch (v.getId()) 
	            {    
	            case R.id.param_simno:    
	            {
	            	String simNo = _etSimNo.getText().toString();
	            	// Only the character count is checked, so any 11-character text passes, while
	            	// "1234567890" (10 characters) is rejected with a toast.
	            	if ( simNo.length() != 11 )
	            	{
	            		Toast.makeText(SetParamPage3.this, "卡号必须为11个字符", Toast.LENGTH_LONG).show();
	            	}
	            	else
	            	{
	            		FDocument.Instance().getUserSet().setSimNo(simNo);
	            		FDocument.Instance().getUserSet().SaveSimNo(SetParamPage3.this);
	            	}
	            }
	            	break;
	            }
	        }  
	    }  
	};

	@Override
	public void onClick(View v) 
	{
		if ( v == _btSendSimNo )
		{
			String simNo = _etSimNo.getText().toString();
        	if ( simNo.length() != 11 )
        	{
        		Toast.makeText(SetParamPage3.this, "卡号必须为11个字符", Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		// The number is stored before the send starts, in the same way as on the
        		// focus-loss path.
        		FDocument.Instance().getUserSet().setSimNo(simNo);
        		FDocument.Instance().getUserSet().SaveSimNo(SetParamPage3.this);
        		
				_hmsg = new QCHttpMsg();
				QCSTSendDevInfo st = new QCSTSendDevInfo(_hmsg, _handler);
				st.start();
				
				// The dialog is shown after start(), and only _handler dismisses it.
				pd = new ProgressDialog(SetParamPage3.this);
				pd.setTitle("启程位置");
				pd.setMessage("正在上发设备信息...");
				pd.show();
        	}
		}
	}
	/**
	 * This Handler is created as a field while the activity is built on the main thread, so
	 * handleMessage runs there and may touch views and toasts. It reacts the same way to any
	 * message it receives.
	 */
	private Handler _handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	super.handleMessage(msg);
        	pd.dismiss();
			if ( _hmsg.getSuccess() )
			{
				Toast.makeText(SetParamPage3.this, "发送成功", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(SetParamPage3.this, "发送失败!" + _hmsg.getError(), Toast.LENGTH_LONG).show();
			}
        }
    };
}
