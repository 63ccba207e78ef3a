/*
 * An Android screen for editing one customer, taken from the shared FDocument singleton, which
 * fills the form from that customer and lets the user pick a kind and grade, view positions on a
 * map, take a photo, or send changes. Sending info or position builds a fresh QCHttpMsg and a new
 * TBCustomer, starts a background thread with a handler, and shows a progress dialog. That handler
 * dismisses the dialog and reads _hmsg. On success the changes are written into the edited
 * customer and saved with DBHelper, and the screen finishes with RESULT_FIRST_USER. On failure the
 * error is shown and the form stays open.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTCustomerEdit;
import com.zenvilio.followme.communicate.QCSTCustomerPosition;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCustGrade;
import com.zenvilio.followme.data.TBCustKind;
import com.zenvilio.followme.data.TBCustomer;
import com.zenvilio.followme.map.FrmMapShow;
import com.zenvilio.followme.photo.TakeCustomerPhoto;

//客户信息修改
public class FrmCustEdit extends Activity implements View.OnClickListener
{
	private Button _buttonSendInfo;
	private Button _buttonSendPos;
	private Button _buttonPhoto;
	private Button _buttonCancel;
	
	private Button _buttonSelectKind;
	private Button _buttonSelectGrade;
	private Button _buttonCustomerPosition;
	private Button _buttonCurrentPosition;
	
	private EditText _textBoxCustomerName;   //客户名称
	private EditText _textBoxCustomerKind;   //客户类型
	private EditText _textBoxCustomerGrade;  //客户等级
	private EditText _textBoxAddress;        //地址
	private EditText _textBoxLinkMan;        //联系人
	private EditText _textBoxLinkTel;        //联系电话
	
	private EditText _textBoxCustomerPosition;  //客户位置
	private EditText _textBoxCurrentPosition;   //当前位置
	
	/**
	 * Changes are written into this object itself, not into a copy, and only after the server
	 * reports success, in EditCustomer or EditCustomerPosition.
	 */
	private TBCustomer _editCustomer;  //当前编辑的客户信息
	
	/**发送信息到Web端后，保存的Web端的回复信息**/
	private QCHttpMsg _hmsg;   
	/**
	 * Set only by SendCustomerPosition and read only by EditCustomerPosition, so it always holds
	 * the position that the last position request carried.
	 */
	private QCGpsPos _sentPos;  //上发的客户位置
	
	private ProgressDialog _pd;   //信息显示进度条
	
	/**
	 * These start from the customer's own codes and change only when an item is picked in the kind
	 * or grade dialog. The codes are what gets saved, while the text boxes show only the matching
	 * comments.
	 */
	private String _kindCode;
	private String _gradeCode;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	//固定竖屏显示
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	
        setContentView(R.layout.frmcustedit);
        
        // This must run after setContentView, because every findViewById call inside it needs the
        // inflated layout.
        InitializeComponent();        
    }
    
    //初始化界面
    private void InitializeComponent() 
    {
    	_buttonSendInfo=(Button)findViewById(R.id.custedit_sendinfo);
    	_buttonSendPos=(Button)findViewById(R.id.custedit_sendpos);
    	_buttonPhoto=(Button)findViewById(R.id.custedit_custphoto);
    	_buttonCancel=(Button)findViewById(R.id.custedit_cancel);
    	_buttonSelectKind=(Button)findViewById(R.id.custedit_kindbutton);
    	_buttonSelectGrade=(Button)findViewById(R.id.custedit_gradebutton);
    	_buttonCustomerPosition=(Button)findViewById(R.id.custedit_custposbutton);
    	_buttonCurrentPosition=(Button)findViewById(R.id.custedit_curposbutton);
    	
    	//绑定按钮事件
    	_buttonSendInfo.setOnClickListener(this);
    	_buttonSendPos.setOnClickListener(this);
    	_buttonPhoto.setOnClickListener(this);
    	_buttonCancel.setOnClickListener(this);
    	
    	_buttonSelectKind.setOnClickListener(this);
    	_buttonSelectGrade.setOnClickListener(this);
    	_buttonCustomerPosition.setOnClickListener(this);
    	_buttonCurrentPosition.setOnClickListener(this);
    	
    	//初始化控件        
        _textBoxCustomerName=(EditText)findViewById(R.id.custedit_name);
        _textBoxCustomerKind=(EditText)findViewById(R.id.custedit_kindtext);
        _textBoxCustomerGrade=(EditText)findViewById(R.id.custedit_gradetext);
        _textBoxAddress=(EditText)findViewById(R.id.custedit_address);
        _textBoxLinkMan=(EditText)findViewById(R.id.custedit_linkman);
        _textBoxLinkTel=(EditText)findViewById(R.id.custedit_linktel);
        
        _textBoxCustomerPosition=(EditText)findViewById(R.id.custedit_custpos);
        _textBoxCurrentPosition=(EditText)findViewById(R.id.custedit_curpos);
        
        //显示客户信息
        _editCustomer=FDocument.Instance().getEditCustomer();
        
        _kindCode=_editCustomer.getKindCode();
        _gradeCode=_editCustomer.getGradeCode();
        
        _textBoxCustomerName.setText(_editCustomer.getName());
        _textBoxCustomerKind.setText(FDocument.Instance().getKindComment(_editCustomer.getKindCode()));
        _textBoxCustomerGrade.setText(FDocument.Instance().getGradeComment(_editCustomer.getGradeCode()));
        _textBoxAddress.setText(_editCustomer.getAddress());
        _textBoxLinkMan.setText(_editCustomer.getLinkMan());
        _textBoxLinkTel.setText(_editCustomer.getLinkTel());
        
        String custpos=_editCustomer.getLongitude()/(1000000.0)
        		          +","+
                          _editCustomer.getLatitude()/(1000000.0);
        
        _textBoxCustomerPosition.setText(custpos);
        
        String curpos=FDocument.Instance().getCurrentPos().getLongitude()/(1000000.0)
        		          +","+
                          FDocument.Instance().getCurrentPos().getLatitude()/(1000000.0);
        _textBoxCurrentPosition.setText(curpos);
    }
    
    /**响应所有按钮点击事件(共用，但判断具体是哪个按钮)
     * @param v 对应按钮控件
     */
	public void onClick(View v) 
	{
		// Buttons are matched by object identity against the fields set in InitializeComponent, so
		// any other view reaching this listener is ignored.
		if (v==_buttonSendInfo)
		{
			this.ButtonSendInfo_OnClick();
		}
		else if (v==_buttonSendPos)
		{
			this.ButtonSendPos_OnClick();
		}
		else if (v==_buttonPhoto)
		{
			this.ButtonPhoto_OnClick();
		}
		else if (v==_buttonCancel)
		{
			this.ButtonCancel_OnClick();
		}
		else if (v==_buttonSelectKind)
		{
			this.ButtonSelectKind_OnClick();
		}
		else if (v==_buttonSelectGrade)
		{
			this.ButtonSelectGrade_OnClick();
		}
		else if (v==_buttonCustomerPosition)
		{
			this.ButtonCustomerPosition_OnClick();
		}
		else if (v==_buttonCurrentPosition)
		{
			this.ButtonCurrentPosition_OnClick();
		}
	}

	
	//'发送信息'按钮
	private void ButtonSendInfo_OnClick()
	{
		this.SendCustomerInfo();
	}
	
	//'发送位置'按钮
	private void ButtonSendPos_OnClick()
	{
    	this.SendCustomerPosition();
	}
	
	//'拍照'按钮
	private void ButtonPhoto_OnClick()
	{
		Intent intent=new Intent(FrmCustEdit.this,TakeCustomerPhoto.class);
		// The current fix is passed in its stored integer form, degrees times 1,000,000, the same
		// units the form divides by 1000000.0 for display.
		intent.putExtra("longitude", FDocument.Instance().getCurrentPos().getLongitude());
		intent.putExtra("latitude", FDocument.Instance().getCurrentPos().getLatitude());
		intent.putExtra("custid", _editCustomer.getId());
		startActivity(intent);
	}
	
	//'取消'按钮
	private void ButtonCancel_OnClick()
	{
		// FrmCustList's onActivityResult only logs this code, so cancelling changes nothing there.
		setResult(RESULT_CANCELED);
    	finish();
	}
	
	//'类别选择'按钮
	private void ButtonSelectKind_OnClick()
	{
		this.SelectCustKind();
	}
	
	//客户类别对话框按钮事件
	private DialogInterface.OnClickListener kindClickListener=new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			// The which index refers to the dialog's items, which SelectCustKind built in the
			// order of getKindList, so the same index picks the matching TBCustKind.
			TBCustKind kind=FDocument.Instance().getKindList().get(which);
        	_textBoxCustomerKind.setText(kind.getComment());
        	_kindCode=kind.getCode();

        	// The dialog closes on the first pick. Its Cancel button has no listener, so closing
        	// it that way leaves _kindCode and the text box unchanged.
        	dialog.dismiss(); 
		}		
	};
	
	//客户类别对话框
	private void SelectCustKind()
	{
		String[] kindArr=new String[FDocument.Instance().getKindList().size()];
		for(int i=0;i<kindArr.length;i++)
		{
			kindArr[i]=FDocument.Instance().getKindList().get(i).getComment();
		}
		
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请选择客户类型");
        // The checked item starts at index 0 every time, not at the customer's current kind.
        builder.setSingleChoiceItems(kindArr,0,kindClickListener);
        builder.setNegativeButton("取消",null);
        builder.show();	
	}
	
	
	//'等级选择'按钮
	private void ButtonSelectGrade_OnClick()
	{
		this.SelectCustGrade();
	}
	
	//客户性质对话框按钮事件
	private DialogInterface.OnClickListener gradeClickListener=new DialogInterface.OnClickListener()
	{
		public void onClick(DialogInterface dialog, int which) 
		{
			// The index comes from the item order used in SelectCustGrade, so it picks the grade
			// whose comment was tapped.
			TBCustGrade grade=FDocument.Instance().getGradeList().get(which);
			_textBoxCustomerGrade.setText(grade.getComment());
			_gradeCode=grade.getCode();

        	dialog.dismiss(); 
		}		
	};
	
	//客户性质对话框
	private void SelectCustGrade()
	{
		String[] gradeArr=new String[FDocument.Instance().getGradeList().size()];
		for(int i=0;i<gradeArr.length;i++)
		{
			gradeArr[i]=FDocument.Instance().getGradeList().get(i).getComment();
		}
		
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setTitle("请选择客户性质");
        // As with kinds, the first grade in the list is pre-checked whatever the customer's grade
        // is.
        builder.setSingleChoiceItems(gradeArr,0,gradeClickListener);
        builder.setNegativeButton("取消",null);
        builder.show();	
	}
	
	//'查看客户位置'按钮
	private void ButtonCustomerPosition_OnClick()
	{
		int longitude=_editCustomer.getLongitude();
		int latitude=_editCustomer.getLatitude();
		
		// Coordinates are degrees times 1,000,000. For example, 116400000 and 39900000 are 116.4
		// and 39.9, which fall inside the open bounds of longitude 74 to 136 and latitude 17 to
		// 54, so the map opens. A customer with no stored position (0, 0) fails the check, and
		// nothing at all is shown.
		if (longitude>74000000 && longitude<136000000 && latitude>17000000 && latitude<54000000)
		{
			Intent intent=new Intent(FrmCustEdit.this,FrmMapShow.class);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			intent.putExtra("comment", "客户位置");
			startActivity(intent);
		}
	}
	
	//'查看当前位置'按钮
	private void ButtonCurrentPosition_OnClick()
	{
		int longitude=FDocument.Instance().getCurrentPos().getLongitude();
		int latitude=FDocument.Instance().getCurrentPos().getLatitude();
		
		// This applies the same bounds to the current fix, and it also does nothing silently when
		// there is no fix yet.
		if (longitude>74000000 && longitude<136000000 && latitude>17000000 && latitude<54000000)
		{
			Intent intent=new Intent(FrmCustEdit.this,FrmMapShow.class);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			intent.putExtra("comment", "当前位置");
			startActivity(intent);
		}
	}
	
	//发送客户信息
	private void SendCustomerInfo()
	{
		//取得当前位置
		QCGpsPos cp=new QCGpsPos(FDocument.Instance().getCurrentPos().getStarNum(),
				FDocument.Instance().getCurrentPos().getGTime(),
				FDocument.Instance().getCurrentPos().getLongitude(),
				FDocument.Instance().getCurrentPos().getLatitude(),
				FDocument.Instance().getCurrentPos().getSpeed()
				);
		
		// The visible kind and grade comments go to the server alongside the codes set on
		// editCust.
		String kindString=_textBoxCustomerKind.getText().toString();
		String gradeString=_textBoxCustomerGrade.getText().toString();
		
		//构造客户信息
		TBCustomer editCust=new TBCustomer();
		
		// Only the id is taken from the edited customer. Everything else comes from the form, so
		// _editCustomer stays untouched until the reply succeeds.
		editCust.setId(_editCustomer.getId());
		editCust.setName(_textBoxCustomerName.getText().toString());
		editCust.setKindCode(_kindCode);
		editCust.setGradeCode(_gradeCode);
		editCust.setAddress(_textBoxAddress.getText().toString());
		editCust.setLinkMan(_textBoxLinkMan.getText().toString());
		editCust.setLinkTel(_textBoxLinkTel.getText().toString());
		
		// A new reply holder is made for each request. The thread gets this object, and
		// sendInfoHandler reads the field after the thread signals.
		_hmsg=new QCHttpMsg();
		
		//构造线程
		QCSTCustomerEdit st=new QCSTCustomerEdit(cp,editCust,kindString,gradeString,sendInfoHandler,_hmsg);
		
		// The thread is started before the progress dialog is shown, and only the handler
		// dismisses the dialog.
		st.start();
		
		_pd=new ProgressDialog(FrmCustEdit.this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在发送...");
		_pd.show();
	}
	
	
	//发送客户位置
	private void SendCustomerPosition()
	{	
		//首先判断当前位置的有效性
		if ((FDocument.Instance().getCurrentPos().getLongitude()==0)
				|| (FDocument.Instance().getCurrentPos().getLatitude()==0))
		{
			// A zero in either coordinate counts as no fix, so no request is sent and nothing else
			// changes.
			this.ShowAlertBox("当前没有定位数据或定位数据无效");
			return;
		}
		
		//取得当前位置
		QCGpsPos cp=new QCGpsPos(FDocument.Instance().getCurrentPos().getStarNum(),
				FDocument.Instance().getCurrentPos().getGTime(),
				FDocument.Instance().getCurrentPos().getLongitude(),
				FDocument.Instance().getCurrentPos().getLatitude(),
				FDocument.Instance().getCurrentPos().getSpeed()
				);
		
		//构造客户信息
		TBCustomer editCust=new TBCustomer();
		
		// Only the id and name identify the customer here, because the position itself travels as
		// cp.
		editCust.setId(_editCustomer.getId());
		editCust.setName(_editCustomer.getName());
		
		_hmsg=new QCHttpMsg();
		
		//构造线程
		_sentPos=cp;
		// _sentPos is assigned before the thread starts, so it is already set by the time
		// sendPositionHandler can call EditCustomerPosition.
		QCSTCustomerPosition st=new QCSTCustomerPosition(cp,editCust,sendPositionHandler,_hmsg);
		
		st.start();
		
		_pd=new ProgressDialog(FrmCustEdit.this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在发送...");
		_pd.show();
	}

	//显示提示对话框
	private void ShowAlertBox(String msg)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(FrmCustEdit.this);
		builder.setMessage(msg);
		builder.setTitle("外勤助手");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		builder.create();
		builder.show();
	}
	
	//修改客户信息
	private void EditCustomer()
	{
        // These are the same form values that SendCustomerInfo sent, copied into the shared
        // customer once the server has accepted them.
        _editCustomer.setName(_textBoxCustomerName.getText().toString());
        _editCustomer.setKindCode(_kindCode);
        _editCustomer.setGradeCode(_gradeCode);
        _editCustomer.setAddress(_textBoxAddress.getText().toString());
        _editCustomer.setLinkMan(_textBoxLinkMan.getText().toString());
        _editCustomer.setLinkTel(_textBoxLinkTel.getText().toString());
        
        // A helper is opened for each save and released with CleanUp right after the write.
        DBHelper dbh=new DBHelper(FrmCustEdit.this);
		dbh.CustomerEdit(_editCustomer);
		dbh.CleanUp();
        
		// RESULT_FIRST_USER marks a saved change to the caller, and then the screen closes.
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
	//修改客户位置
	private void EditCustomerPosition()
	{
        // The position that was sent is stored, even if the fix moved while the request was pending.
        _editCustomer.setLongitude(_sentPos.getLongitude());
        _editCustomer.setLatitude(_sentPos.getLatitude());
		
		DBHelper dbh=new DBHelper(FrmCustEdit.this);
		dbh.CustomerEdit(_editCustomer);
		dbh.CleanUp();
		
		setResult(RESULT_FIRST_USER);
		finish();
	}
	
	//发送客户信息
	private Handler sendInfoHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The dialog is dismissed first, so the error alert or the finish is not left behind
			// an open progress dialog.
			_pd.dismiss();
			
			// On failure nothing is saved and the form stays open, so the user can send again.
			if (_hmsg.getSuccess()==false)
			{
				ShowAlertBox(_hmsg.getError());
			}
			else
			{
				EditCustomer();
			}
		}
	};
	
	private Handler sendPositionHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			_pd.dismiss();
			
			if (_hmsg.getSuccess()==false)
			{
				ShowAlertBox(_hmsg.getError());
			}
			else
			{
				// On success only the longitude and latitude are changed, and the customer is
				// saved.
				EditCustomerPosition();
			}
		}
	};
}
