/*
 * Runs a trip in three steps: fytravelstart sends the destination and current position with a new
 * trip id, fyaddcost collects cost lines in memory, and fytravelend sends the saved trip id
 * together with those costs. The travel state lives in the user settings as IsBuildModel and
 * BuildId, and only the reply handlers write it. Because of that, a trip can be ended after the
 * screen or the app was restarted, but costs added before the restart are held only in fyMoneys.
 * Each send shows a progress dialog that its handler dismisses.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQTraveArr;
import com.zenvilio.followme.communicate.WQTraveEnd;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMoney;
import com.zenvilio.followme.data.FyTravelCostKind;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 差旅: 出差开始 (目的地), 记录费用, 出差结束时连同费用上发; 差旅历史.
 */
public class FyTravelThings extends Activity {

	private EditText fyTravelDestEditText;
	private EditText fyTravelCostKindEditText;
	private EditText fyTravelNumEditText;
	private EditText fyTravelCommentEditText;
	private TextView fyTravelCostsTextView;
	private ProgressDialog pd;
	private QCHttpMsg _hmsg;

	private String costKindId;
	private String travelId;
	String[] arrayStrings;
	/**
	 * Read once when the screen object is created; arrayStrings is built from it in the same
	 * order, so one dialog index selects both the text and the id.
	 */
	List<FyTravelCostKind> fyTravelCostKinds = FDocument.Instance().getFyTravelCostKinds();
	private List<FyMoney> fyMoneys = new ArrayList<FyMoney>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fytravelthings);
		fyTravelDestEditText = (EditText) findViewById(R.id.fytraveldestedittext);
		fyTravelCostKindEditText = (EditText) findViewById(R.id.fytravelcostkindedittext);
		fyTravelNumEditText = (EditText) findViewById(R.id.fytravelnumedittext);
		fyTravelCommentEditText = (EditText) findViewById(R.id.fytravelcommentedittext);
		fyTravelCostsTextView = (TextView) findViewById(R.id.fytravelcoststextview);
		arrayStrings = new String[fyTravelCostKinds.size()];
		for (int i = 0; i < fyTravelCostKinds.size(); i++) {
			arrayStrings[i] = fyTravelCostKinds.get(i).getComment();
		}
	}

	public void fyselectcostkind(View view) {
		// Item 0 is shown as checked, but costKindId is set only when an item is tapped; fyaddcost
		// relies on the kind field being filled by that tap.
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle("费用类型")
		.setSingleChoiceItems(arrayStrings, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fyTravelCostKindEditText.setText(arrayStrings[which]);
				costKindId = fyTravelCostKinds.get(which).getId();
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void fyaddcost(View view) {
		// Both checks look at the visible text fields, so the kind check passes only after a pick
		// in fyselectcostkind.
		if (fyTravelCostKindEditText.getText().toString().equals(""))
			ShowAlertBox("请先选择费用类型");
		else if (fyTravelNumEditText.getText().toString().equals(""))
			ShowAlertBox("请输入金额");
		else {
			FyMoney fyMoney = new FyMoney();
			fyMoney.setCostId(costKindId);
			fyMoney.setComment(fyTravelCommentEditText.getText().toString());
			// 金额以分上发, 12.5元 即 1250
			fyMoney.setNum(String.valueOf(Math.round(Double.parseDouble(fyTravelNumEditText.getText().toString()) * 100)));
			// Math.round rounds halves up, so 0.125 yuan becomes 12.5 and then 13 fen; the line
			// appended to the display keeps the amount as it was typed.
			fyMoneys.add(fyMoney);
			fyTravelCostsTextView.append(fyTravelCostKindEditText.getText().toString() + " " + fyTravelNumEditText.getText().toString() + "元 " + fyMoney.getComment() + "\n");
			fyTravelNumEditText.setText("");
			fyTravelCommentEditText.setText("");
		}
	}

	public void fytravelstart(View view) {
		if (fyTravelDestEditText.getText().toString().equals("")) {
			ShowAlertBox("请输入目的地");
			return;
		}
		// A fresh id for each start; it is held in travelId and saved as BuildId only when the
		// server accepts the start.
		travelId = UUID.randomUUID().toString();
		_hmsg = new QCHttpMsg();
		new WQTraveArr(_hmsg, startHandler, travelId, fyTravelDestEditText.getText().toString(), now(),
				FDocument.Instance().getCurrentPos().getLongitude(),
				FDocument.Instance().getCurrentPos().getLatitude()).start();
		pd = new ProgressDialog(FyTravelThings.this);
		pd.setTitle("示例公司");
		pd.setMessage("正在发送...");
		pd.show();
	}

	public void fytravelend(View view) {
		// IsBuildModel "1" is written only by startHandler, so ending a trip needs a start that
		// succeeded, in this run or an earlier one.
		if (!FDocument.Instance().getUserSet().getIsBuildModel().equals("1")) {
			ShowAlertBox("当前不在差旅状态");
			return;
		}
		_hmsg = new QCHttpMsg();
		// Sends the saved BuildId rather than travelId, because travelId is null on a fresh screen
		// after a restart.
		new WQTraveEnd(_hmsg, endHandler, FDocument.Instance().getUserSet().getBuildId(),
				fyTravelDestEditText.getText().toString(), now(),
				FDocument.Instance().getCurrentPos().getLongitude(),
				FDocument.Instance().getCurrentPos().getLatitude(), fyMoneys).start();
		pd = new ProgressDialog(FyTravelThings.this);
		pd.setTitle("示例公司");
		pd.setMessage("正在发送...");
		pd.show();
	}

	public void fytravelhistory(View view) {
		startActivity(new Intent(this, FyHistoryTravelItemList.class));
	}

	private String now() {
		// Local time as yyyy-MM-dd HH:mm:ss, the form sent for both the start and the end of a
		// trip.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private Handler startHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			// Expects what 0 on success and an "error" string in the data otherwise; the settings
			// are changed in memory and then saved, so the travel state survives a restart.
			if (msg.what == 0) {
				FDocument.Instance().getUserSet().setIsBuildModel("1");
				FDocument.Instance().getUserSet().setBuildId(travelId);
				FDocument.Instance().getUserSet().SaveIsBuildModel(FyTravelThings.this);
				FDocument.Instance().getUserSet().SaveBuildId(FyTravelThings.this);
				ShowAlertBox("出差开始");
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	private Handler endHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if (msg.what == 0) {
				FDocument.Instance().getUserSet().setIsBuildModel("0");
				// Resetting both values means a second end is refused until a new start succeeds.
				// The cost list and its display are cleared only on success, so a failed end can
				// be retried with the same costs.
				FDocument.Instance().getUserSet().setBuildId("0");
				FDocument.Instance().getUserSet().SaveIsBuildModel(FyTravelThings.this);
				FDocument.Instance().getUserSet().SaveBuildId(FyTravelThings.this);
				fyMoneys.clear();
				fyTravelCostsTextView.setText("");
				ShowAlertBox("出差结束");
			} else {
				ShowAlertBox(msg.getData().getString("error"));
			}
		}
	};

	private void ShowAlertBox(String msg) {
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle(" 示例公司");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
