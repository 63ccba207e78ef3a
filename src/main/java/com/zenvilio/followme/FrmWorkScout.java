/*
 * Lets the user pick one stored check position and send it with the current GPS fix as a work
 * start, work end or visit message. The intent picks the message name. The list shows the
 * positions that FDocument reads from the database. The send button starts a WQWorkScout thread
 * that shares a fresh QCHttpMsg with sendHandler, and the handler reads the outcome from that
 * shared object rather than from the Message it receives. The screen closes only after a success
 * has been shown and confirmed.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQWorkScout;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCheckPosition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//上班签到/下班签退：选择考勤点后发送当前位置
public class FrmWorkScout extends Activity implements View.OnClickListener {

	/**
	 * Message name chosen in onCreate; its value also picks the title, and any value other than
	 * the two work names is titled as a visit.
	 */
	private String _msgID; // 发送的消息名
	private TextView _title;
	private ListView _cpListView;
	private TextView _statusBar;
	private Button _buttonSend;
	private Button _buttonCancel;
	private List<TBCheckPosition> _cpList;
	private QCHttpMsg _hmsg;
	private ProgressDialog pd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frmworkscout);

		// 有WORKKIND时发送 "WQ"+WORKKIND，否则发送MSGID
		String workKind = getIntent().getStringExtra("WORKKIND");
		// For example, WORKKIND "WORKSTART" gives "WQWORKSTART"; with no WORKKIND the MSGID extra
		// is used as it is, and may be null.
		_msgID = workKind != null ? "WQ" + workKind : getIntent().getStringExtra("MSGID");

		_title = (TextView) findViewById(R.id.frmworkscout_title);
		_cpListView = (ListView) findViewById(R.id.frmworkscout_listview);
		_statusBar = (TextView) findViewById(R.id.frmworkscout_statusbar);
		_buttonSend = (Button) findViewById(R.id.frmworkscout_send);
		_buttonCancel = (Button) findViewById(R.id.frmworkscout_cancel);
		_buttonSend.setOnClickListener(this);
		_buttonCancel.setOnClickListener(this);

		if ("WQWORKSTART".equals(_msgID)) {
			_title.setText("上班签到");
		} else if ("WQWORKEND".equals(_msgID)) {
			_title.setText("下班签退");
		} else {
			_title.setText("拜客");
		}

		// 考勤点列表
		FDocument.Instance().ReadTBCheckPositionFromDB(getApplicationContext());
		// _cpList and names are filled in the same order, so the index of a checked row in the
		// list view is also an index into _cpList.
		_cpList = FDocument.Instance().getCheckPositionList();
		List<String> names = new ArrayList<String>();
		for (TBCheckPosition cp : _cpList) {
			names.add(cp.getCPName());
		}
		_cpListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_cpListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));

		// 当前位置
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		// Coordinates are held in millionths of a degree, so 116397428 is shown as 116.397428.
		_statusBar.setText("定位:" + FDocument.TimeToString(pos.getGTime()) + " 经度:"
				+ pos.getLongitude() / 1000000.0 + " 纬度:" + pos.getLatitude() / 1000000.0
				+ " 星数:" + pos.getStarNum());
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frmworkscout_send:
			ButtonSend_OnClick();
			break;
		case R.id.frmworkscout_cancel:
			finish();
			break;
		}
	}

	// '发送'按钮
	private void ButtonSend_OnClick() {
		// In single choice mode this is INVALID_POSITION until a row has been checked.
		int index = _cpListView.getCheckedItemPosition();
		if (index == ListView.INVALID_POSITION) {
			ShowAlertBox("请先选择考勤点");
			return;
		}
		TBCheckPosition cp = _cpList.get(index);
		// The position is read again at send time, so the fix that is sent may be newer than the
		// one shown in the status bar.
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// A new message object for each send; the worker fills it and sendHandler reads it, so it
		// must be the same object that is passed to WQWorkScout.
		_hmsg = new QCHttpMsg();
		new WQWorkScout(_hmsg, sendHandler, _msgID, cp.getID(), cp.getCPName(),
				df.format(new Date()), pos.getStarNum(), pos.getLongitude(),
				pos.getLatitude()).start();

		pd = new ProgressDialog(this);
		pd.setTitle("启程定位");
		pd.setMessage("正在发送...");
		pd.show();
	}

	// WQWorkScout总是发送 what=1，结果在 _hmsg 中
	private Handler sendHandler = new Handler() {
		// Created on the UI thread, so this runs there; it first dismisses the progress dialog
		// that ButtonSend_OnClick showed, then reports the result.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (_hmsg.getSuccess()) {
				ShowAlertBoxExit(_title.getText() + "成功");
			} else {
				ShowAlertBox(_hmsg.getError());
			}
		}
	};

	private void ShowAlertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	// 成功后关闭窗口
	private void ShowAlertBoxExit(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}
}
