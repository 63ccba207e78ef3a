/*
 * A customer list screen that shows the names from FDocument's customer list, optionally filtered
 * by a substring of the name. Tapping a row highlights it and a second tap on it shows the
 * customer's details; Edit opens FrmCustEdit for the selected customer and Add opens FrmCustAdd.
 * Download runs QCSTDLCustomer on a background thread behind a progress dialog, and its handler
 * reloads customers from the database, reapplies the current filter and rebuilds the adapter.
 * _custList holds the filtered customers in display order and _custData holds their names at the
 * same indexes, so a row position indexes both.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTDLCustomer;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCustomer;

import java.util.ArrayList;
import java.util.List;

//客户列表
public class FrmCustList extends Activity implements View.OnClickListener
{
    private Button _buttonDownLoad;
    private Button _buttonEdit;
    private Button _buttonAdd;
    private Button _buttonExit;
    private Button _buttonFilter;
    
    private EditText _filterText;
    
	private ListView _custListView; //客户列表
	
	private List<TBCustomer> _custList;         //客户数据
	private List<String> _custData;    //客户列表包含的数据
	private ArrayAdapter<String> _adapter; //和数据绑定的装载器
	
	/**
	 * This is null until the first tap and again after each filter, and the Edit button does
	 * nothing while it is null.
	 */
	private TBCustomer _selectCustomer;  //选中的记录
	
	private QCHttpMsg _hmsg;   //保存的Web端的回复信息
	
	private ProgressDialog pd;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	//固定竖屏显示
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
    	
        setContentView(R.layout.frmcustlist);        
         
        InitializedComponent();
    }
    
    //控件初始化
    private void InitializedComponent() 
    {
    	_buttonDownLoad=(Button)findViewById(R.id.custlist_download);
    	_buttonEdit=(Button)findViewById(R.id.custlist_edit);
    	_buttonAdd=(Button)findViewById(R.id.custlist_add);
    	_buttonExit=(Button)findViewById(R.id.custlist_exit);
    	_buttonFilter=(Button)findViewById(R.id.custlist_filte);
    	
    	_buttonDownLoad.setOnClickListener(this);
    	_buttonEdit.setOnClickListener(this);
    	_buttonAdd.setOnClickListener(this);
    	_buttonExit.setOnClickListener(this);
    	_buttonFilter.setOnClickListener(this);
    	
        _filterText=(EditText)findViewById(R.id.custlist_filtetext);
    	
    	//获得列表框对象
        _custListView = (ListView)findViewById(R.id.customer_listview);
        
        //对客户数据进行初始化
        _custList=new ArrayList<TBCustomer>();
        
        // An empty filter copies every customer. It must run before FillCustToDataList, which
        // reads _custList.
        this.FilterCustomer("");
        
        this.FillCustToDataList();
        
        // FillCustToDataList replaces _custData with a new list, so each refresh creates a new
        // adapter instead of notifying this one.
        _adapter = new ArrayAdapter<String>(this,R.layout.listview_one,_custData);
        
        _custListView.setAdapter(_adapter); // 设置数据适配器
        
        //绑定点击事件
        _custListView.setOnItemClickListener(onItemClick);
    }
    
    private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		{
			// The parent's tag holds the previously highlighted row view, which is cleared before
			// the tapped row is coloured cyan.
			View preV=(View)parent.getTag();
			if (preV!=null)
			{
				preV.setBackgroundDrawable(null);
			}
			parent.setTag(view);
			
			view.setBackgroundColor(Color.CYAN);
			
			// A second tap on the same row shows the details of _selectCustomer, which was set by
			// the first tap on that row; a reused row view showing another customer is a first tap.
			if (view==preV && _selectCustomer==_custList.get(position))
            {
				//如果点击两次，直接显示信息对话框
				AlertDialog.Builder builder=new AlertDialog.Builder(FrmCustList.this);
				builder.setTitle(_selectCustomer.getName());
				
				String [] itemMsg={"地址："+_selectCustomer.getAddress(),
						           "联系人："+_selectCustomer.getLinkMan(),
						           "联系电话："+_selectCustomer.getLinkTel(),
						           "类型："+FDocument.Instance().getKindComment(_selectCustomer.getKindCode()),
						           "等级："+FDocument.Instance().getGradeComment(_selectCustomer.getGradeCode())   
						          };
				builder.setItems(itemMsg, null);
				builder.setNegativeButton("取消", null);
				builder.create().show();
            }
            else
            {
               //只保存第一次的对象
        	   _selectCustomer=_custList.get(position);
            }
		}
	};
	
	public void onClick(View v) 
	{
		// The ids are the ones looked up in InitializedComponent, and clicks from any other view
		// fall through and are ignored.
		switch (v.getId())
		{
		  case R.id.custlist_filte:
			  this.ButtonFilter_OnClick();
			  break;
			  
		  case R.id.custlist_download:
			  this.ButtonDownLoad_OnClick();
			  break;
		  
		  case R.id.custlist_edit:
			  this.ButtonEdit_OnClick();
			  break;
			  
		  case R.id.custlist_add:
			  this.ButtonAdd_OnClick();
			  break;
			  
		  case R.id.custlist_exit:
			  this.ButtonExit_OnClick();
			  break;
		}
	}
    
    //'下载客户资料'按钮
    private void ButtonDownLoad_OnClick()
    {
    	// The dialog is shown before the thread starts, and only DownLoad_handler dismisses it.
    	pd=new ProgressDialog(FrmCustList.this);
		pd.setTitle("启程位置");
		pd.setMessage("正在接收客户信息...");
		pd.show();
		
		//取得客户信息(下载完成后才替换数据库中的已有客户信息)
		_hmsg=new QCHttpMsg();
		// The thread gets the application context and the handler, and it reports back through
		// _hmsg.
		QCSTDLCustomer stdl=new QCSTDLCustomer(_hmsg,this.getApplicationContext(),DownLoad_handler);
		stdl.start();
    }
    
    private Handler DownLoad_handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);

			// The thread leaves "下载完成" in _hmsg when every page came, else the error; the list
			// is reloaded from the database, which a failed download leaves as it was.
			pd.dismiss();
			
			RefreshCustomer();
			
			ShowMsg(_hmsg.getError());
		}
	};
	
	//'修改客户'按钮
    private void ButtonEdit_OnClick()
    {
		//未选择客户，直接返回
		if (_selectCustomer==null) return;
		
		Log.d("FOLLOWME", "您选择了"+_selectCustomer.getName());
		
		//客户信息被选中，则修改客户
		FDocument.Instance().setEditCustomer(_selectCustomer);
		Intent intent=new Intent(FrmCustList.this,FrmCustEdit.class);
		// Request code 10 (edit) and 20 (add) come back to onActivityResult, which only logs them.
		startActivityForResult(intent, 10);
    }
    
    //'增加客户'按钮
    private void ButtonAdd_OnClick()
    {
    	Intent intent=new Intent(FrmCustList.this,FrmCustAdd.class);
		startActivityForResult(intent, 20);
    }
    
    //'退出'按钮
    private void ButtonExit_OnClick()
    {
    	finish();
    }
    
    //'过滤'按钮
    private void ButtonFilter_OnClick()
    {
    	this.FilterCustomer(_filterText.getText().toString());
    	
    	this.FillCustToDataList();
        
        _adapter = new ArrayAdapter<String>(this,R.layout.listview_one,_custData);
        
        _custListView.setAdapter(_adapter); // 设置数据适配器
        
        // Filtering rebuilds the rows, so an old position may now point to another customer, and
        // the selection is dropped.
        _selectCustomer=null;
    }
    
    //将客户信息显示到列表中
    private void FillCustToDataList()
    {
       //数据结构的转换
       _custData=new ArrayList<String>();
    	    
       // The names keep the order of _custList, which keeps a row position and a customer index
       // aligned.
       for (TBCustomer rec:_custList)
       {
         _custData.add(rec.getName());
       }
    }
    
    //过滤客户信息
    private void FilterCustomer(String filterText)
    {
        _custList.clear();
    	
		// A null or empty filter shows every customer.
		if (filterText==null || filterText.equals(""))
		{
			//不过滤，添加所有数据
			for (TBCustomer rec:FDocument.Instance().getCustomerList())
			{
				_custList.add(rec);
			}
			return;
		}
		
		for (TBCustomer rec:FDocument.Instance().getCustomerList())
		{
			// The match is case-sensitive and can fall anywhere in the name. For example, the
			// filter "Li" keeps "Lin Ltd" but not "lin ltd".
			if (rec.getName().contains(filterText))
			{
			   _custList.add(rec);
			}
		}
    }
    
    //刷新列表客户数据
    private void RefreshCustomer()
    {
    	// The database is read into FDocument first, so the filter below works on the freshly
    	// loaded list.
    	FDocument.Instance().ReadCustomerFromDB(FrmCustList.this);
    	
    	this.FilterCustomer(_filterText.getText().toString());
    	
    	this.FillCustToDataList();
        
        _adapter = new ArrayAdapter<String>(this,R.layout.listview_one,_custData);
        
        _custListView.setAdapter(_adapter); // 设置数据适配器
    }

    private void ShowMsg(String msg)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(FrmCustList.this);
		builder.setMessage(msg);
		builder.setTitle("启程位置");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}
		});
		
		builder.create();
		builder.show();
	}
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Results from both child screens are only logged, and the list is not reloaded here.
    	Log.d("FOLLOWME", "RequestCode="+requestCode+";ResultCode="+resultCode);
    }
}
