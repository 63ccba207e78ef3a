/*
 * Lists the customer visits stored in the local database and drives two network flows from them.
 * onResume reloads custVisits and the list adapter through initVisitList, so the rows and the list
 * always match by position. Tapping an already-arrived visit opens FyLeaveReport; tapping any
 * other visit asks for confirmation, then WQArrive runs on its own thread and arriveHandler saves
 * the arrival time once the server accepts it. The download button chains two steps: WQDLVisit
 * reports to visitHandler, which starts WQDLVisitItem, which reports to itemHandler. _hmsg and _pd
 * are shared by whichever request is running, and arriveVisit and arriveTime hold the pending
 * arrival until its reply comes back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQArrive;
import com.zenvilio.followme.communicate.WQDLVisit;
import com.zenvilio.followme.communicate.WQDLVisitItem;
import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户拜访: 下载拜访和工作项, 到达客户 (WQArrive), 已到达的拜访打开离开报告.
 */
public class FyVisitCustomer extends Activity implements AdapterView.OnItemClickListener {

	private ListView fyVisitListView;
	/**
	 * Kept in the same order as the adapter rows, so a row position from onItemClick picks out the
	 * matching visit.
	 */
	private List<CustVisit> custVisits = new ArrayList<CustVisit>();
	/**
	 * Set when the user confirms an arrival and read in arriveHandler, so the visit that gets
	 * saved is the one that was sent.
	 */
	private CustVisit arriveVisit;
	/**
	 * The moment sent to the server is kept so that exactly the same value is written to the
	 * database after success.
	 */
	private long arriveTime;
	/**
	 * The download flow reuses this one object for both steps, and arriveHandler reads the arrival
	 * result from it.
	 */
	private QCHttpMsg _hmsg;
	private ProgressDialog _pd;
	/**
	 * Held in a field so the OK listener can reach the day-count EditText inside the inflated
	 * layout.
	 */
	private View dialogView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyvisitcustomer);
		fyVisitListView = (ListView) findViewById(R.id.fyvisitcustomerlistview);
		fyVisitListView.setOnItemClickListener(this);
	}

	// 离开报告返回后拜访可能已删除, 所以每次回到本界面都重读
	@Override
	protected void onResume() {
		super.onResume();
		initVisitList();
	}

	private void initVisitList() {
		// Clearing first keeps repeated calls from onResume and the handlers from adding duplicate
		// rows.
		custVisits.clear();
		DBHelper dbh = new DBHelper(this);
		dbh.CustVisitGet(custVisits);
		dbh.CleanUp();
		List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < custVisits.size(); i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("cname", custVisits.get(i).getCustomerName());
			listItem.put("atime", "签到时间：" + custVisits.get(i).getArriveTimeStr());
			listitems.add(listItem);
		}
		fyVisitListView.setAdapter(new SimpleAdapter(this, listitems, android.R.layout.simple_list_item_2,
				new String[] { "cname", "atime" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final CustVisit visit = custVisits.get(position);
		// An arrive time of 100 or more counts as arrived and opens the leave report. A smaller
		// value, such as 0, falls through to the arrival confirmation.
		if (visit.getArriveTime() >= 100) {
			// The chosen visit reaches FyLeaveReport through the FDocument singleton, not through
			// the intent.
			FDocument.Instance().setSelectVisit(visit);
			startActivity(new Intent(this, FyLeaveReport.class));
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定到达" + visit.getCustomerName() + "?");
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				arriveVisit = visit;
				// Captured once, so the formatted time sent below and the value later saved are
				// the same instant.
				arriveTime = new Date().getTime();
				_hmsg = new QCHttpMsg();
				// Runs on its own thread. The position values are read from FDocument's current
				// fix at the moment of confirmation.
				new WQArrive(_hmsg, arriveHandler, visit.getVID(), visit.getCustomerID(), visit.getCustomerName(),
						new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(arriveTime)),
						FDocument.Instance().getCurrentPos().getStarNum(),
						FDocument.Instance().getCurrentPos().getLongitude(),
						FDocument.Instance().getCurrentPos().getLatitude()).start();
				_pd = new ProgressDialog(FyVisitCustomer.this);
				_pd.setTitle("示例公司");
				_pd.setMessage("正在发送...");
				_pd.show();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	public void fydownloadvisit(View v) {
		dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_daycount, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入需要查询的天数(1-60)天");
		builder.setView(dialogView);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText daycountEditText = (EditText) dialogView.findViewById(R.id.dialog_daycount);
				// An empty field is reported separately, before parsing, so it never reaches the
				// range check.
				if (daycountEditText.getText().toString().equals("")) {
					ShowAlertBox("输入不能为空!");
					return;
				}
				int dayCount;
				try {
					dayCount = Integer.parseInt(daycountEditText.getText().toString());
				} catch (NumberFormatException e) {
					dayCount = 0;// 超出int的数字，由下面的范围检查拒绝
				}
				// Only whole numbers 1 to 60 pass: "60" is accepted, while "0" and "61" are
				// rejected with a message and no request is made.
				if (dayCount > 60 || dayCount < 1) {
					ShowAlertBox("请输入合法的天数");
					return;
				}
				// 先下载拜访, 成功后再下载工作项
				_hmsg = new QCHttpMsg();
				new WQDLVisit(dayCount, _hmsg, FyVisitCustomer.this, visitHandler).start();
				_pd = new ProgressDialog(FyVisitCustomer.this);
				_pd.setTitle("示例公司");
				_pd.setMessage("正在下载...");
				// Not cancelable because it has to stay up across both download steps, and only
				// the handlers dismiss it.
				_pd.setCancelable(false);
				_pd.show();
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	private Handler visitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A what of 0 means the visits arrived, so the item download starts with the same
			// _hmsg while the progress dialog stays open.
			if (msg.what == 0) {
				new WQDLVisitItem(_hmsg, FyVisitCustomer.this, itemHandler).start();
			} else {
				_pd.dismiss();
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	private Handler itemHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed on both success and error, which ends the two-step download.
			_pd.dismiss();
			if (msg.what == 0) {
				ShowAlertBox("下载成功");
				// Reloads the list so the newly downloaded visits show up.
				initVisitList();
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	// WQArrive 总是发 what=1, 结果看 _hmsg
	private Handler arriveHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_pd.dismiss();
			// Success is taken from _hmsg because the message code is the same for every reply.
			if (!_hmsg.getSuccess()) {
				ShowAlertBox(_hmsg.getError());
				return;
			}
			// The arrival is stored locally only after the server accepts it. The reload then
			// shows the time, and the next tap on this row opens the leave report.
			arriveVisit.setArriveTime(arriveTime);
			DBHelper dbh = new DBHelper(FyVisitCustomer.this);
			dbh.CustVisitUpdate(arriveVisit);
			dbh.CleanUp();
			initVisitList();
			ShowAlertBox("到达成功");
		}
	};

	/**
	 * A one-button dialog that the handlers use to show results once the network threads finish.
	 */
	private void ShowAlertBox(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
