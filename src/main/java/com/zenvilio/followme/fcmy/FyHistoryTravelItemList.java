/*
 * Shows the travel-history records stored on the device as a list of start and end times, and lets
 * the user view one record's expenses, delete one record or all of them, or download history for a
 * chosen number of days. initHistoryList fills the two shared lists from DBHelper and rebuilds the
 * adapter, so a row position is also an index into fyHistoryTravelItems. Expenses are tied to a
 * record by travel id. Each delete and each successful download ends by calling initHistoryList.
 * Downloads run on a WQDLTravel thread that reports back through downLoadHandler, which closes the
 * progress dialog opened when the thread starts.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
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
import com.zenvilio.followme.communicate.WQDLTravel;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FyMoney;
import com.zenvilio.followme.data.FyTravelItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FyHistoryTravelItemList extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private ListView fyHistoryTravelListView;
	/**
	 * Kept in the same order as the adapter rows, so the position passed to the click handlers
	 * indexes this list directly.
	 */
	List<FyTravelItem> fyHistoryTravelItems = new ArrayList<FyTravelItem>();
	/**
	 * Expenses of every stored travel together; onItemClick picks out one record's entries by
	 * travel id.
	 */
	List<FyMoney> fyHistoryMoneys = new ArrayList<FyMoney>();
	
	/**
	 * Message holder handed to the download thread; _pd stays on screen until downLoadHandler
	 * dismisses it.
	 */
	private QCHttpMsg _hmsg;
	private ProgressDialog _pd;
	/**
	 * Holds the inflated day-count layout so dialogOnClickListener can find its EditText after the
	 * dialog closes.
	 */
	private View dialogView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.fyhistorytravelitemlist);
		init();
	}
	
	private void init() {
		fyHistoryTravelListView = (ListView) findViewById(R.id.fyhistorytravelitemlistview);
		fyHistoryTravelListView.setOnItemClickListener(this);
		fyHistoryTravelListView.setOnItemLongClickListener(this);
		initHistoryList();
	}
	
	private void initHistoryList() {
		// Both lists are emptied before reloading, so repeated calls after deletes or downloads do
		// not duplicate rows.
		fyHistoryTravelItems.clear();
		fyHistoryMoneys.clear();
		DBHelper dbh = new DBHelper(this);
		dbh.HistoryTravelItemGetAll(fyHistoryTravelItems);
		dbh.HistoryTravelMoneyItemGetAll(fyHistoryMoneys);
		List<Map<String, Object>> listitems = new ArrayList<Map<String, Object>>();
		// Builds one map per travel; the keys "starttime" and "endtime" line up, by array order,
		// with R.id.starttime and R.id.endtime in the adapter below.
		for (int i = 0; i < fyHistoryTravelItems.size(); i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("starttime", fyHistoryTravelItems.get(i).getFyStartTravelTime());
			listItem.put("endtime", fyHistoryTravelItems.get(i).getFyEndTravelTime());
			listitems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listitems, R.layout.travelsimple_item, new String[] { "starttime", "endtime" }, new int[] { R.id.starttime, R.id.endtime });
		// Setting a fresh adapter is how the list shows changes; the old one is not updated in
		// place.
		fyHistoryTravelListView.setAdapter(simpleAdapter);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		List<FyMoney> fyItemMoneys = new ArrayList<FyMoney>();
		int i = 0;
		// Linear scan over all expenses, keeping those whose travel id equals the clicked record's
		// id.
		for (i = 0; i < fyHistoryMoneys.size(); i++) {
			FyMoney fyMoney = fyHistoryMoneys.get(i);
			if (fyMoney.getTravelId().equals(fyHistoryTravelItems.get(position).getFyId())) {
				fyItemMoneys.add(fyMoney);
			}
		}
		// four header lines, one line per expense, then the total
		String[] list = new String[fyItemMoneys.size() + 5];
		list[0] = "开始时间" + ":" + fyHistoryTravelItems.get(position).getFyStartTravelTime();
		list[1] = "结束时间" + ":" + fyHistoryTravelItems.get(position).getFyEndTravelTime();
		list[2] = "起始地" + ":" + fyHistoryTravelItems.get(position).getFyStartDest();
		list[3] = "目的地" + ":" + fyHistoryTravelItems.get(position).getFyEndDest();
		double totalNum = 0;
		for (i = 0; i < fyItemMoneys.size(); i++) {
			FyMoney fyMoney = fyItemMoneys.get(i);
			// The amount is stored as an integer string in hundredths and is shown divided by
			// 100.0; for example "1250" shows as 12.5.
			list[i + 4] = fyMoney.getComment() + ": " + (Integer.parseInt(fyMoney.getNum())) / 100.0 + "元";
			// The total is summed from the same converted values; amounts 1250 and 300 give 15.5.
			totalNum += Integer.parseInt(fyMoney.getNum()) / 100.0;
		}
		list[list.length - 1] = "总费用: " + totalNum + "元";
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("差 旅 历 史 查 询");
		// A null listener makes the rows display only; tapping one just closes the dialog.
		builder.setItems(list, null);
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除该记录?");
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBHelper dbh = new DBHelper(FyHistoryTravelItemList.this);
						// The travel row and its expenses are removed by the same id, read through
						// the position captured when the long press happened.
						dbh.HistoryTravelItemDelete(fyHistoryTravelItems.get(position).getFyId());
						dbh.HistoryTravelMoneyItemDelete(fyHistoryTravelItems.get(position).getFyId());
						dbh.CleanUp();
						// Reloading after the deletes keeps the lists and the rows aligned for
						// later clicks.
						initHistoryList();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
		// The long press is consumed, so no item click (opening the record) follows it.
		return true;
	}
	
	public void historylistclearall(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定清空所有记录?");
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						DBHelper dbh = new DBHelper(FyHistoryTravelItemList.this);
						// Clears all travel records and all expenses, then reloads, leaving an
						// empty list.
						dbh.HistoryTravelItemDeleteAll();
						dbh.HistoryTravelMoneyItemDeleteAll();
						dbh.CleanUp();
						initHistoryList();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	public void downloadhistory(View v) {
		LayoutInflater factory = LayoutInflater.from(FyHistoryTravelItemList.this);
		// A new layout is inflated for each dialog and replaces dialogView, so the listener always
		// reads the current dialog's field.
		dialogView = factory.inflate(R.layout.dialog_daycount, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("请输入需要查询的天数(1-60)天");
		builder.setView(dialogView);
		builder.setPositiveButton("确定", dialogOnClickListener);
		builder.setNegativeButton("取消", null);
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Reads dialogView, so it depends on downloadhistory having inflated and stored the layout
	 * first.
	 */
	private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			EditText daycountEditText = (EditText) dialogView.findViewById(R.id.dialog_daycount);
			// Blank input gets its own alert before any parsing.
			if (daycountEditText.getText().toString().equals("")) {
				ShowAlertBox("输入不能为空!");
			} else {
				// Only blank input is checked first; non-numeric or too-large text counts as 0, so
				// the 1-60 range check refuses it.
				int dayCount;
				try {
					dayCount = Integer.parseInt(daycountEditText.getText().toString());
				} catch (NumberFormatException e) {
					dayCount = 0;
				}
				// Accepts 1 to 60 only; for example "0" and "61" are refused, "30" starts a
				// download.
				if (dayCount > 60 || dayCount < 1) {
					ShowAlertBox("请输入合法的天数");
				} else {
					_hmsg = new QCHttpMsg();
					// The thread gets the day count, the message holder, this activity and the
					// handler that receives its result.
					WQDLTravel download = new WQDLTravel(dayCount, _hmsg, FyHistoryTravelItemList.this, downLoadHandler);
					download.start();
					_pd = new ProgressDialog(FyHistoryTravelItemList.this);
					_pd.setTitle("示例公司");
					_pd.setMessage("正在查询...");
					// Not cancelable, so the user waits until downLoadHandler dismisses it.
					_pd.setCancelable(false);
					_pd.show();
				}
			}
		}
	};
	
	private void ShowAlertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("示例公司");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Created on the main thread with the activity, so replies from the download thread are
	 * handled on the UI thread.
	 */
	private Handler downLoadHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_pd.dismiss();
			// what equal to 0 means success and triggers a reload from the database; any other
			// value shows the string stored under "error" in the message data.
			if (msg.what == 0) {
				ShowAlertBox("下载成功");
				initHistoryList();
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};
}
