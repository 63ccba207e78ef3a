/*
 * Lets a user file a leave request. onCreate fills default dates and times and wires the buttons.
 * The picker methods overwrite the reason, date and time fields, and the OK handler checks them,
 * then starts a WQWorkNo thread with the chosen work-state id and shows a progress dialog. The
 * result comes back through sendHandler, which closes the dialog and either shows the error text
 * or stores the request in FDocument's user settings. The start and end fields are set on OK and
 * read again when the result arrives.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQWorkNo;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyWorkState;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FyAskForLeave extends Activity {
	/**
	 * Loaded once, in the constructor, from FDocument. Its order fixes the index shared by
	 * arrayStrings and fyselectreason.
	 */
	List<FyWorkState> fyWorkStates;
	private EditText fyrestEditText;
	private EditText fyremarkEditText;
	private EditText fystarttimeEditText;
	private EditText fyendtimeEditText;
	private EditText fystartdateEditText;
	private EditText fyenddateEditText;
	/**
	 * Date text, a space, then time text, built on OK. These are fields because sendHandler saves
	 * them later, when the result arrives.
	 */
	String start;
	String end;
	private QCHttpMsg _hmsg;
	
	private Button fyOkButton;
	private Button fyCancelButton;
	String[] arrayStrings;
	private ProgressDialog pd;
	/**
	 * Set only when a reason is picked in fyselectreason, then passed to WQWorkNo.
	 */
	private String workStateId;

	public FyAskForLeave() {
		fyWorkStates =FDocument.Instance().getFyWorkStates() ;
		
	}
	
	/**
	 * Created during construction, so it is bound to the main thread's looper. A what of 0 means
	 * success. Any other value carries its message in the data bundle under "error".
	 */
	private Handler sendHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// The user may have cancelled the dialog and left the screen before the reply; then the
			// leave is still saved below, and the alert methods show nothing on the finished activity.
			if(msg.what == 0){
				ShowAlertBoxExit("上发成功");
				
				// The alert does not block, so these steps run right after it is shown. The reason
				// and remark are read from the edit texts as they are at that moment, and "1"
				// marks the request as active.
				FDocument.Instance().getUserSet().setIsAskForLeave("1");
				FDocument.Instance().getUserSet().setAFLThing(fyrestEditText.getText().toString());  
				FDocument.Instance().getUserSet().setAFLStartTime(start);
				FDocument.Instance().getUserSet().setAFLEndTime(end);
				FDocument.Instance().getUserSet().setAFLRemark(fyremarkEditText.getText().toString());
				
				FDocument.Instance().getUserSet().SaveIsAskForLeave(FyAskForLeave.this);
				FDocument.Instance().getUserSet().SaveAFLThing(FyAskForLeave.this);
				FDocument.Instance().getUserSet().SaveAFLStartTime(FyAskForLeave.this);
				FDocument.Instance().getUserSet().SaveAFLEndTime(FyAskForLeave.this);
				FDocument.Instance().getUserSet().SaveAFLRemark(FyAskForLeave.this);
				  
				           
			}
			else 	{		
				// The error text is shown as it is, and the form stays open so the user can retry.
				String strError = msg.getData().getString("error");
				
				ShowAlertBox(strError);
			}
		}
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyaskforleave);
		
		// Shown on every open, before the fields are set up.
		ShowAlertBox("        此功能必须经本部门主管和人事同意才可使用，否则将视为无效 !");
		
		fyrestEditText = (EditText) findViewById(R.id.fyrestedittext);
		fyremarkEditText = (EditText) findViewById(R.id.fyremark); 
		fystarttimeEditText = (EditText) findViewById(R.id.fystarttimeedittext);
		fyendtimeEditText = (EditText) findViewById(R.id.fyendtimeedittext);
		fystartdateEditText = (EditText) findViewById(R.id.fystartdateedittext);
		fyenddateEditText = (EditText) findViewById(R.id.fyenddateedittext);
		
		// Both dates default to today and both times to the current hour, so start equals end. An
		// unchanged form gives leaveLength 0 and is rejected on OK.
		SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyy-M-dd");
		String dateText = dateformat1.format(new Date());
		
		fystartdateEditText.setText(dateText);
		fyenddateEditText.setText(dateText);
		
		// Minutes are dropped, for example 14:37 becomes "14:00", the same whole-hour form the
		// time pickers write.
		SimpleDateFormat dateformat2 = new SimpleDateFormat("HH:00");
		String timeText = dateformat2.format(new Date());
		
		fystarttimeEditText.setText(timeText);
		fyendtimeEditText.setText(timeText);
		
		fyOkButton = (Button) findViewById(R.id.fyokbutton);
		fyCancelButton = (Button) findViewById(R.id.fycancelbutton);
		
		fyCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 取消
				FyAskForLeave.this.finish();
			}
		});
		
		// Labels go in the same order as fyWorkStates, so an index picked in the reason list maps
		// back to its item.
		arrayStrings = new String[fyWorkStates.size()];
		for(int i=0;i<fyWorkStates.size();i++)
			arrayStrings[i] = fyWorkStates.get(i).getComment();
		
		fyOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in this order, and only the first empty field is reported. A
				// non-empty field is not checked for format here.
				if(fyrestEditText.getText().toString().equals(""))
				{
					ShowAlertBox("请先选择事由");
				}
				else  if(fystartdateEditText.getText().toString().equals(""))
				{
					ShowAlertBox("请先选择开始日期");
				}
				else  if(fyenddateEditText.getText().toString().equals(""))
				{
					ShowAlertBox("请先选择结束日期");
				}
				else  if(fystarttimeEditText.getText().toString().equals(""))
				{
					ShowAlertBox("请先选择开始时间");
				}
				else  if(fyendtimeEditText.getText().toString().equals(""))
				{
					ShowAlertBox("请先选择结束时间");
				}
				else 
				{
					// The pickers write a month and day without zero padding and hours such as
					// "9:00". SimpleDateFormat accepts fewer digits for numeric fields that are
					// separated by other characters, so that text still parses with this pattern.
					SimpleDateFormat  format   =   new SimpleDateFormat("yyyy-MM-dd HH:mm");  

					start = fystartdateEditText.getText().toString()+" "+fystarttimeEditText.getText().toString();
					end = fyenddateEditText.getText().toString()+" "+fyendtimeEditText.getText().toString();
					
                    try { 
						
						Date  startDate = format.parse(start); 
						Date  endDate = format.parse(end); 
						// leaveLength is the length of the leave in milliseconds, for example 09:00
						// to 17:00 gives 28,800,000. timeLeft is the time left until the end, so a
						// range lying wholly in the past is rejected.
						long leaveLength = endDate.getTime() - startDate.getTime();
						long timeLeft = endDate.getTime() - (new Date()).getTime();
						if(leaveLength <= 0){
							ShowAlertBox("结束时间必须大于开始时间！");
							return;
						}else if(timeLeft <= 0){
							ShowAlertBox("结束时间必须迟于当前时间！！");
							return;
						}
						
                    } catch (ParseException e) { 
                    	e.printStackTrace(); 
                    }
            
                    // A new QCHttpMsg is made for each send. The progress dialog is made after the
                    // thread starts. sendHandler runs on the main thread, so it cannot handle the
                    // result until this click handler returns, and by then pd is assigned.
                    _hmsg = new QCHttpMsg();
                    WQWorkNo wq = new WQWorkNo(_hmsg,sendHandler,workStateId,fyrestEditText.getText().toString(),fyremarkEditText.getText().toString(),start,end);
                    wq.start();
                    
                    pd = new ProgressDialog(FyAskForLeave.this);
            		pd.setTitle("示例公司");
            		pd.setMessage("正在发送...");
            		pd.show();
				}
				
			}
		});
	}
	
	/**
	 * Opens a single-choice list with the first item preselected. A choice sets the reason text
	 * and workStateId from the same index, then closes the list.
	 */
	public void fyselectreason(View v)
	{
		 new AlertDialog.Builder(this).setTitle("请假理由")
		 .setSingleChoiceItems(arrayStrings, 0, new DialogInterface.OnClickListener(){
	         @Override
	         public void onClick(DialogInterface dialog, int which){
	        	 fyrestEditText.setText(arrayStrings[which]);
	        	 workStateId = fyWorkStates.get(which).getId();
	        
	        	 dialog.cancel();
	         	}
	         }).create().show();
	}
	/**
	 * A plain alert with one button that only closes it.
	 */
	private void ShowAlertBox(String message)
	{
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		 AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		 localBuilder.setMessage(message);
		 localBuilder.setTitle(" 示例公司");
		 localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		 {
		    public void onClick(DialogInterface dialog, int which)
		    {
		      dialog.dismiss();
		    }
		 });
		 localBuilder.create();
		 localBuilder.show();
   }
	
	/**
	 * Like ShowAlertBox, but its button also finishes the activity. It is used after a successful
	 * send.
	 */
	private void ShowAlertBoxExit(String message)
	{
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		 AlertDialog.Builder localBuilder = new AlertDialog.Builder(this);
		 localBuilder.setMessage(message);
		 localBuilder.setTitle(" 示例公司");
		 localBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		 {
		    public void onClick(DialogInterface dialog, int which)
		    {
		      dialog.dismiss();
		      finish();
		    }
		 });
		 localBuilder.create();
		 localBuilder.show();
   }
	
	public void fyselectstartdate(View v)
	{
		// The picker opens on today, not on the date already in the field.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(FyAskForLeave.this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				// DatePicker months are zero-based, so March arrives as 2 and is written as 3.
				fystartdateEditText.setText(year + "-" + (month + 1) + "-" + day);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	public void fyselectstarttime(View v)
	{
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(FyAskForLeave.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                 
            	// The picked minutes are ignored, so choosing 9:45 writes "9:00". The hour has no
            	// zero padding.
            	fystarttimeEditText.setText(hourOfDay + ":00");
            }
        }, calendar.get(Calendar.HOUR_OF_DAY),
        			calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}
	
	public void fyselectenddate(View v)
	{
		// Same as fyselectstartdate, but writes the end date field.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog dialog = new DatePickerDialog(FyAskForLeave.this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int day) {
				fyenddateEditText.setText(year + "-" + (month + 1) + "-" + day);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH));
		dialog.show();
	}
	
	public void fyselectendtime(View v)
	{
		// Same as fyselectstarttime, but writes the end time field, also as a whole hour.
		Calendar calendar = Calendar.getInstance();
		TimePickerDialog dialog = new TimePickerDialog(FyAskForLeave.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minutes) {
                 
            	fyendtimeEditText.setText(hourOfDay + ":00");
            }
        }, calendar.get(Calendar.HOUR_OF_DAY),
        			calendar.get(Calendar.MINUTE), true);
		dialog.show();
	}
}
