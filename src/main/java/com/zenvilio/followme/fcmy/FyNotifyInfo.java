/*
 * Loads every stored notice through DBHelper and fills the title, time and content views from the
 * one whose id matches the NOTIFYID extra. It then starts QWNotifyRead to report that notice as
 * read. readHandler speaks up only on failure, with a long toast of the "error" text.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QWNotifyRead;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.QCNotify;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知详细内容: shows the stored notice named by the "NOTIFYID" extra and sends the server its
 * read receipt.
 */
public class FyNotifyInfo extends Activity {
	private TextView titleTextView;
	private TextView timeTextView;
	private TextView contentTextView;

	// 已读回执结果
	private Handler readHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != 0)
				Toast.makeText(FyNotifyInfo.this, msg.getData().getString("error"), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fynotifyinfo);
		titleTextView = (TextView) findViewById(R.id.fynotifyinfotitle);
		timeTextView = (TextView) findViewById(R.id.fynotifyinfotime);
		contentTextView = (TextView) findViewById(R.id.fynotifyinfocontent);

		String notifyId = getIntent().getExtras().getString("NOTIFYID");
		List<QCNotify> qcNotifies = new ArrayList<QCNotify>();
		DBHelper dbh = new DBHelper(this);
		dbh.NotifyGetAll(qcNotifies);
		// The helper is cleaned up once the list has been copied out; the loop below works only on
		// that in-memory list.
		dbh.CleanUp();
		for (QCNotify qcNotify : qcNotifies) {
			// There is no break, so if several stored notices share the id the last one's text is
			// shown; with no match the views keep their layout text.
			if (qcNotify.getId().equals(notifyId)) {
				titleTextView.setText(qcNotify.getTitle());
				timeTextView.setText(qcNotify.getNtime());
				contentTextView.setText(qcNotify.getContent());
			}
		}

		// 发送已读回执
		new QWNotifyRead(new QCHttpMsg(), notifyId, readHandler).start();
	}
}
