/*
 * Lets the user type a work-report text and send it together with the current position. onClick
 * checks the text and wraps FDocument's current position in a new QCGpsPos. It then starts a
 * QCSTMsgReport with that position, the text, the handler and a fresh QCHttpMsg, and shows a
 * progress dialog. When the handler receives a message it dismisses the dialog and shows either
 * the error held in _hmsg or a success notice. The cancel button only closes the activity.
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
import android.widget.Button;
import android.widget.EditText;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTMsgReport;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

public class FormMsgReport extends Activity implements View.OnClickListener{
	//界面控件定义
	private EditText _reportMsgContentTextBox ;
	private Button _sendReportButton;
	private Button _cancelButton;
	
	//消息定义
	private QCHttpMsg _hmsg;
	/**
	 * Created in showProgressBar and dismissed in the handler, so the handler relies on a send
	 * having shown it first.
	 */
	private ProgressDialog _pd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msgreport);
		this.setTitle("工作汇报");
		InitializedComponent();		
	}

	/**
	 * 初始化组件
	 */
	private void InitializedComponent()
	{
		_reportMsgContentTextBox = (EditText)this.findViewById(R.id.reportmsgcontent);
		_sendReportButton = (Button)this.findViewById(R.id.msgreport_send);
		_cancelButton = (Button)this.findViewById(R.id.msgreport_cancel);
		
		_sendReportButton.setOnClickListener(this);
		_cancelButton.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v)
	{
		if (v == _sendReportButton)
		{
			String msgContent = _reportMsgContentTextBox.getText().toString();
			// Only an exactly empty string is rejected; text made of spaces passes and is sent.
			if (msgContent.equals(""))
			{
				ShowAlertBox("汇报内容不能为空！");
				return ;
			}else
			{
				QCGpsPos pos = new QCGpsPos(FDocument.Instance().getCurrentPos());
				// A new QCHttpMsg for each send; the handler reads this same object to learn the
				// outcome.
				_hmsg = new QCHttpMsg();
	            QCSTMsgReport st = new QCSTMsgReport(pos ,msgContent , handler, _hmsg);
	            st.start();
	            
				// The sender starts before the dialog exists. The handler field is created with
				// the activity on the main thread, so its messages are processed on that thread
				// only after onClick returns, and _pd is already set by then.
				showProgressBar();

			}
		}else if (v == _cancelButton)
		{
			this.finish();
		}
	}

	
	/**
	 * 显示消息窗口
	 * @param msg
	 */
   private void ShowAlertBox(String msg)
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle("启程定位");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}
				);
			builder.create();
			builder.show();		
	}

	/**
	 * 发送事件处理器
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg){
                super.handleMessage(msg);
                _pd.dismiss();
                // A false success flag shows the sender's error text instead of the success
                // notice.
                if (_hmsg.getSuccess() == false)
    			{
    				ShowAlertBox(_hmsg.getError());
    			}else
    			{
    				ShowAlertBox("上发成功");
    			}
        }
	};

	/**
	 * 显示处理事件对话框
	 */
	private void showProgressBar(){
		 _pd = new ProgressDialog(this);
		_pd.setTitle("启程定位");
		_pd.setMessage("正在发送...");		
		_pd.show();
	}
}
