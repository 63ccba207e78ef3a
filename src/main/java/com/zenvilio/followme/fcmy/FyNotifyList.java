/*
 * Lists the notifications kept in the local database, deletes those whose end time has passed when
 * the screen is created, and rebuilds the list on every resume. The download button starts
 * WQGetNotify with notifyHandler, whose success reply reads the downloaded notifications from
 * FDocument and, if any came, passes them to QWNotifyRecv, whose reply goes to recvHandler. Both
 * routes end in a dialog whose button rebuilds the list. A tap marks a row read and opens
 * FyNotifyInfo with its id, and a long press asks before deleting it. Rows are looked up by
 * position in qcNotifies, so that list must stay in the adapter's row order.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QWNotifyRecv;
import com.zenvilio.followme.communicate.WQGetNotify;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.NotifyBaseAdapter;
import com.zenvilio.followme.data.QCNotify;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知列表
 * 
 */
public class FyNotifyList extends Activity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private ListView notifyListView;
	private Button getNotifyButton;
	private Button cancelButton;

	// 获取通知(判断是否为删除)
	private boolean isDelete = false;
	// 本地通知列表
	private List<QCNotify> qcNotifies = new ArrayList<QCNotify>();
	// 服务器通知列表
	private List<QCNotify> documentQcNotifies = new ArrayList<QCNotify>();
	// 处理服务器通知下载结果
	private Handler notifyHandler = new Handler() {

		// Reply to the download request: it first dismisses the progress dialog created in the
		// button click, then treats what 0 as success and any other value as failure.
		public void handleMessage(Message msg) {
			_pd.dismiss();
			if (msg.what == 0) {
				// 得到服务器通知消息
				documentQcNotifies = FDocument.Instance().getQcNotifies();
				// With nothing new the list is refreshed at once; otherwise the notifications go
				// to QWNotifyRecv, whose result comes back to recvHandler and not here.
				if (documentQcNotifies.size() == 0)
					showDialogInitListView("下载完成");
				else {
					QCHttpMsg hmsg = new QCHttpMsg();
					new QWNotifyRecv(hmsg, recvHandler, documentQcNotifies)
							.start();
				}
			} else {
				// On failure the reply carries its text in the bundle under the "error" key.
				showDialog(msg.getData().getString("error"));
			}
		}
	};

	// 保存到本地
	private Handler recvHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// 清空缓存数据
				documentQcNotifies.clear();
				// The emptied list is stored back in FDocument before the list is rebuilt.
				FDocument.Instance().setQcNotifies(documentQcNotifies);
				showDialogInitListView("下载完成");
			} else {
				showDialog(msg.getData().getString("error"));

			}
		}
	};

	private ProgressDialog _pd;
	private QCHttpMsg _hmsg;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fynotifylist);

		// 清除已过期的通知
		List<QCNotify> firstQcNotifies = new ArrayList<QCNotify>();
		DBHelper dbh = new DBHelper(this);
		dbh.NotifyGetAll(firstQcNotifies);
		for (int i = 0; i < firstQcNotifies.size(); i++) {
			QCNotify qcNotify = firstQcNotifies.get(i);
			// The end time is parsed with the pattern below, so a string in any other layout
			// throws ParseException and that notification is kept, not deleted.
			String eTime = qcNotify.getEtime();
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				long endTime = dateformat.parse(eTime).getTime();
				long nowTime = new Date().getTime();
				// A notification is removed only once the current time is strictly past its end
				// time.
				if (nowTime > endTime) {
					dbh.NotifyDelete(qcNotify.getId());
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		// CleanUp is called once, after every expired notification has been deleted.
		dbh.CleanUp();

		init();
	}

	private void init() {
		notifyListView = (ListView) findViewById(R.id.fynotifylistview);
		getNotifyButton = (Button) findViewById(R.id.fygetnotifybutton);
		cancelButton = (Button) findViewById(R.id.fycancelbutton);

		notifyListView.setOnItemClickListener(this);
		notifyListView.setOnItemLongClickListener(this);

		// 下载通知
		getNotifyButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 发送信息
				_hmsg = new QCHttpMsg();
				new WQGetNotify(_hmsg, FyNotifyList.this, notifyHandler).start();

				_pd = new ProgressDialog(FyNotifyList.this);
				_pd.setTitle("示例公司");
				_pd.setMessage("正在下载...");
				_pd.setCancelable(false);
				_pd.show();
			}
		});

		// 取消
		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initListView() {
		// 获取数据库通知列表
		qcNotifies.clear();
		DBHelper dbh = new DBHelper(this);
		dbh.NotifyGetAll(qcNotifies);
		dbh.CleanUp();

		// 读取排序
		Comparator<QCNotify> comp = new ReadComparator();
		// Sorting happens before the rows are built, so the positions in qcNotifies and the
		// adapter's rows match for the click handlers.
		Collections.sort(qcNotifies, comp);

		// 数据集
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Map<String, String> listItem;

		for (int i = 0; i < qcNotifies.size(); i++) {
			listItem = new HashMap<String, String>();
			String nTime = qcNotifies.get(i).getNtime();
			// Index 5 is the first month digit of a yyyy-MM-dd HH:mm time, so yyyy-0M-dd HH:mm
			// shows as M-dd HH:mm, and a two-digit month keeps MM-dd HH:mm. A string shorter than
			// six characters would throw here.
			String firstMonthDigit = nTime.substring(5, 6);
			String date;
			if (firstMonthDigit.equals("0"))
				date = nTime.substring(6);
			else
				date = nTime.substring(5);
			listItem.put("title", qcNotifies.get(i).getTitle());
			listItem.put("date", date);
			listItem.put("isread", qcNotifies.get(i).getIsread());
			list.add(listItem);

		}

		NotifyBaseAdapter baseAdapter = new NotifyBaseAdapter(FyNotifyList.this, list);
		notifyListView.setAdapter(baseAdapter);
	}

	/**
	 * 点击通知详细内容
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		QCNotify qcNotify = qcNotifies.get(position);
		// "1" is the read flag; it is written to the database before FyNotifyInfo opens.
		qcNotify.setIsread("1");

		DBHelper dbh = new DBHelper(this);
		dbh.NotifyEdit(qcNotify);
		dbh.CleanUp();

		Intent intent = new Intent(this, FyNotifyInfo.class);
		Bundle bundle = new Bundle();
		// Only the id is passed; the next screen gets the rest from it.
		bundle.putString("NOTIFYID", qcNotify.getId());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void showDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(" 外勤助手");
		builder.setMessage(msg);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.show();
	}
	
	/**
	 * Not cancelable, so the list is rebuilt only through the OK button.
	 */
	public void showDialogInitListView(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(" 外勤助手");
		builder.setMessage(msg);
		builder.setCancelable(false);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				initListView();
			}
		});
		builder.show();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除该记录?");
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DBHelper dbh = new DBHelper(FyNotifyList.this);
				// position was fixed at the long press, so it indexes qcNotifies as it was then;
				// the list is then reloaded from the database.
				dbh.NotifyDelete(qcNotifies.get(position).getId());
				dbh.CleanUp();
				initListView();
			}
		});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.create().show();
		// The long press is consumed, so no item click (opening the record) follows it.
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilt on each return to the screen, so a row opened from here shows its new read flag.
		initListView();
	}
}
