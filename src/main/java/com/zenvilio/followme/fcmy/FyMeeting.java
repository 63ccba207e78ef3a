/*
 * Collects a meeting record (type, start and end date and time, place and content) and hands it to
 * a background WQMeeting thread under a new random UUID. The type choices come from FDocument's
 * meeting types, read when the activity is constructed, and the chosen entry's id is kept in
 * meetingTypeId. Date and time fields start at the current moment and are changed through the
 * public picker handlers that take a View. Sending checks that each field is filled and that end
 * is after start, then shows a progress dialog that sendHandler closes when the reply arrives.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQMeeting;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMeetingType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class FyMeeting extends Activity {
    
	private EditText fyMeetingTypeEditText;
	private EditText fyMeetingStartDateEditText;
	private EditText fyMeetingStartTimeEditText;
	private EditText fyMeetingEndDateEditText;
	private EditText fyMeetingEndTimeEditText;
	private EditText fyMeetingPlaceEditText;
	private EditText fyMeetingContentEditText;
	private Button fyMeetingOkButton;
	private Button fyMeetingCancelButton;
	private ProgressDialog pd;
    private QCHttpMsg _hmsg;
    
    /**
     * Null until a type is picked in fyselectmeetingtype; the OK check tests the type text, not
     * this field.
     */
    private String meetingTypeId;
    String[] arrayStrings;
    /**
     * Read once at construction. arrayStrings is built from this same list, so index i in both
     * refers to the same type.
     */
    List<FyMeetingType> fyMeetingTypes = FDocument.Instance().getFyMeetingTypes();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fymeeting);
        init();
    }

	private void init() {    	
    	fyMeetingTypeEditText = (EditText)findViewById(R.id.fymeetingtypeedittext);
    	fyMeetingStartDateEditText = (EditText)findViewById(R.id.fymeetingstartdateedittext);
    	fyMeetingStartTimeEditText = (EditText)findViewById(R.id.fymeetingstarttimeedittext);
    	fyMeetingEndDateEditText = (EditText)findViewById(R.id.fymeetingenddateedittext);
    	fyMeetingEndTimeEditText = (EditText)findViewById(R.id.fymeetingendtimeedittext);
    	fyMeetingPlaceEditText = (EditText)findViewById(R.id.fymeetingplaceedittext);
    	fyMeetingContentEditText = (EditText)findViewById(R.id.fymeetingcontentedittext);
    	

		//用于设置时间日期为系统当前时间.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-M-dd");
		// The prefill uses yyyy-M-dd and the pickers write unpadded months and days. The
		// yyyy-MM-dd parse in the OK handler accepts both, because SimpleDateFormat ignores letter
		// counts when it parses delimited numbers.
		String dateText = dateformat1.format(new Date());
		fyMeetingStartDateEditText.setText(dateText);
		fyMeetingEndDateEditText.setText(dateText);
		
		SimpleDateFormat dateformat2 = new SimpleDateFormat("HH:mm");
		String timeText = dateformat2.format(new Date());
		// Start and end get the same minute, so sending without changing a time fails the
		// end-after-start check.
		fyMeetingStartTimeEditText.setText(timeText);
		fyMeetingEndTimeEditText.setText(timeText);
    	
    	fyMeetingOkButton = (Button)findViewById(R.id.fymeetingokbutton);
    	fyMeetingCancelButton = (Button)findViewById(R.id.fymeetingcancelbutton);
    	fyMeetingCancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
    	});
    	
        // An empty type list gives an empty array, and the type dialog then offers no choices.
        arrayStrings = new String[fyMeetingTypes.size()];
    	for(int i=0;i<fyMeetingTypes.size();i++){
    		arrayStrings[i] = fyMeetingTypes.get(i).getComment();
    	}
    	
    	fyMeetingOkButton.setOnClickListener(new OnClickListener() {

    		@Override
    		public void onClick(View v){
    			// Checks run in a fixed order and only the first empty field is reported.
    			if (fyMeetingTypeEditText.getText().toString().equals(""))
    				ShowAlertBox("请先选择会议类型");
    			else if (fyMeetingStartDateEditText.getText().toString().equals(""))
    				ShowAlertBox("请先选择开始日期");
    			else if (fyMeetingEndDateEditText.getText().toString().equals(""))
    				ShowAlertBox("请先选择结束日期");
    			else if (fyMeetingStartTimeEditText.getText().toString().equals(""))
    				ShowAlertBox("请先选择开始时间");
    			else if (fyMeetingEndTimeEditText.getText().toString().equals(""))
    				ShowAlertBox("请先选择结束时间");
    			else {
    				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm") ;
    				start = fyMeetingStartDateEditText.getText().toString()+" "+fyMeetingStartTimeEditText.getText().toString();
    				end = fyMeetingEndDateEditText.getText().toString()+" "+fyMeetingEndTimeEditText.getText().toString();
    				Date startDate=null,endDate=null;
    				try {
    					startDate = format.parse(start);
    					endDate = format.parse(end);
    					// Equal times are rejected, because a 0 ms difference counts as not after:
    					// 10:00 to 10:00 fails.
    					if (endDate.getTime()-startDate.getTime()<=0){
    						ShowAlertBox("结束时间必须大于开始时间！");
    						return;
    					}
						
					} catch (ParseException e) {
						// On a parse failure the order check is skipped and sending continues with
						// the strings as typed.
						e.printStackTrace();
					}
    				
					_hmsg = new QCHttpMsg();
					// A new UUID is made on each press. The type is passed both as its id and as
					// its text.
					WQMeeting wq = new WQMeeting(_hmsg, sendHandler,UUID.randomUUID().toString(),meetingTypeId,fyMeetingTypeEditText.getText().toString(),fyMeetingPlaceEditText.getText().toString(),fyMeetingContentEditText.getText().toString(),start,end);
					wq.start();

					// Replies through sendHandler run on the main thread only after this click
					// handler returns, so pd is assigned by the time handleMessage dismisses it.
					pd = new ProgressDialog(FyMeeting.this);
					pd.setTitle("示例公司");
					pd.setMessage("正在发送...");
					pd.show();
					
    			}
    			
    		}
    	});
    }

	/**
	 * Hold the joined date and time text exactly as typed, and this text is what WQMeeting
	 * receives.
	 */
	String start,end;
	public void fyselectmeetingtype(View view){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("会议类型")
		.setSingleChoiceItems(arrayStrings,0,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// which indexes both arrayStrings and fyMeetingTypes; cancel closes the dialog as
				// soon as one item is tapped.
				fyMeetingTypeEditText.setText(arrayStrings[which]);
				meetingTypeId = fyMeetingTypes.get(which).getId();
				dialog.cancel();					
			}
		});
		builder.create().show();
	}

	public void fymeetingselectstartdate(View view){

		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				// DatePicker months are 0-based, hence the + 1: the third month arrives as 2 and
				// is written as 3.
				fyMeetingStartDateEditText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}

	public void fymeetingselectstarttime(View view){
		Calendar c = Calendar.getInstance();
		
		TimePickerDialog dlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {

				// Hours and minutes are not zero-padded, so 9:05 is written as 9:5; the HH:mm
				// parse still reads it.
				fyMeetingStartTimeEditText.setText(hourOfDay + ":" + minute);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dlg.show();
	}
	
	public void fymeetingselectenddate(View view){

		Calendar c = Calendar.getInstance();
		DatePickerDialog dlg = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				fyMeetingEndDateEditText.setText(year + "-" + (month + 1) + "-" + dayOfMonth);
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		dlg.show();
	}

	public void fymeetingselectendtime(View view){
		Calendar c = Calendar.getInstance();
		
		TimePickerDialog dlg = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker tp, int hourOfDay, int minute) {

				fyMeetingEndTimeEditText.setText(hourOfDay + ":" + minute);
			}
		}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
		dlg.show();
	}
	
	/**
	 * Created with the activity on the main thread. what == 0 means success; any other value is
	 * expected to carry an "error" string in the message data, which becomes the alert text.
	 */
	private Handler sendHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is closed before either alert appears.
			pd.dismiss();

			if (msg.what == 0) {
				ShowAlertBoxExit("上发成功");
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}

		}
	};
	
	private void ShowAlertBox(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}
	
	/**
	 * Works like ShowAlertBox, but its OK button also finishes the activity; it is used after a
	 * successful send.
	 */
	private void ShowAlertBoxExit(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});

		builder.create().show();
	}
}
