/*
 * Registers a new customer. The user enters a name, address and contact, and picks a kind and a
 * grade from FDocument's lists. SendCustInfo checks the input and the age of the GPS fix, builds a
 * TBCustomer with a fresh UUID, starts QCSTCustomerAdd with the fix, the customer, handler and a
 * new _hmsg, and shows a progress dialog. On success the handler calls AddCustomer, which stores
 * the customer through DBHelper and in FDocument's customer list, then finishes with
 * RESULT_FIRST_USER. The options menu starts downloads of the kind and grade lists, and these
 * share _hmsg and _pd with sending.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTCustomerAdd;
import com.zenvilio.followme.communicate.QCSTDLCustGrade;
import com.zenvilio.followme.communicate.QCSTDLCustKind;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FConst;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCustGrade;
import com.zenvilio.followme.data.TBCustKind;
import com.zenvilio.followme.data.TBCustomer;
import com.zenvilio.followme.map.FrmMapShow;

import java.util.Date;
import java.util.UUID;

public class FrmCustAdd extends Activity implements View.OnClickListener{
	//界面控件
	private EditText _textBoxCustomerName;
	private EditText _textBoxCustomerKind;
	private EditText _textBoxCustomerGrade;
	private EditText _textBoxAddress;
	private EditText _textBoxLinkMan;
	private EditText _textBoxLinkTel;
	private EditText _textBoxCustPos;
	private Button _btSelectKind;
	private Button _btSelectGrade;
	private Button _btSend;
	private Button _btCancel;
	private Button _btMap;
	
	
	//自定义数据
	private String _custId;
    /**
     * Set only by the list-choice listeners; it stays null until the user taps an item, which
     * SendCustInfo rejects.
     */
    private String _kindCode;
    private String _gradeCode;
	
    //消息
	private QCHttpMsg _hmsg;
	/**
	 * Set in SendCustInfo just before the send thread starts; read later by AddCustomer.
	 */
	private QCGpsPos _pos; //上发的位置
	private ProgressDialog _pd;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //显示方向
		setContentView(R.layout.frmcustadd);
		InitializeComponent();
	}
	
	
	/**
	 * 初始化全部控件
	 */
	private void InitializeComponent()
	{
		_textBoxCustomerName = (EditText)this.findViewById(R.id.custadd_name);
		_textBoxCustomerKind = (EditText)this.findViewById(R.id.custadd_kindtext);
		_textBoxCustomerGrade = (EditText)this.findViewById(R.id.custadd_gradetext);
		_textBoxAddress = (EditText)this.findViewById(R.id.custadd_address);
		_textBoxLinkMan = (EditText)this.findViewById(R.id.custadd_linkman);
		_textBoxLinkTel = (EditText)this.findViewById(R.id.custadd_linktel);
		_textBoxCustPos = (EditText)this.findViewById(R.id.custadd_curpos);
		String posString = (double)(FDocument.Instance().getCurrentPos().getLongitude())/FConst.Million
				+ ","
				+ (double)(FDocument.Instance().getCurrentPos().getLatitude())/FConst.Million;
		_textBoxCustPos.setText(posString);
		_btSelectKind = (Button)this.findViewById(R.id.custadd_kindbutton);
		_btSelectGrade = (Button)this.findViewById(R.id.custadd_gradebutton);
		_btSend = (Button)this.findViewById(R.id.custadd_send);
		_btCancel = (Button)this.findViewById(R.id.custadd_cancel);
		_btMap = (Button)this.findViewById(R.id.custadd_showmap);
		_btSelectKind.setOnClickListener(this);
		_btSelectGrade.setOnClickListener(this);
		_btSend.setOnClickListener(this);
		_btCancel.setOnClickListener(this);
		_btMap.setOnClickListener(this);
	}

	
	/**
	 * 选择客户类型
	 */
	private void SelectCustKind()
	{
		// The labels are taken in list order, so the dialog index `which` maps straight back to
		// getKindList().get(which) in kindClickListener.
		String[] kindArr = new String[FDocument.Instance().getKindList().size()];
		for (int i = 0 ; i < kindArr.length ; i++)
		{
			kindArr[i] = FDocument.Instance().getKindList().get(i).getComment();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("请选择客户类型");   
		// Item 0 is only shown as checked; _kindCode stays unset until an item is actually tapped.
		builder.setSingleChoiceItems(kindArr,0,kindClickListener); 
		// A null listener means Cancel just closes the dialog and leaves the previous choice
		// intact.
		builder.setNegativeButton("取消", null); 
		builder.show();
	}
	
	
	private DialogInterface.OnClickListener kindClickListener = new DialogInterface.OnClickListener()
	{  
	    @Override  
	    public void onClick(DialogInterface dialog, int which)
	    {  
	    	TBCustKind kind = FDocument.Instance().getKindList().get(which);
	    	_textBoxCustomerKind.setText(kind.getComment());
	    	_kindCode = kind.getCode();
	        dialog.dismiss();  			    	
	   }
	};


	/**
	 * 选择客户性质
	 */
	private void SelectCustGrade()
	{
		// Same index-to-list mapping as the kind list, here for gradeClickListener.
		String[] gradeArr = new String[FDocument.Instance().getGradeList().size()];
		for (int i = 0 ; i < gradeArr.length ; i++)
		{
			gradeArr[i] = FDocument.Instance().getGradeList().get(i).getComment();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);  
		builder.setTitle("请选择客户性质");   
		builder.setSingleChoiceItems(gradeArr,0,gradeClickListener); 
		builder.setNegativeButton("取消", null); 
		builder.show(); 
	}
	
	private DialogInterface.OnClickListener gradeClickListener = new DialogInterface.OnClickListener(){  
	    @Override  
	    public void onClick(DialogInterface dialog, int which){  		    	
	    	TBCustGrade grade = FDocument.Instance().getGradeList().get(which);
	    	_textBoxCustomerGrade.setText(grade.getComment());
	    	_gradeCode = grade.getCode();
	        dialog.dismiss();  			    	
	   }
	};

	
	@Override
	public void onClick(View v)
	{
		if (v == _btSelectKind)
		{
			SelectCustKind();
		}else if (v == _btSelectGrade)
		{
			SelectCustGrade();
		}else if (v == _btSend)
		{
			SendCustInfo();
		}else if (v == _btCancel)
		{
			ButtonCancel_OnClick();		  
		}else if (v == _btMap)
		{
			ButtonMap_OnClick();
		}
	}
	
	
	
	/**
	 * 取消按扭点击事件
	 */
	private void ButtonCancel_OnClick()
	{
	    this.setResult(RESULT_CANCELED);
		this.finish();
	}

	
	/**
	 * 地图按扭点击事件
	 */
	private void ButtonMap_OnClick()
	{
		int longitude = FDocument.Instance().getCurrentPos().getLongitude();
		int latitude = FDocument.Instance().getCurrentPos().getLatitude();
		
		// Coordinates are integers on the same scale as 74*1000*1000. For example, longitude
		// 116400000 and latitude 39900000 pass, while a zero position fails and the button then
		// silently does nothing.
		if (longitude > 74*1000*1000 && longitude < 136*1000*1000
			&& latitude > 17*1000*1000 && latitude < 54*1000*1000)
		{
			//显示地图
			Intent intent=new Intent(this,FrmMapShow.class);	
			intent.putExtra("longitude", longitude); 
			intent.putExtra("latitude", latitude);
			intent.putExtra("comment", "当前位置");
			startActivity(intent);
		}		
	}

	
	/**
	 * 上发客户信息
	 * 步骤：1）信息校验；2）复制当前定位；3）建立网络线程上发；
	 */
	private void SendCustInfo()
	{
		//1）信息校验
		if (_textBoxCustomerName.getText().toString().equals(""))
		{
			ShowAlertBox("请输入客户名称");
			return ;
		}
		
		// Kind and grade are checked through their codes, not the text boxes, so only a choice
		// from a list counts.
		if (_kindCode == null || _kindCode.equals(""))
		{
			ShowAlertBox("请选择客户类型");
			return ;
		}
		
		if (_gradeCode == null || _gradeCode.equals(""))
		{
			ShowAlertBox("请选择客户性质");
			return ;
		}
		
        // A satellite count of 0 is taken to mean there is no fix at all.
        if (FDocument.Instance().getCurrentPos().getStarNum() == 0)
		{
			ShowAlertBox("没有定位信息");
			return ;
		}
		
        Date now = new Date();
        long nGMTTime = now.getTime();
        // 30*60*1000 = 1800000 ms, i.e. 30 minutes. A fix taken at time T is rejected from T+30
        // min plus 1 ms onward; this assumes getGTime uses the same millisecond clock as
        // Date.getTime.
        if (nGMTTime - FDocument.Instance().getCurrentPos().getGTime() > 30 * 60 * 1000)
		{
			ShowAlertBox("定位信息已过期");
			return ;
		}
		
        //2）复制当前定位
		QCGpsPos pos = new QCGpsPos(FDocument.Instance().getCurrentPos().getStarNum(),
				                    FDocument.Instance().getCurrentPos().getGTime(),
				                    FDocument.Instance().getCurrentPos().getLongitude(),
				                    FDocument.Instance().getCurrentPos().getLatitude(),
				                    FDocument.Instance().getCurrentPos().getSpeed());
		
		//3）建立网络线程上发		
		_custId = UUID.randomUUID().toString(); 
		// No coordinates are set on this customer; the position travels separately as pos, along
		// with the kind and grade display texts.
		TBCustomer customer = new TBCustomer();
		customer.setId(_custId);
		customer.setName(_textBoxCustomerName.getText().toString());
		customer.setKindCode(_kindCode);
		customer.setGradeCode(_gradeCode);
		customer.setAddress(_textBoxAddress.getText().toString());
		customer.setLinkMan(_textBoxLinkMan.getText().toString());
		customer.setLinkTel(_textBoxLinkTel.getText().toString());
        String kindString = _textBoxCustomerKind.getText().toString();
        String gradeString = _textBoxCustomerGrade.getText().toString();
		_hmsg = new QCHttpMsg();
		_pos = pos;
		QCSTCustomerAdd st = new QCSTCustomerAdd(pos,customer,kindString,gradeString,handler,_hmsg);
        st.start();
		
		//进度条
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在发送...");
		_pd.show();
	}
	
	//进度条外理事件
	private Handler handler = new Handler(){
        public void handleMessage(Message msg){
                super.handleMessage(msg);
                // Assumes _pd was set by SendCustInfo before any message arrives.
                _pd.dismiss();
                // AddCustomer saves locally the position that was sent.
                if (_hmsg.getSuccess() == false)
    			{
    				ShowAlertBox(_hmsg.getError());
    			}else
    			{
    				AddCustomer();
    			}
        }
	};

	
	/**
	 * 新建客户记录
	 */
	private void AddCustomer()
	{
		// A second TBCustomer is built from the text boxes, with coordinates from _pos and an
		// empty photo URL.
		TBCustomer customer = new TBCustomer();
		customer.setId(_custId);
		customer.setName(_textBoxCustomerName.getText().toString());
		customer.setAddress(_textBoxAddress.getText().toString());
		customer.setLinkMan(_textBoxLinkMan.getText().toString());
		customer.setLinkTel(_textBoxLinkTel.getText().toString());
		customer.setLongitude(_pos.getLongitude());
		customer.setLatitude(_pos.getLatitude());
		customer.setKindCode(_kindCode);
		customer.setGradeCode(_gradeCode);
		customer.setPhotoUrl("");
		
		DBHelper dbh = new DBHelper(this);
		dbh.CustomerAdd(customer);
		// Each insert opens its own DBHelper and releases it right after.
		dbh.CleanUp();
		
		FDocument.Instance().getCustomerList().add(customer);
		
		ShowAlertBox("上发成功");
		
		// RESULT_FIRST_USER tells the caller a customer was added, in contrast to RESULT_CANCELED
		// from the cancel button.
		this.setResult(RESULT_FIRST_USER);
		this.finish();
	}

	
	/**
	 * 显示对话框
	 * @param msg
	 */
	private void ShowAlertBox(String msg)
	{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(msg);
			builder.setTitle("外勤助手");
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

	
	//菜单项定义
	private static final int MENU_LOADKIND = Menu.FIRST + 2;
	private static final int MENU_LOADGRADE = Menu.FIRST + 3;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);	
		// Each download reuses _hmsg and _pd, replacing whatever a previous action left there.
		menu.add(0, MENU_LOADKIND, 0, "下载客户类型");
		menu.add(0, MENU_LOADGRADE, 0, "下载客户等级");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem Item) 
	{
	    // true is returned for every item, including ids this switch does not handle.
	    switch (Item.getItemId()) 
	    {
	    case MENU_LOADKIND:
	    	DownLoadKind();
	    	break;
	    case MENU_LOADGRADE:
	    	DownLoadGrade();
	    	break;
	    	default:
	    	break;
	    }
		return true;
	}


	/**
	 * 下载客户类型
	 */
	private void DownLoadKind()
	{
		_hmsg = new QCHttpMsg();	
		// The download thread gets this activity and reports back through downLoadHandler rather
		// than handler.
		QCSTDLCustKind stkind = new QCSTDLCustKind(_hmsg,this,downLoadHandler);
		stkind.start();
		
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.show();		
	}
	
	
	/**
	 * 下载客户等级
	 */
	private void DownLoadGrade()
	{
		_hmsg = new QCHttpMsg();	
		QCSTDLCustGrade stgrade = new QCSTDLCustGrade(_hmsg,this,downLoadHandler);
		stgrade.start();
		
		_pd = new ProgressDialog(this);
		_pd.setTitle("外勤助手");
		_pd.setMessage("正在下载...");
		_pd.show();
	}
	
	
	/**
	 * 下载消息事件
	 */
	private Handler downLoadHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            _pd.dismiss();		
			// The "error" string from the message data is shown every time, whether the download
			// failed or not.
			String error = msg.getData().getString("error");
			ShowAlertBox(error);
        }  
};  


}
