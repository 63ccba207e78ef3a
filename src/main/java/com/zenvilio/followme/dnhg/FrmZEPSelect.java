/*
 * Lets the user build a list of goods items with counts by working directly on the shared
 * FDocument selection list. That list is shown in a ListView and rebuilt after each change. Add
 * runs a chain of dialogs that ends by appending one item: product kind, then a product of that
 * kind, then a count. Delete removes the highlighted row. OK returns result code 1, the only code
 * the calling screen accepts.
 */
package com.zenvilio.followme.dnhg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.zenvilio.followme.R;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.GoodsItem;
import com.zenvilio.followme.data.TBProduct;
import com.zenvilio.followme.data.TBProductKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FrmZEPSelect extends Activity implements View.OnClickListener{

	private Button _buttonAdd;
	private Button _buttonDel;
	private Button _buttonOK;
	private EditText _editBoxCount;
	private List<TBProductKind> _pkindList;
	private List<TBProduct> _productList;
	/**
	 * Holds the products of the kind picked in the current add flow; dialog positions index into
	 * it.
	 */
	private List<TBProduct> _selectProductCollection;
	/**
	 * A new item is created for each Add, so each added entry is a separate object in the shared
	 * list.
	 */
	private GoodsItem _editGoodsItem;
	private ListView listView;
	/**
	 * -1 means no row is highlighted; it is set by a row tap and reset after a delete.
	 */
	private int _selectIndex;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try{
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.frmzepselect);
			InitializerComponent();
		}
		catch(Exception ex)
		{
			Log.d("FOLLOWME", "FunctionFrm->"+ex.getMessage());
		}
	}
	
	private void InitializerComponent()
	{
		// Product kinds and products are loaded once here and filtered in memory later.
		_selectIndex=-1;
		_pkindList =new ArrayList<TBProductKind>();
		_productList =new ArrayList<TBProduct>();
		DBHelper dbh = new DBHelper(this);
		dbh.ProductKindGet(_pkindList);
		dbh.ProductGet(_productList);
		dbh.CleanUp();
		
		listView = (ListView) findViewById(R.id.frmzepselect_listview);
		RefreshListView();
		listView.setOnItemClickListener(onItemClick);
		_buttonAdd=(Button) findViewById(R.id.frmzepselect_add);
		_buttonDel=(Button) findViewById(R.id.frmzepselect_del);
		_buttonOK=(Button) findViewById(R.id.frmzepselect_ok);
		_buttonAdd.setOnClickListener(this);
		_buttonDel.setOnClickListener(this);
		_buttonOK.setOnClickListener(this);
		
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
		Map<String, Object> map ;
		// Rows are built fresh from the shared list on each call, so list position i always
		// matches index i of that list, which ButtonDel_OnClick depends on.
		int len= FDocument.Instance().getSelectGoodsItemList().size();
		for(int i=0;i<len;i++)
		{
			GoodsItem item=FDocument.Instance().getSelectGoodsItemList().get(i);
			map = new HashMap<String, Object>();
			map.put("img",R.drawable.report);
			map.put("title", item.getProductName()+"\n"+item.getSpec()+",数量:"+item.getCount());
			list.add(map);
		}
		return list;
	}
	private void RefreshListView()
	{
		// A new adapter replaces the old one on every refresh instead of notifying it, and the
		// keys img and title are bound to the two views of the row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, getData(),
				R.layout.listview_two, new String[] { "img", "title" },
				new int[] { R.id.twocolumn_img, R.id.twocolumn_title });
		
			listView.setAdapter(adapter);
		
	}
	private AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			// The parent's tag remembers the last highlighted row view, so only one row is cyan at
			// a time.
			View preV=(View) parent.getTag();
			if(preV!=null){
				preV.setBackgroundDrawable(null);
			}
			parent.setTag(view);
			view.setBackgroundColor(Color.CYAN);
			_selectIndex=position;
		}
		
	};

	@Override
	public void onClick(View v) {
		if(v==_buttonAdd)
		{
			ButtonAdd_OnClick();
		}
		else if(v==_buttonDel)
		{
			ButtonDel_OnClick();
		}
		else if(v==_buttonOK)
		{
			ButtonOK_OnClick();
		}
	}
	private void ButtonAdd_OnClick()
	{
		_editGoodsItem=new GoodsItem();
		_selectProductCollection=new ArrayList<TBProduct>();
		SelectProduct();
	}
	private void SelectProduct()
	{
		// The list is capped at 7 entries; with 7 already present, a toast is shown and no dialog
		// opens.
		if(FDocument.Instance().getSelectGoodsItemList().size()<7)
		{
			String[] strArr=new String[_pkindList.size()];
			for(int i=0;i<strArr.length;i++)
			{
				strArr[i]=_pkindList.get(i).getName();
			}
			AlertDialog.Builder builder =new AlertDialog.Builder(FrmZEPSelect.this);
			builder.setTitle("请选择产品类型");
			builder.setSingleChoiceItems(strArr, 0, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					SelectProduct(which);
				}
			});
			builder.setNegativeButton("取消", null);
			builder.show();
		}
		else
		{

			Toast.makeText(this, "最多只允许7个项目", Toast.LENGTH_LONG).show();
		}
	}
	private void SelectProduct(int pKindIndex)
	{
		TBProductKind pkind=_pkindList.get(pKindIndex);
		// Products are matched to the chosen kind by equal kind ID; a kind with no products gives
		// an empty choice dialog.
		for(TBProduct p : _productList)
		{
			if(p.getKindID().equals(pkind.getID()))
			{
				_selectProductCollection.add(p);
			}
		}
		String[] strArr=new String[_selectProductCollection.size()];
		for(int i=0;i<strArr.length;i++)
		{
			TBProduct p=_selectProductCollection.get(i);
			strArr[i]=p.getName()+"\n"+p.getSpec();
		}
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmZEPSelect.this);
		builder.setTitle("请选择"+pkind.getName());
		builder.setSingleChoiceItems(strArr, 0, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				InputGoodsItemCount(which);
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void InputGoodsItemCount(int productSelectIndex)
	{
		TBProduct product=_selectProductCollection.get(productSelectIndex);
		_editGoodsItem.setProductID(product.getID());
		_editGoodsItem.setProductName(product.getName());
		_editGoodsItem.setSpec(product.getSpec());
		_editBoxCount=new EditText(FrmZEPSelect.this);
		_editBoxCount.setText("1");
		// Count input defaults to "1" and is typed on a number keyboard; it is stored as text with
		// no check, so an empty entry is kept as typed.
		_editBoxCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		AlertDialog.Builder builder =new AlertDialog.Builder(FrmZEPSelect.this);
		builder.setTitle("请入放数量");
		builder.setView(_editBoxCount);
		// Confirming stores whatever text is in the box and appends the item; cancelling at any
		// step leaves the shared list unchanged.
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SetGoodsItemCount(_editBoxCount.getText().toString());
			}
		});
		builder.setNegativeButton("取消", null);
		builder.show();
	}
	private void SetGoodsItemCount(String count)
	{
		_editGoodsItem.setCount(count);
		FDocument.Instance().getSelectGoodsItemList().add(_editGoodsItem);
		RefreshListView();
	}
	private void ButtonDel_OnClick()
	{
		if(_selectIndex>=0)
		{
			// Removes by the highlighted position, which matches the shared list index as getData
			// builds rows in order, then clears the selection so a second press does nothing.
			FDocument.Instance().getSelectGoodsItemList().remove(_selectIndex);
			RefreshListView();
			_selectIndex=-1;
		}
	}
	private void ButtonOK_OnClick()
	{
			// Result code 1 tells the calling screen to copy the shared list back. Leaving any
			// other way does not set it, so those edits are ignored.
			setResult(1);
			finish();
	}

}
