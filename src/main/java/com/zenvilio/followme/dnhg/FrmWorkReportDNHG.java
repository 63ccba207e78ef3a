/*
 * Builds and sends a field-visit work report for one customer visit, listing three groups of goods
 * and a free-text remark. On creation, it loads customers and recorded visits from DBHelper into
 * lists, and the user picks a visit to fill _visitID, _customerID and _customerName. Each goods
 * group is edited in a separate selector screen through the shared FDocument selection list.
 * Before the selector starts, that list is loaded with the group's items, and after an OK result
 * it is copied back. Sending checks the visit and the goods, builds a tagged text body, and hands
 * it to WQReport along with the current position; sendHandler then reports the outcome.
 */
package com.zenvilio.followme.dnhg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQReport;
import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.GoodsItem;
import com.zenvilio.followme.data.TBCustomer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The three item lists stay empty until a selector returns result code 1. _visitID stays null
 * until a visit or customer is chosen, which is what blocks sending.
 */
public class FrmWorkReportDNHG extends Activity implements View.OnClickListener{

	private EditText _textBoxCustomerName;
	private EditText _textBoxArriveTime;
	private EditText _textBoxRemark;
	private Button _buttonVisit;
	private Button _buttonOldSelect;
	private Button _buttonNewSelect;
	private Button _buttonZEPSelect;
	private Button _buttonSend;
	private Button _buttonCancel;
	private TextView _textBoxOld;
	private TextView _textBoxNew;
	private TextView _textBoxZEP;
	private List<TBCustomer> _custList;
	private List<CustVisit> _visitList;
	private List<GoodsItem> _oldItemList;
	private List<GoodsItem> _newItemList;
	private List<GoodsItem> _zepItemList;
	private String _visitID;
	private String _customerID;
	private String _customerName;
	private QCHttpMsg _hmsg;
	private ProgressDialog pd; 
	@Override
	public void onCreate(Bundle savedInstanceState) {  
		// Any exception during setup is only logged, so a failed lookup of a view or a failed
		// database read leaves the screen partly initialised instead of crashing.
		try{
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.dnhgworkreport);
			InitializerComponent();
		}
		catch(Exception ex)
		{
			Log.d("FOLLOWME", "FunctionFrm->"+ex.getMessage());
		}
	}
    private void InitializerComponent()
    {
    	_textBoxCustomerName =(EditText) findViewById(R.id.dnhgreport_customername);
    	_textBoxArriveTime = (EditText) findViewById(R.id.dnhgreport_arrivetime);
    	_textBoxRemark = (EditText) findViewById(R.id.dnhgreprt_remark);
    	_buttonVisit = (Button) findViewById(R.id.dnhgreport_buttonarrive);
    	_buttonOldSelect = (Button) findViewById(R.id.dnhgreport_oldselect);
    	_buttonNewSelect = (Button) findViewById(R.id.dnhgreport_newselect);
    	_buttonZEPSelect = (Button) findViewById(R.id.dnhgreport_zepselect);
    	_buttonSend = (Button) findViewById(R.id.frmworkreport_send);
    	_buttonCancel = (Button) findViewById(R.id.frmworkreport_cancel);
    	_textBoxOld =  (TextView) findViewById(R.id.dnhgreprt_editboxold);
    	_textBoxNew = (TextView) findViewById(R.id.dnhgreport_editboxnew);
    	_textBoxZEP = (TextView) findViewById(R.id.dnhgreprt_textboxzep);
    	
    	_buttonVisit.setOnClickListener(this);
    	_buttonOldSelect.setOnClickListener(this);
    	_buttonNewSelect.setOnClickListener(this);
    	_buttonZEPSelect.setOnClickListener(this);
    	_buttonSend.setOnClickListener(this);
    	_buttonCancel.setOnClickListener(this);
    	
    	_custList=new ArrayList<TBCustomer>();
    	_visitList =new ArrayList<CustVisit>();
    	// All customers and visits are read once here, and CleanUp is called straight away, so the
    	// lists do not change while the screen is open.
    	DBHelper dbh =new DBHelper(this);
    	dbh.CustomerGetAll(_custList);
    	dbh.CustVisitGet(_visitList);
    	dbh.CleanUp();
    	
    	_oldItemList =new ArrayList<GoodsItem>();
    	_newItemList=new ArrayList<GoodsItem>();
    	_zepItemList =new ArrayList<GoodsItem>();
    }
	@Override
	public void onClick(View v) {
		
		// Clicks are matched by view identity against the stored buttons; a view that is not one
		// of the six buttons is ignored.
		if(v==_buttonVisit)
		{
			ButtonVisit_OnClick();
		}
		else if(v==_buttonOldSelect)
		{
			ButtonOldSelect_OnClick();
		}
		else if(v==_buttonNewSelect)
		{
			ButtonNewSelect_OnClick();
		}
		else if(v==_buttonZEPSelect)
		{
			ButtonZEPSelect_OnClick();
		}
		else if(v==_buttonSend)
		{
			ButtonSend_OnClick();
		}
		else if(v==_buttonCancel)
		{
			ButtonCancel_OnClick();
		}
	}
	/**
	 * Fills _custList names into a single-choice dialog; choosing an entry closes the dialog and
	 * starts a new visit ID through SetSelectCustomer.
	 */
	private void ButtonCustomer_OnClick()
	{
		String[] custStrArr=new String[_custList.size()];
		for(int i=0;i<custStrArr.length;i++)
		{
			TBCustomer c=_custList.get(i);
			custStrArr[i]=c.getName();
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmWorkReportDNHG.this);
		builder.setTitle("请选择客户");
		builder.setSingleChoiceItems(custStrArr, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetSelectCustomer(which);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void ButtonVisit_OnClick()
	{
		// Each entry shows the customer name and then the arrival time on a second line. The
		// dialog position maps one-to-one onto _visitList, which SetSelectVisit relies on when it
		// indexes by which.
		String[] custStrArr=new String[_visitList.size()];
		for(int i=0;i<custStrArr.length;i++)
		{
			CustVisit visit=_visitList.get(i);
			custStrArr[i]=visit.getCustomerName()+"\n签到时间："+visit.getArriveTimeStr();
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmWorkReportDNHG.this);
		builder.setTitle("请选择签到");
		builder.setSingleChoiceItems(custStrArr, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				SetSelectVisit(which);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void ButtonOldSelect_OnClick()
	{
		// The shared list is cleared and then filled with this screen's current old-goods items,
		// so the selector opens showing the last accepted choice instead of another group's
		// leftovers. Request code 1 routes the result back to FrmOldSelect_OnClose.
		FDocument.Instance().getSelectGoodsItemList().clear();
		for(GoodsItem Item : _oldItemList)
		{
			FDocument.Instance().getSelectGoodsItemList().add(Item);
		}
		Intent intent=new Intent(this,FrmOldSelect.class);
		startActivityForResult(intent,1);
	}
	private void ButtonZEPSelect_OnClick()
	{
		// Does the same hand-off as the old-goods button, for the third group, with request code
		// 3.
		FDocument.Instance().getSelectGoodsItemList().clear();
		for(GoodsItem Item : _zepItemList)
		{
			FDocument.Instance().getSelectGoodsItemList().add(Item);
		}
		Intent intent=new Intent(this,FrmZEPSelect.class);
		startActivityForResult(intent,3);
	}
	private void ButtonNewSelect_OnClick()
	{
		// Does the same hand-off for new goods, with request code 2.
		FDocument.Instance().getSelectGoodsItemList().clear();
		for(GoodsItem Item : _newItemList)
		{
			FDocument.Instance().getSelectGoodsItemList().add(Item);
		}
		Intent intent=new Intent(this,FrmNewSelect.class);
		startActivityForResult(intent,2);
	}
	private void ButtonSend_OnClick()
	{
		// A report needs a visit ID, set only by SetSelectVisit or SetSelectCustomer. The old and
		// new goods groups cannot both be empty, but the third group may be empty.
		if(_visitID==null||_visitID.equals(""))
		{
			ShowAlertBox("必须选择签到或客户");
			return;
		}
		if(_newItemList.size()==0 && _oldItemList.size()==0)
		{
			ShowAlertBox("已有品类及今日进货不能都为空");
			return;
		}
		// A new QCHttpMsg is created for each send, and the same object is read back in
		// sendHandler for the success flag and error text.
		_hmsg =new QCHttpMsg();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String gTime=df.format(new Date());
		StringBuilder sb =new StringBuilder();
		// Each group is wrapped in its own tag with one PRODUCT element per item; for example, two
		// old items give OLDGOODS holding two PRODUCT elements. Count and sum are formatted with
		// %d from the item's integer getters. Only the remark passes through xmlText.
		sb.append("<OLDGOODS>");
		for(GoodsItem Item : _oldItemList)
		{
			sb.append(String.format("<PRODUCT id='%s' name='%s' spec='%s' count='%d' sum='%d' />", Item.getProductID(),Item.getProductName(),Item.getSpec(),Item.getIntCount(),Item.getIntMoney()));
		}
		sb.append("</OLDGOODS>");
		sb.append("<NEWGOODS>");
		for(GoodsItem Item : _newItemList)
		{
			sb.append(String.format("<PRODUCT id='%s' name='%s' spec='%s' count='%d' sum='%d' />", Item.getProductID(),Item.getProductName(),Item.getSpec(),Item.getIntCount(),Item.getIntMoney()));
		}
		sb.append("</NEWGOODS>");
		sb.append("<ZEPGOODS>");
		for(GoodsItem Item : _zepItemList)
		{
			sb.append(String.format("<PRODUCT id='%s' name='%s' spec='%s' count='%d' sum='%d' />", Item.getProductID(),Item.getProductName(),Item.getSpec(),Item.getIntCount(),Item.getIntMoney()));
		}
		sb.append("</ZEPGOODS>");
		sb.append("<REMARK>"+xmlText(_textBoxRemark.getText().toString())+"</REMARK>");
		// The current position's star count, longitude and latitude are read at send time, and the
		// report type string is fixed. The handler is passed along so the result can come back to
		// this screen.
		WQReport wq =new WQReport(_hmsg,sendHandler,_visitID
									,_customerID,_customerName,"dnhg",
									sb.toString(),gTime
									, FDocument.Instance().getCurrentPos().getStarNum()
									, FDocument.Instance().getCurrentPos().getLongitude()
									, FDocument.Instance().getCurrentPos().getLatitude());
		wq.start();
		// The progress dialog is shown after the work has started, and only sendHandler dismisses
		// it.
		pd=new ProgressDialog(FrmWorkReportDNHG.this);
		pd.setTitle("外勤助手");
		pd.setMessage("正在发送...");
		pd.show();
	}
	/**
	 * The Handler is built during field initialisation, so it binds to the looper of the thread
	 * that constructs the activity, and handleMessage runs there. Any message counts as
	 * completion: the progress dialog is closed, then either the error text is shown or a success
	 * box that finishes the screen.
	 */
	private Handler sendHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			pd.dismiss();
			if(!_hmsg.getSuccess())
			{
				ShowAlertBox(_hmsg.getError());
				return ;
			}
			ShowAlertBoxAndExit("上发成功");
		}
	};
	
	
	private void ButtonCancel_OnClick()
	{
		finish();
	}
	private void SetSelectCustomer(int which)
	{
		TBCustomer customer=_custList.get(which);
		// Choosing a bare customer rather than a recorded visit gets a freshly generated random
		// UUID as its visit ID, and the arrival time field shows a placeholder.
		_visitID=UUID.randomUUID().toString();
		_customerID=customer.getId();
		_customerName=customer.getName();
		_textBoxArriveTime.setText("--分--");
		_textBoxCustomerName.setText(customer.getName());
		
	}
	private void SetSelectVisit(int which)
	{
		CustVisit visit=_visitList.get(which);
		// A recorded visit keeps its own stored ID, so the report is tied to that visit.
		_visitID=visit.getVID();
		_customerID=visit.getCustomerID();
		_customerName=visit.getCustomerName();
		_textBoxArriveTime.setText(visit.getArriveTimeStr());
		_textBoxCustomerName.setText(visit.getCustomerName());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
		// The request code picks which group the shared selection list is copied into; other codes
		// are ignored.
		if(requestCode==1)
			FrmOldSelect_OnClose(resultCode);
		else if(requestCode==2)
			FrmNewSelect_OnClose(resultCode);
		else if(requestCode==3)
			FrmZEPSelect_OnClose(resultCode);
	}
	private void FrmOldSelect_OnClose(int resultCode)
	{
		// Only result code 1 (the selector's OK) replaces the group. Any other result, such as
		// backing out, keeps the previous items even though the shared list may have been edited.
		if(resultCode==1)
		{
			_oldItemList.clear();
			StringBuilder sb =new StringBuilder();
			for(GoodsItem Item : FDocument.Instance().getSelectGoodsItemList())
			{
				_oldItemList.add(Item);
				// Summary lines are name, spec and count; the new-goods version below also adds
				// the money value.
				sb.append(Item.getProductName()+","+Item.getSpec()+","+Item.getCount()+"\n");
			}
			_textBoxOld.setText(sb.toString());
		}
	}
	private void FrmNewSelect_OnClose(int resultCode)
	{
		if(resultCode==1)
		{
			_newItemList.clear();
			StringBuilder sb =new StringBuilder();
			for(GoodsItem Item : FDocument.Instance().getSelectGoodsItemList())
			{
				_newItemList.add(Item);
				sb.append(Item.getProductName()+","+Item.getSpec()+","+Item.getCount()+","+Item.getMoney()+"\n");
			}
			_textBoxNew.setText(sb.toString());
		}
	}
	private void FrmZEPSelect_OnClose(int resultCode)
	{
		if(resultCode==1)
		{
			_zepItemList.clear();
			StringBuilder sb =new StringBuilder();
			for(GoodsItem Item : FDocument.Instance().getSelectGoodsItemList())
			{
				_zepItemList.add(Item);
				sb.append(Item.getProductName()+","+Item.getSpec()+","+Item.getCount()+"\n");
			}
			_textBoxZEP.setText(sb.toString());
		}
	}
	private void FrmClose()
	{
		finish();
	}
	private void ShowAlertBox(String msg)
	{
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmWorkReportDNHG.this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show();
	}
	private void ShowAlertBoxAndExit(String msg)
	{
		if (isFinishing())// 回复到达时用户已离开本界面，不再弹出
			return;
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmWorkReportDNHG.this);
		builder.setMessage(msg);
		builder.setTitle("启程定位");
		builder.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FrmClose();
			}
		});
		builder.create();
		builder.show();
	}

	/**
	 * HTML-encodes the text so markup characters in the remark cannot break the surrounding tags;
	 * null passes through as null.
	 */
	private static String xmlText(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}
}
