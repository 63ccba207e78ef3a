/*
 * Shows and edits nine text settings and three on/off flags held by
 * FDocument.Instance().getUserSet(). onCreate sets up the window and inflates the layout, and
 * InitializedComponent binds the views, fills them from the settings, and only then attaches the
 * listeners. A text field is written back and saved when it loses focus, and a flag is saved as
 * soon as its checkbox toggles. saveSetting repeats every text-field save from onPause and
 * onDestroy, so edits in a field that still has focus are also kept. Numeric fields go through
 * Integer.parseInt; on bad input a toast is shown or the field is skipped, and the stored value
 * stays as it was.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvilio.followme.data.FDocument;

// 第二页设置
public class SetParamPage2 extends Activity 
{
	/**
	 * These views are bound once in InitializedComponent, and both listeners read them, so they
	 * must be assigned before any listener can fire.
	 */
	private EditText _etPhotoUrl;
	private EditText _etUpdateUrl;
	private EditText _etFactory;
	private CheckBox _cbIsRunService;
	private CheckBox _cbIsAllGpsPos;
	private EditText _etScanSpan;
	private EditText _etTrackSpan;
	private EditText _etTrackCount;
	private CheckBox _cbBWorkTrack;
	private EditText _etAdminPassword;
	private EditText _etCustomerDistance;
	private EditText _etCheckPosDistance;

	
	/**
	 * requestWindowFeature has to run before setContentView, because Android rejects window
	 * features once content has been added.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 设置标题条不显示
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 禁止横向显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.setparampage2);
			
		// This must follow setContentView, since findViewById returns views only from the inflated
		// layout.
		InitializedComponent();
	}
	
	private void InitializedComponent() 
	{
		_etPhotoUrl = (EditText)findViewById(R.id.param_photourl);
		_etUpdateUrl = (EditText)findViewById(R.id.param_updateurl);
		_etFactory = (EditText)findViewById(R.id.param_factory);
		_cbIsRunService = (CheckBox)findViewById(R.id.param_isrunservice);
		_cbIsAllGpsPos = (CheckBox)findViewById(R.id.param_isallgpspos);
		_etScanSpan = (EditText)findViewById(R.id.param_scanspan);
		_etTrackSpan = (EditText)findViewById(R.id.param_trackspan);
		_etTrackCount = (EditText)findViewById(R.id.param_trackcount);
		_cbBWorkTrack = (CheckBox)findViewById(R.id.param_bworktrack);
		_etAdminPassword = (EditText)findViewById(R.id.param_adminpassword);
		_etCustomerDistance = (EditText)findViewById(R.id.param_customerdistance);
		_etCheckPosDistance = (EditText)findViewById(R.id.param_checkposdistance);
		
		// Integer settings are turned into text with String.valueOf, so a stored value of 30 shows
		// as "30" and can be parsed back unchanged.
		_etPhotoUrl.setText(FDocument.Instance().getUserSet().getPhotoUrl());
		_etUpdateUrl.setText(FDocument.Instance().getUserSet().getUpdateSvrURL());
		_etFactory.setText(FDocument.Instance().getUserSet().getFactory());
		_etScanSpan.setText(String.valueOf(FDocument.Instance().getUserSet().getScanSpan()));
		_etTrackCount.setText(String.valueOf(FDocument.Instance().getUserSet().getTrackCount()));
		_etTrackSpan.setText(String.valueOf(FDocument.Instance().getUserSet().getTrackSpan()));
		_etAdminPassword.setText(FDocument.Instance().getUserSet().getAdminPassword());
		_etCustomerDistance.setText(String.valueOf(FDocument.Instance().getUserSet().getCustomerDistance()));
		_etCheckPosDistance.setText(String.valueOf(FDocument.Instance().getUserSet().getCheckPosDistance()));
		
		// The flags use different encodings: run-service and bWorkTrack show as checked when the
		// stored value is 0, while all-GPS shows as checked when it is nonzero. A stored 2 for
		// run-service therefore shows unchecked, and toggling it twice writes back 1, not 2.
		if ( FDocument.Instance().getUserSet().getIsRunService() == 0 )
			_cbIsRunService.setChecked(true);
		else
			_cbIsRunService.setChecked(false);
		if ( FDocument.Instance().getUserSet().getIsAllGpsPos() == 0 )
			_cbIsAllGpsPos.setChecked(false);
		else
			_cbIsAllGpsPos.setChecked(true);
		if ( FDocument.Instance().getUserSet().getBWorkTrack() == 0 )
			_cbBWorkTrack.setChecked(true);
		else
			_cbBWorkTrack.setChecked(false);
			
		// Listeners are attached only after the values above are set, so the setChecked calls do
		// not trigger checkListener and no save runs while the page is being filled.
		_etPhotoUrl.setOnFocusChangeListener(focusChangeListener);
		_etUpdateUrl.setOnFocusChangeListener(focusChangeListener);
		_etFactory.setOnFocusChangeListener(focusChangeListener);
		_etScanSpan.setOnFocusChangeListener(focusChangeListener);
		_etTrackSpan.setOnFocusChangeListener(focusChangeListener);
		_etTrackCount.setOnFocusChangeListener(focusChangeListener);
		_etAdminPassword.setOnFocusChangeListener(focusChangeListener);
		_etCheckPosDistance.setOnFocusChangeListener(focusChangeListener);
		_etCustomerDistance.setOnFocusChangeListener(focusChangeListener);
		
		_cbIsRunService.setOnCheckedChangeListener(checkListener);
		_cbIsAllGpsPos.setOnCheckedChangeListener(checkListener);
		_cbBWorkTrack.setOnCheckedChangeListener(checkListener);
	}
	
	// 输入框失去焦点时保存对应设置
	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() 
	{  
	    // The listener acts only when a field loses focus, and v.getId() picks the case. Each case
	    // calls the setter first and then the matching Save method, with the activity passed as
	    // the context.
	    public void onFocusChange(View v, boolean hasFocus) 
	    {  
	        if (!hasFocus) 
	        {  
	            switch (v.getId()) 
	            {    
	            case R.id.param_photourl:    
	            {
	            	FDocument.Instance().getUserSet().setPhotoUrl(_etPhotoUrl.getText().toString());
	            	FDocument.Instance().getUserSet().SavePhotoUrl(SetParamPage2.this);
	            }
	            	break;
	            case R.id.param_updateurl:
	            {
	            	FDocument.Instance().getUserSet().setUpdate(_etUpdateUrl.getText().toString());
	            	FDocument.Instance().getUserSet().SaveUpdateUrl(SetParamPage2.this);
	            }
	            	break;
	            case R.id.param_factory:
	            {
	            	FDocument.Instance().getUserSet().setFactory(_etFactory.getText().toString());
	            	FDocument.Instance().getUserSet().SaveFactory(SetParamPage2.this);
	            }
	            	break;
	            case R.id.param_scanspan:
	            {
	            	try
	            	{
		            	// Integer.parseInt throws for empty, non-numeric or out-of-range text such
		            	// as "" or "abc". The setter is then skipped, the old value is kept, and a
		            	// toast is shown.
		            	FDocument.Instance().getUserSet().setScanSpan(Integer.parseInt(_etScanSpan.getText().toString()));
		            	FDocument.Instance().getUserSet().SaveScanSpan(SetParamPage2.this);
	            	}
	            	catch ( Exception exp )
	            	{
	            		Toast.makeText(SetParamPage2.this, "保存扫描间隔失败！请检查输入", Toast.LENGTH_LONG).show();
	            	}
	            }
	            	break;
	            case R.id.param_trackspan:
	            {
	            	try
	            	{
		            	// The same parse-then-save pattern applies here; note that this save
		            	// method is spelled saveTrackSpan, in lower camel case.
		            	FDocument.Instance().getUserSet().setTrackSpan(Integer.parseInt(_etTrackSpan.getText().toString()));
		            	FDocument.Instance().getUserSet().saveTrackSpan(SetParamPage2.this);
	            	}
	            	catch ( Exception exp )
	            	{
	            		Toast.makeText(SetParamPage2.this, "保存跟踪定位间隔失败！请检查输入", Toast.LENGTH_LONG).show();
	            	}
	            }
	            	break;
	            case R.id.param_trackcount:
	            {
	            	try
	            	{
		            	FDocument.Instance().getUserSet().setTrackCount(Integer.parseInt(_etTrackCount.getText().toString()));
		            	FDocument.Instance().getUserSet().SaveTrackCount(SetParamPage2.this);
	            	}
	            	catch ( Exception exp )
	            	{
	            		Toast.makeText(SetParamPage2.this, "保存跟踪定位次数失败！请检查输入", Toast.LENGTH_LONG).show();
	            	}
	            }
	            	break;
	            case R.id.param_adminpassword:
	            {
	            	// Text shorter than 6 characters, such as "12345" (length 5), is not stored
	            	// and a toast is shown; text of 6 or more characters is saved as typed.
	            	if ( _etAdminPassword.getText().toString().length() < 6 )
	            	{
	            		Toast.makeText(SetParamPage2.this, "密码须6个以上字符", Toast.LENGTH_LONG).show();
	            	}
	            	else
	            	{
	            		FDocument.Instance().getUserSet().setAdminPassword(_etAdminPassword.getText().toString());
	            		FDocument.Instance().getUserSet().SaveAdminPassword(SetParamPage2.this);
	            	}
	            }
	            	break;
	            case R.id.param_customerdistance:
	            {
	            	int distance;
	            	try
	            	{
	            		distance = Integer.parseInt(_etCustomerDistance.getText().toString());
	            		FDocument.Instance().getUserSet().setCustomerDistance(distance);
	            		FDocument.Instance().getUserSet().SaveCustomerDistance(SetParamPage2.this);
	            	}
	            	catch ( Exception exp )
	            	{
	            		// This break leaves the switch. A bad distance is dropped without a toast,
	            		// unlike the span and count fields, and the old distance stays stored.
	            		break;
	            	}
	            }
	            	break;
	            case R.id.param_checkposdistance:
	            {
	            	int distance;
	            	try
	            	{
	            		distance = Integer.parseInt(_etCheckPosDistance.getText().toString());
	            		FDocument.Instance().getUserSet().setCheckPosDistance(distance);
	            		FDocument.Instance().getUserSet().SaveCheckPosDistance(SetParamPage2.this);
	            	}
	            	catch ( Exception exp )
	            	{
	            		break;
	            	}
	            }
	            	break;
	            }
	        }  
	    }  
	};
	
	/**
	 * The listener finds the checkbox by reference comparison and saves its flag at once, using
	 * the inverse of the mapping applied in InitializedComponent.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) 
		{
			if ( buttonView == _cbIsRunService )
			{
				// 是否运行定位服务
				if ( isChecked )
					FDocument.Instance().getUserSet().setIsRunService(0);
				else
					FDocument.Instance().getUserSet().setIsRunService(1);
				
				FDocument.Instance().getUserSet().SaveIsRunService(SetParamPage2.this);
			}
			else if ( buttonView == _cbIsAllGpsPos )
			{
				// 是否定位所有GPS点
				if ( isChecked )
					FDocument.Instance().getUserSet().setIsAllGpsPos(1);
				else
					FDocument.Instance().getUserSet().setIsAllGpsPos(0);
				
				FDocument.Instance().getUserSet().SaveIsAllGpsPos(SetParamPage2.this);
			}
			else if ( buttonView == _cbBWorkTrack )
			{
				// Checked maps to 0 and unchecked to 1, which matches the run-service flag and is
				// the opposite of all-GPS.
				if ( isChecked )
					FDocument.Instance().getUserSet().setBWorkTrack(0);
				else
					FDocument.Instance().getUserSet().setBWorkTrack(1);
				
				FDocument.Instance().getUserSet().SaveBWorkTrack(SetParamPage2.this);
			}
		}
	};
	/**
	 * Writes all nine text fields regardless of focus, using the same validation as the focus
	 * listener. The flags are left out because each toggle has already saved them. Because this
	 * runs from both onPause and onDestroy, bad input can show the same toast twice.
	 */
	private void saveSetting() 
	{
		FDocument.Instance().getUserSet().setPhotoUrl(_etPhotoUrl.getText().toString());
    	FDocument.Instance().getUserSet().SavePhotoUrl(SetParamPage2.this);
    	
    	FDocument.Instance().getUserSet().setUpdate(_etUpdateUrl.getText().toString());
    	FDocument.Instance().getUserSet().SaveUpdateUrl(SetParamPage2.this);
    	
    	FDocument.Instance().getUserSet().setFactory(_etFactory.getText().toString());
    	FDocument.Instance().getUserSet().SaveFactory(SetParamPage2.this);
    	
    	try
    	{
	    	FDocument.Instance().getUserSet().setScanSpan(Integer.parseInt(_etScanSpan.getText().toString()));
	    	FDocument.Instance().getUserSet().SaveScanSpan(SetParamPage2.this);
    	}
    	catch ( Exception exp )
    	{
    		Toast.makeText(SetParamPage2.this, "保存扫描间隔失败！请检查输入", Toast.LENGTH_LONG).show();
    	}
    	
    	try
    	{
	    	FDocument.Instance().getUserSet().setTrackSpan(Integer.parseInt(_etTrackSpan.getText().toString()));
	    	FDocument.Instance().getUserSet().saveTrackSpan(SetParamPage2.this);
    	}
    	catch ( Exception exp )
    	{
    		Toast.makeText(SetParamPage2.this, "保存跟踪定位间隔失败！请检查输入", Toast.LENGTH_LONG).show();
    	}
    	
    	try
    	{
	    	FDocument.Instance().getUserSet().setTrackCount(Integer.parseInt(_etTrackCount.getText().toString()));
	    	FDocument.Instance().getUserSet().SaveTrackCount(SetParamPage2.this);
    	}
    	catch ( Exception exp )
    	{
    		Toast.makeText(SetParamPage2.this, "保存跟踪定位次数失败！请检查输入", Toast.LENGTH_LONG).show();
    	}
    	
    	// Even when the password is rejected, the other fields in this method are still saved,
    	// because each field is handled on its own.
    	if ( _etAdminPassword.getText().toString().length() < 6 )
    	{
    		Toast.makeText(SetParamPage2.this, "密码须6个以上字符", Toast.LENGTH_LONG).show();
    	}
    	else
    	{
    		FDocument.Instance().getUserSet().setAdminPassword(_etAdminPassword.getText().toString());
    		FDocument.Instance().getUserSet().SaveAdminPassword(SetParamPage2.this);
    	}
    	
    	// One variable serves both distance parses. A failure in either is swallowed, and the
    	// previous stored value is kept.
    	int distance;
    	try
    	{
    		distance = Integer.parseInt(_etCustomerDistance.getText().toString());
    		FDocument.Instance().getUserSet().setCustomerDistance(distance);
    		FDocument.Instance().getUserSet().SaveCustomerDistance(SetParamPage2.this);
    	}
    	catch ( Exception exp )
    	{
    	}
    	
    	try
    	{
    		distance = Integer.parseInt(_etCheckPosDistance.getText().toString());
    		FDocument.Instance().getUserSet().setCheckPosDistance(distance);
    		FDocument.Instance().getUserSet().SaveCheckPosDistance(SetParamPage2.this);
    	}
    	catch ( Exception exp )
    	{
    	}
	}
	@Override
	protected void onRestart() 
	{
		super.onRestart();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
	}
	@Override
	protected void onPause() 
	{
		// Saving here runs each time the page leaves the foreground, so edits are kept even if the
		// process is later ended without reaching onDestroy.
		saveSetting();
		super.onPause();
	}
	@Override
	protected void onDestroy() 
	{
		// Usually this repeats the writes from the onPause just before it, with the same field
		// contents.
		saveSetting();
		super.onDestroy();
	}
}
