/*
 * Asks the server for the current attendance state as soon as the screen opens and shows the
 * answer in four text fields. init starts WQQueryWorkState with sendHandler and shows a progress
 * dialog. On success the handler reads the FySearchAFLInfo result from FDocument and fills the
 * fields; on failure it shows the error text. A button opens FyLocalQueryAFLInfo for the local
 * query.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQQueryWorkState;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FySearchAFLInfo;

/**
 * 查询考勤信息
 * 
 */
public class FyQueryAFLInfo extends Activity {
	private ProgressDialog pd;
	private TextView fyRestTextView;
	private TextView fyStartTimeTextView;
	private TextView fyEndTimeTextView;
	private TextView fyRemarkTextView;
	private QCHttpMsg _hmsg;
	private Button fyLocalSearchButton;

	// 查询考勤
	private Handler sendHandler = new Handler() {
		// what 0 means the query succeeded; any other value carries an error text under the
		// "error" key.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 0) {
				// The result is read from FDocument, not from the message, so the reply only
				// signals that it is ready.
				fySearchAFLInfo = FDocument.Instance().getFySearchAFLInfo();
				fyRestTextView.setText(fySearchAFLInfo.getStateComment());
				fyStartTimeTextView.setText(fySearchAFLInfo.getStartTime());
				fyEndTimeTextView.setText(fySearchAFLInfo.getEndTime());
				fyRemarkTextView.setText(fySearchAFLInfo.getRemark());
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	private FySearchAFLInfo fySearchAFLInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyqueryaflinfo);

		init();
	}

	private void init() {
		fyRestTextView = (TextView) findViewById(R.id.fyresttextview);
		fyStartTimeTextView = (TextView) findViewById(R.id.fystarttimetextview);
		fyEndTimeTextView = (TextView) findViewById(R.id.fyendtimetextview);
		fyRemarkTextView = (TextView) findViewById(R.id.fyremarktextview);
		fyLocalSearchButton = (Button) findViewById(R.id.fylocalsearch);
		fyLocalSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyQueryAFLInfo.this,
						FyLocalQueryAFLInfo.class);
				startActivity(intent);
			}
		});
		// 发送QCHttpMsg消息
		_hmsg = new QCHttpMsg();
		// The query starts on every creation of the screen, so rotating the screen sends it again.
		WQQueryWorkState wq = new WQQueryWorkState(_hmsg, sendHandler);
		wq.start();

		pd = new ProgressDialog(this);
		pd.setTitle("示例公司");
		pd.setMessage("正在查询...");
		// Not set to non-cancelable, so the back key can close the dialog while the query runs.
		pd.show();
	}

	@Override
	protected void onDestroy() {
		// Closed with the screen (also when it is turned and recreated), so the window does not
		// leak and the reply's dismiss finds it already closed.
		pd.dismiss();
		super.onDestroy();
	}

	private void ShowAlertBox(String msg) {
		// If the reply arrives after the user has left this screen, no dialog is opened.
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
}
