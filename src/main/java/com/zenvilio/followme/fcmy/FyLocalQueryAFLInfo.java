/*
 * Shows the current user's leave request when the screen opens, read from FDocument's user
 * settings. init looks up four text views; when the ask-for-leave flag is "0", it clears them and
 * shows an alert, and for any other flag value it fills them with the leave item, start time, end
 * time and remark.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.FDocument;

public class FyLocalQueryAFLInfo extends Activity{
	private TextView fyRestTextView;
	private TextView fyStartTimeTextView;
	private TextView fyEndTimeTextView;
	private TextView fyRemarkTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fylocalqueryaflinfo);
		init();
	}
	
	private void init() {
		fyRestTextView = (TextView)this.findViewById(R.id.fyresttextview);
		fyStartTimeTextView = (TextView)this.findViewById(R.id.fystarttimetextview);
		fyEndTimeTextView = (TextView)this.findViewById(R.id.fyendtimetextview);
		fyRemarkTextView = (TextView)this.findViewById(R.id.fyremarktextview);
		// The flag is compared as a string, so only the exact value "0" counts as no leave.
		if(FDocument.Instance().getUserSet().getIsAskForLeave().equals("0")) {
			ShowAlertBox("现在暂无请假");
			fyRestTextView.setText("");
			fyStartTimeTextView.setText("");
			fyEndTimeTextView.setText("");
			fyRemarkTextView.setText("");
		}
		else {
			fyRestTextView.setText(FDocument.Instance().getUserSet().getAFLThing());
			fyStartTimeTextView.setText(FDocument.Instance().getUserSet().getAFLStartTime());
			fyEndTimeTextView.setText(FDocument.Instance().getUserSet().getAFLEndTime());
			fyRemarkTextView.setText(FDocument.Instance().getUserSet().getAFLRemark());
		}
	}
	/**
	 * Alert whose single button only closes the dialog; unlike the leave report screen, it shows
	 * without checking isFinishing.
	 */
	private void ShowAlertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create();
		builder.show();

	}

	
}
