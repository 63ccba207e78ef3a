/*
 * Builds a leave report form for the selected customer visit and sends the answers to the server.
 * onCreate takes the global work-item list and the selected visit from FDocument. init keeps only
 * the items whose work item id matches the visit's matter id, and adds one input per item to
 * fyroot: a checkbox with an answer label for BOOL, a number field for INT, and a text field for
 * any other kind. The three view lists fill in the same order as fyTrueWorkItemResults, and
 * fysendleave relies on that order when it reads them back with one counter per kind. Sending
 * starts a WQLeave thread that reports to sendHandler, which either shows the error or updates and
 * deletes the local visit record and closes the screen once the user confirms.
 */
package com.zenvilio.followme.fcmy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQLeave;
import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyResult;
import com.zenvilio.followme.data.FyWorkItemResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FyLeaveReport extends Activity {
	/**
	 * All work items from FDocument; onCreate replaces this list before init reads it.
	 */
	private List<FyWorkItemResult> fyWorkItemResults = new ArrayList<FyWorkItemResult>();
	/**
	 * Items of fyWorkItemResults that belong to the selected visit's matter, in their original
	 * order; init and fysendleave both walk this list to pair each item with its view.
	 */
	private List<FyWorkItemResult> fyTrueWorkItemResults = new ArrayList<FyWorkItemResult>();
	/**
	 * One answer label per BOOL item, in item order; fysendleave reads the label's text, not the
	 * checkbox state.
	 */
	private List<TextView> radiosTextViews = new ArrayList<TextView>();
	/**
	 * Number fields for INT items, in item order.
	 */
	private List<EditText> editIntEditTexts = new ArrayList<EditText>();
	/**
	 * Text fields for every item that is neither BOOL nor INT, in item order.
	 */
	private List<EditText> editStringEditTexts = new ArrayList<EditText>();
	/**
	 * Answers built by fysendleave and passed to WQLeave.
	 */
	private List<FyResult> fyResults = new ArrayList<FyResult>();
	private EditText fyMattersEditText;
	private LinearLayout fyRoot;
	private CustVisit selectCust;
	/**
	 * Reply holder shared with the WQLeave thread; sendHandler reads getSuccess and getError from
	 * the instance created by the latest send.
	 */
	private QCHttpMsg _hmsg;
	/**
	 * Progress dialog shown while a send runs and dismissed by sendHandler.
	 */
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyleavereport);
		// init dereferences selectCust straight away, so a visit must already be selected in
		// FDocument before this screen opens.
		fyWorkItemResults = FDocument.Instance().getFyWorkItemResults();
		selectCust = FDocument.Instance().getSelectVisit();
		init();
	}

	private void init() {
		fyMattersEditText = (EditText) findViewById(R.id.fymattersedittext);
		fyMattersEditText.setText(selectCust.getMatter());
		fyRoot = (LinearLayout) findViewById(R.id.fyroot);
		
		// An item is kept when its work item id equals the visit's matter id; with no match the
		// form stays empty and a send carries an empty answer list.
		for (int i = 0; i < fyWorkItemResults.size(); i++) {
			if (selectCust.getMatterId().equals(fyWorkItemResults.get(i).getWorkItemId())) {
				fyTrueWorkItemResults.add(fyWorkItemResults.get(i));
			}
		}
		// Each item adds its own rows plus a 1-pixel-high black divider to fyRoot, so the
		// on-screen order follows fyTrueWorkItemResults.
		for (int j = 0; j < fyTrueWorkItemResults.size(); j++) {
			final FyWorkItemResult fyItemResult = fyTrueWorkItemResults.get(j);
			// BOOL: a caption row, then a row with a checkbox that starts checked, next to an
			// answer label that the listener switches between the two answer strings.
			if (fyItemResult.getKind().equals("BOOL")) {
				LinearLayout radioLayout = new LinearLayout(this);
				LayoutParams la = new LayoutParams(
						LayoutParams.FILL_PARENT,
						LayoutParams.WRAP_CONTENT);
				la.setMargins(30, 10, 0, 0);
				radioLayout.setLayoutParams(la);
				radioLayout.setOrientation(LinearLayout.VERTICAL);
				radioLayout.setGravity(Gravity.CENTER_VERTICAL);
				fyRoot.addView(radioLayout);
				TextView radioTextView = new TextView(this);
		        radioTextView.setText(fyItemResult.getComment().toString());
		        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				radioTextView.setLayoutParams(lp);
				radioTextView.setTextSize(18);
				radioLayout.addView(radioTextView);
				
				LinearLayout hLayout = new LinearLayout(this);
				hLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				hLayout.setOrientation(LinearLayout.HORIZONTAL);
				hLayout.setPadding(30, 0, 0, 0);
				hLayout.setGravity(Gravity.CENTER_VERTICAL);
				fyRoot.addView(hLayout);
				CheckBox checkBox = new CheckBox(this);
				LayoutParams ll = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				checkBox.setLayoutParams(ll);
				checkBox.setChecked(true);
				hLayout.addView(checkBox);
				final TextView radioTrueTextView = new TextView(this);
			   	LayoutParams lpp = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				lpp.setMargins(18, 0, 0, 0);
				radioTrueTextView .setLayoutParams(lpp);
				radioTrueTextView .setTextSize(18);
				// A new TextView has empty text, so this gives the label the checked-state answer
				// to match setChecked(true) above; after this, only user toggles change it.
				if(radioTrueTextView.getText().toString().equals(""))
					radioTrueTextView.setText("是");
				hLayout.addView(radioTrueTextView);
				checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {		
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// this will be called every time we check or uncheck a checkbox
						if (isChecked) {
							radioTrueTextView.setText("是");
						} else {
							radioTrueTextView.setText("否");
						}
					}

				});
				// Only the label is kept for sending; fysendleave turns its text into T or F.
				radiosTextViews.add(radioTrueTextView);
				LinearLayout lineLayout = new LinearLayout(this);
				LayoutParams linep = new LayoutParams(
						LayoutParams.FILL_PARENT,
						1);
				linep.setMargins(10, 0, 10, 0);
				lineLayout.setLayoutParams(linep);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
				lineLayout.setBackgroundColor(Color.BLACK);
				fyRoot.addView(lineLayout);
			}
			else if(fyItemResult.getKind().equals("INT")) {
				LinearLayout edLinearLayout = new LinearLayout(this);
				LayoutParams la = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				la.setMargins(30, 10, 0, 3);
				edLinearLayout.setLayoutParams(la);
				edLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				edLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				fyRoot.addView(edLinearLayout);
				TextView commentTextView = new TextView(this);
				commentTextView.setText(fyItemResult.getComment().toString());
		        commentTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		        commentTextView.setTextSize(18);
		        edLinearLayout.addView(commentTextView);
		        EditText commentEditText = new EditText(this);;
				LayoutParams lp = new LayoutParams(240,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 0, 0, 0);
				commentEditText.setLayoutParams(lp);
				commentEditText.setTextSize(18);
				commentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				edLinearLayout.addView(commentEditText);
				editIntEditTexts.add(commentEditText);
				LinearLayout lineLayout = new LinearLayout(this);
				LayoutParams linep = new LayoutParams(
						LayoutParams.FILL_PARENT,
						1);
				linep.setMargins(10, 0, 10, 0);
				lineLayout.setLayoutParams(linep);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
				lineLayout.setBackgroundColor(Color.BLACK);
				fyRoot.addView(lineLayout);
			}
			else {
				LinearLayout edBigLinearLayout = new LinearLayout(this);
				LayoutParams la = new LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				la.setMargins(30, 10, 0, 3);
				edBigLinearLayout.setLayoutParams(la);
				edBigLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
				edBigLinearLayout.setGravity(Gravity.CENTER_VERTICAL);
				fyRoot.addView(edBigLinearLayout);
				TextView commentBigTextView = new TextView(this);
				commentBigTextView.setText(fyItemResult.getComment().toString());
		        commentBigTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		        commentBigTextView.setTextSize(18);
		        edBigLinearLayout.addView(commentBigTextView);
		        EditText commentBigEditText = new EditText(this);;
				LayoutParams lp = new LayoutParams(240,
						LayoutParams.WRAP_CONTENT);
				lp.setMargins(15, 0, 0, 0);
				commentBigEditText.setLayoutParams(lp);
				commentBigEditText.setTextSize(18);
				edBigLinearLayout.addView(commentBigEditText);
				editStringEditTexts.add(commentBigEditText);
				LinearLayout lineLayout = new LinearLayout(this);
				LayoutParams linep = new LayoutParams(
						LayoutParams.FILL_PARENT,
						1);
				linep.setMargins(10, 0, 10, 0);
				lineLayout.setLayoutParams(linep);
				lineLayout.setOrientation(LinearLayout.VERTICAL);
				lineLayout.setBackgroundColor(Color.BLACK);
				fyRoot.addView(lineLayout);
			}
		}
	}

	/**
	 * Click handler for the send button. It checks that no collected answer is empty, rebuilds
	 * fyResults, stamps the leave time on the visit and starts WQLeave with the position from
	 * FDocument; the outcome arrives later through sendHandler.
	 */
	public void fysendleave(View v) {
		// The first empty answer shows a single alert and stops the send before anything is built
		// or sent.
		if(radiosTextViews.size() != 0) {
			for(int i=0; i<radiosTextViews.size(); i++) {
				if(radiosTextViews.get(i).getText().equals("")) {
					ShowAlertBox("您有选项未填。");
					return;
				}
			}
		}
		if(editIntEditTexts.size() != 0) {
			for(int i=0; i<editIntEditTexts.size(); i++) {
				if(editIntEditTexts.get(i).getText().toString().equals("")) {
					ShowAlertBox("您有选项未填。");
					return;
				}
			}
		}
		if(editStringEditTexts.size() != 0) {
			for(int i=0; i<editStringEditTexts.size(); i++) {
				if(editStringEditTexts.get(i).getText().toString().equals("")) {
					ShowAlertBox("您有选项未填。");
					return;
				}
			}
		}
		// a, b and c index radiosTextViews, editIntEditTexts and editStringEditTexts, and each
		// advances only for its own kind; with kinds BOOL, INT, BOOL, the third item reads
		// radiosTextViews.get(1).
		int a = 0, b = 0, c = 0;
		// Each send builds a new answer list, so pressing send again after a failed send does not
		// append a second copy of every answer.
		fyResults = new ArrayList<FyResult>();
		for(int k = 0; k <fyTrueWorkItemResults.size(); k++) {
			FyResult fyResult = new FyResult();
			if(fyTrueWorkItemResults.get(k).getKind().equals("BOOL")) {
				fyResult.setId(fyTrueWorkItemResults.get(k).getId());
				fyResult.setComment(fyTrueWorkItemResults.get(k).getComment());
				// The label text decides the value: the checked-state string gives T, and any
				// other text gives F.
				if(radiosTextViews.get(a).getText().toString().equals("是"))
					fyResult.setValue("T");
				else
					fyResult.setValue("F"); 
				fyResults.add(fyResult);
				a++;
			}
			else if(fyTrueWorkItemResults.get(k).getKind().equals("INT")) {
				fyResult.setId(fyTrueWorkItemResults.get(k).getId());
				fyResult.setComment(fyTrueWorkItemResults.get(k).getComment());
				fyResult.setValue(editIntEditTexts.get(b).getText().toString());
				fyResults.add(fyResult);
				b++;
			}	
			else if(fyTrueWorkItemResults.get(k).getKind().equals("STRING")){
				fyResult.setId(fyTrueWorkItemResults.get(k).getId());
				fyResult.setComment(fyTrueWorkItemResults.get(k).getComment());
				fyResult.setValue(editStringEditTexts.get(c).getText().toString());
				fyResults.add(fyResult);
				c++;
			}
		}
		// gTime is the send time formatted with this pattern; the leave time stored on the visit
		// comes from a second Date, taken just after, in milliseconds.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String gTime = df.format(new Date());
		// This is set before sending so that sendHandler's CustVisitUpdate saves it on success.
		selectCust.setLeaveTime(new Date().getTime());
		_hmsg = new QCHttpMsg();
		// When the user's build id is "0", a fixed constant id is sent in its place; otherwise the
		// two branches pass the same arguments.
		if(!(FDocument.Instance().getUserSet().getBuildId().equals("0"))) {
			new WQLeave(_hmsg, sendHandler,
					FDocument.Instance().getUserSet().getBuildId(),
					selectCust.getVID(), selectCust.getCustomerID(), selectCust.getCustomerName(), gTime,
					FDocument.Instance().getCurrentPos().getStarNum(),
					FDocument.Instance().getCurrentPos().getLongitude(),
					FDocument.Instance().getCurrentPos().getLatitude(), fyResults).start();
			// The dialog is created after the thread has started; both branches show the same
			// dialog.
			pd = new ProgressDialog(FyLeaveReport.this);
			pd.setTitle("示例公司");
			pd.setMessage("正在发送...");
			pd.show();
		}
		else {
			new WQLeave(_hmsg, sendHandler,
					"00000000-0000-0000-0000-000000000000", selectCust.getVID(),
					selectCust.getCustomerID(), selectCust.getCustomerName(), gTime,
					FDocument.Instance().getCurrentPos().getStarNum(),
					FDocument.Instance().getCurrentPos().getLongitude(),
					FDocument.Instance().getCurrentPos().getLatitude(), fyResults).start();
			pd = new ProgressDialog(FyLeaveReport.this);
			pd.setTitle("示例公司");
			pd.setMessage("正在发送...");
			pd.show();
		}
	}

	/**
	 * Closes the screen without sending or saving anything.
	 */
	public void fycancelleave(View v) {
		finish();
	}

	// 异步调用后的Handler
	private Handler sendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// On failure the local visit is left as it was, so the user can press send again.
			if (!_hmsg.getSuccess()) {
				ShowAlertBox(_hmsg.getError());
				return;
			} else {// 签退成功，修改状态
				// On success the visit is written with its new leave time, then its row is deleted
				// by VID, then CleanUp is called on the helper, before the exit dialog is shown.
				DBHelper dbh = new DBHelper(FyLeaveReport.this);
				dbh.CustVisitUpdate(selectCust);// 更新签退时间
				dbh.CustVisitDel(selectCust.getVID());
				dbh.CleanUp();
				ShowAlertBoxExit("签退成功");
				return;
			}
		}
	};

	/**
	 * Alert whose button only closes the dialog; used for validation and send errors.
	 */
	private void ShowAlertBox(String msg) {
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
	/**
	 * Same alert, but its button also finishes the activity, so the screen stays open until the
	 * user confirms.
	 */
	private void ShowAlertBoxExit(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create();
		builder.show();

	}


}
