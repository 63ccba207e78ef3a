/*
 * Lets the user start one of three downloads from buttons. Each click creates a new QCHttpMsg and
 * passes it, with this activity and the shared downLoadHandler, to a download object whose start()
 * runs the work; it then shows a progress dialog that cannot be cancelled. When the download posts
 * back, the handler closes that dialog and shows the message's "error" text in an alert. _pd and
 * _hmsg are replaced on every click, and the modal dialog keeps a second download from starting
 * while one is running.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTDLCheckPosition;
import com.zenvilio.followme.communicate.QCSTDLCustGrade;
import com.zenvilio.followme.communicate.QCSTDLCustKind;
import com.zenvilio.followme.communicate.QCSTDLProduct;
import com.zenvilio.followme.communicate.QCSTDLProductKind;

public class FrmDataLoad extends Activity implements View.OnClickListener {
	// 公共变量
	private ProgressDialog _pd;
	private QCHttpMsg _hmsg;
	// 设置对象
	private Button _buttonProductKind;
	private Button _buttonProduct;
	private Button _buttonCheckPosition;

	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.frmdataload);
			InitializerComponent();
		} catch (Exception ex) {
			// Any exception during setup is logged under the FOLLOWME tag and swallowed, so a
			// failed layout or lookup leaves the screen open without working buttons.
			Log.d("FOLLOWME", "FunctionFrm->" + ex.getMessage());
		}
	}

	// 初使化控件
	private void InitializerComponent() {
		// 获得组件
		_buttonProductKind = (Button) findViewById(R.id.dataload_productkind);
		_buttonProduct = (Button) findViewById(R.id.dataload_product);
		_buttonCheckPosition = (Button) findViewById(R.id.dataload_checkposition);
		// 设置监听
		_buttonProductKind.setOnClickListener(this);
		_buttonProduct.setOnClickListener(this);
		_buttonCheckPosition.setOnClickListener(this);

	}

	public void onClick(View v) {
		// Compares the clicked view by identity against the three buttons bound in
		// InitializerComponent; clicks from any other view are ignored.
		if (v == _buttonProductKind) {
			ButtonProductKind_OnClick();
		} else if (v == _buttonProduct) {
			ButtonProduct_OnClick();
		} else if (v == _buttonCheckPosition) {
			ButtonCheckPosition_OnClick();
		}
	}

	private void ButtonCustKind_OnClick() {
		_hmsg = new QCHttpMsg();
		QCSTDLCustKind stcustKind = new QCSTDLCustKind(_hmsg, this,
				downLoadHandler);
		stcustKind.start();
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");	
		_pd.setCancelable(false);
		_pd.show();
	}

	private void ButtonCustGrade_OnClick() {
		_hmsg = new QCHttpMsg();
		QCSTDLCustGrade download = new QCSTDLCustGrade(_hmsg,
				this, downLoadHandler);
		download.start();
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.setCancelable(false);
		_pd.show();
	}

	private void ButtonProductKind_OnClick() {
		_hmsg = new QCHttpMsg();
		QCSTDLProductKind download = new QCSTDLProductKind(
				_hmsg, this, downLoadHandler);
		// start() runs before _pd exists, but the reply cannot arrive first: downLoadHandler was
		// created on the UI thread, so its message waits in the main queue until this method
		// returns and _pd has been set.
		download.start();
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.setCancelable(false);
		_pd.show();
	}

	private void ButtonProduct_OnClick() {
		_hmsg = new QCHttpMsg();
		QCSTDLProduct download = new QCSTDLProduct(_hmsg,
				this, downLoadHandler);
		download.start();
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.setCancelable(false);
		_pd.show();
	}
	
	private void ButtonCheckPosition_OnClick() {
		_hmsg = new QCHttpMsg();
		QCSTDLCheckPosition download = new QCSTDLCheckPosition(
				_hmsg, this, downLoadHandler);
		download.start();
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.setCancelable(false);
		_pd.show();
	}

	private Handler downLoadHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The "error" text is shown whether or not the download failed; getString gives null
			// when the key is absent.
			String error = msg.getData().getString("error");
			_pd.dismiss();
			ShowAlertBox(error);
		}
	};

	private void ShowAlertBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setTitle("外勤助手");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}

}
