/*
 * Shows a fixed six-entry attendance menu: start work, end work, ask for leave, cancel leave,
 * query leave info, and meeting. Most entries open another activity; cancel leave instead sends a
 * request on a WQAFLCancel thread whose reply arrives in sendHandler. A leave flag in FDocument's
 * user settings gates both leave actions: "1" blocks a new request and "0" blocks cancelling. A
 * click swaps the row to its pressed image, and onResume installs a new adapter so the normal
 * images come back.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zenvilio.followme.FrmWorkScout;
import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQAFLCancel;
import com.zenvilio.followme.data.FDocument;

public class FyKqManager extends Activity implements AdapterView.OnItemClickListener {
	
	private ListView fyKqManagerListView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fykqmanager);
		
		fyKqManagerListView = (ListView) findViewById(R.id.fykqmanagerlist);
		// The adapter builds every row itself from a fixed image list; no data list backs it.
		fyKqManagerListView.setAdapter(new MyListAdapter());
		
		fyKqManagerListView.setOnItemClickListener(this);
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the same fixed order getView uses for the images, so the two must
		// change together.
		if (position == 0) {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fystartwork1));
			Intent intent = new Intent(this, FrmWorkScout.class);
			// FrmWorkScout serves both start and end of work; the MSGID extra tells it which one.
			intent.putExtra("MSGID", "WQWORKSTART");
			startActivity(intent);
		} else if (position == 1) {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyendwork1));
			Intent intent = new Intent(this, FrmWorkScout.class);
			intent.putExtra("MSGID", "WQWORKEND");
			startActivity(intent);
		} else if (position == 2) {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyaskforleave1));
			// A flag of "1" means leave is already taken; it must be cancelled before a new
			// request.
			if (FDocument.Instance().getUserSet().getIsAskForLeave().equals("1")) {
				ShowAlertBox("无法再次请假,请先销假");
			} else {
				Intent intent = new Intent(this, FyAskForLeave.class);
				startActivity(intent);
			}
		} else if (position == 3) {
			// This entry does not change the row's image; it only opens the confirmation flow.
			cancelAskForLeave();
		} else if (position == 4) {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyqueryaflinfo1));
			Intent intent = new Intent(this, FyQueryAFLInfo.class);
			startActivity(intent);
		} else if (position == 5) {
			view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fymeeting1));
			Intent intent = new Intent(this, FyMeeting.class);
			startActivity(intent);
		}
	}
	
	private void cancelAskForLeave() {
		// Only "0" is refused here; any other flag value goes on to the confirmation dialog.
		if (FDocument.Instance().getUserSet().getIsAskForLeave().equals("0")) {
			ShowAlertBox("您还未请假，无法销假!");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定销假?");
			builder.setTitle("示例公司");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					// The request runs on its own thread; its result comes back through
					// sendHandler, which dismisses pd.
					_hmsg = new QCHttpMsg();
					WQAFLCancel wq = new WQAFLCancel(_hmsg, sendHandler);
					wq.start();
					pd = new ProgressDialog(FyKqManager.this);
					pd.setTitle("示例公司");
					pd.setMessage("正在发送...");
					pd.show();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new adapter recreates all rows, replacing any pressed image set in onItemClick with
		// the normal one.
		fyKqManagerListView.setAdapter(new MyListAdapter());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Reports a fixed count of 6, no item objects, and the position as the item id.
	 */
	private class MyListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		public MyListAdapter() {
			inflater = LayoutInflater.from(FyKqManager.this);
		}
		
		public int getCount() {
			return 6;
		}
		
		public Object getItem(int position) {
			return null;
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call, and its background is picked by position.
			View view = inflater.inflate(R.layout.fymainview_item, null);
			if (position == 0) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fystartwork));
			} else if (position == 1) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyendwork));
			} else if (position == 2) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyaskforleave));
			} else if (position == 3) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fycancelaskforleave));
			} else if (position == 4) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fyqueryaflinfo));
			} else if (position == 5) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.fymeeting));
			}
			return view;
		}
	}
	
	private void ShowAlertBox(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(FyKqManager.this);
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

	private QCHttpMsg _hmsg;
	private ProgressDialog pd;
	/**
	 * Runs on the main thread. what equal to 0 means the leave was cancelled; any other value
	 * shows the "error" string from the message data.
	 */
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 0) {
				ShowAlertBox("销假成功");
				// The flag is set and then saved, so the "0" check in cancelAskForLeave blocks a
				// second cancel and the check before asking for leave lets a new request through.
				FDocument.Instance().getUserSet().setIsAskForLeave("0");
				FDocument.Instance().getUserSet().SaveIsAskForLeave(FyKqManager.this);
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

}
