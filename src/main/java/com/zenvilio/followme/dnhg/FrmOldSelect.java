/*
 * Lets the user build a list of up to seven goods items, each holding a product and a count,
 * appended to the list returned by FDocument.Instance().getSelectGoodsItemList(). Product kinds
 * and products are read once from DBHelper at creation. Add opens three chained dialogs in turn:
 * kind, then a product of that kind, then count. The count dialog's confirm handler appends the
 * item in progress, kept in _editGoodsItem. Tapping a row records its position for Delete, and OK
 * closes the screen with result code 1.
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

/**
 * @Desc 下架
 */
public class FrmOldSelect extends Activity implements View.OnClickListener{
	/**
	 * Index of the tapped row, or -1 when there is none; it is reset after each delete.
	 */
	private int _selectIndex;
	private List<TBProductKind> _pkindList;
	private List<TBProduct> _productList;
	/**
	 * Products of the chosen kind, rebuilt on each Add. The product dialog's positions index into
	 * this list.
	 */
	private List<TBProduct> _selectProductCollection;
	private GoodsItem _editGoodsItem;
	private EditText _editBoxCount;
	private Button _buttonAdd;
	private Button _buttonDel;
	private Button _buttonOK;
	private ListView listView;
	
	public FrmOldSelect(){
		super();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		// A setup exception is caught and logged, so the activity stays open even if the lists or
		// buttons were not set up.
		try{
			super.onCreate(savedInstanceState);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(R.layout.frmoldselect);
	        InitializerComponent();
		}catch(Exception ex){
			Log.d("FOLLOWME", "FunctionFrm->"+ex.getMessage());
		}
	}
	
	private void InitializerComponent(){
    	_selectIndex = -1;
    	_pkindList = new ArrayList<TBProductKind>();
    	_productList = new ArrayList<TBProduct>();
    	
		// Kinds and products are copied into memory before CleanUp, so the dialogs later in the
		// flow use only these lists.
		DBHelper dbh = new DBHelper(this);
		dbh.ProductKindGet(_pkindList);
		dbh.ProductGet(_productList);
		dbh.CleanUp();
    	
    	listView = (ListView)findViewById(R.id.frmoldselect_listview);
    	RefreshListView();  
    	listView.setOnItemClickListener(onItemClick);
    	_buttonAdd = (Button)findViewById(R.id.frmoldselect_add);
    	_buttonDel = (Button)findViewById(R.id.frmoldselect_del);
    	_buttonOK = (Button)findViewById(R.id.frmoldselect_ok);
    	_buttonAdd.setOnClickListener(this);
    	_buttonDel.setOnClickListener(this);
    	_buttonOK.setOnClickListener(this);
    	
	}
	
	private AdapterView.OnItemClickListener onItemClick = 
		new AdapterView.OnItemClickListener(){
			@Override  
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				// The ListView's tag holds the previously highlighted row so its background can be
				// cleared before the new row turns cyan.
				View preV = (View)parent.getTag();
				if(preV!=null){
					preV.setBackgroundDrawable(null);
				}
				parent.setTag(view);  
	            view.setBackgroundColor(Color.CYAN);
	            _selectIndex = position;
			}
		};
	
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>(); 
        int len = FDocument.Instance().getSelectGoodsItemList().size();
        for(int i=0;i<len;i++){
        	GoodsItem item = FDocument.Instance().getSelectGoodsItemList().get(i);
        	HashMap<String, Object> map = new HashMap<String, Object>(); 
        	map.put("img", R.drawable.report);
        	// The title has the name on the first line and the spec with the count on the second;
        	// no amount is shown.
        	map.put("title", item.getProductName()+"\n"+
        					item.getSpec()+",数量:"+
        					item.getCount());
        	list.add(map);
        }
        return list;
	}
	
	private void RefreshListView(){
        // Rebuilding the adapter from getData keeps the rows in the same order as the document
        // list, which Delete relies on.
        SimpleAdapter adapter = new SimpleAdapter(this, 
        		getData(), R.layout.listview_two, 
        		new String[]{"img", "title"}, 
        		new int[]{R.id.twocolumn_img, R.id.twocolumn_title});
        listView.setAdapter(adapter);  
	}

	@Override
    public void onClick(View view){
		if(view==_buttonAdd){
			ButtonAdd_OnClick();
		}else if(view==_buttonDel){
			ButtonDel_OnClick();
		}else if(view==_buttonOK){ 
			ButtonOK_OnClick();
    	}
	}
	
    private void ButtonAdd_OnClick(){
		// Items are capped at seven; at that size only the limit toast appears.
		if(FDocument.Instance().getSelectGoodsItemList().size()<7){
			_editGoodsItem = new GoodsItem();
			// A fresh list is needed because SelectProduct adds to it; a reused one would keep
			// products from an earlier choice.
			_selectProductCollection = new ArrayList<TBProduct>();
	    	
			String[] kindNames = new String[_pkindList.size()];
			for(int i=0;i<kindNames.length;i++){
				kindNames[i]=_pkindList.get(i).getName();
			}
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle("请选择产品类型");
	        builder.setSingleChoiceItems(kindNames, 0, 
	        		new DialogInterface.OnClickListener(){
	        			@Override
						public void onClick(DialogInterface dialog, int which) {
	        				dialog.dismiss();
	        				SelectProduct(which);
	        			}
	        		});
	        builder.setNegativeButton("取消", null);
	        builder.show();
		}else{
			Toast.makeText(this, "最多只允许7个项目", Toast.LENGTH_LONG).show();
		}
    }
    
    private void SelectProduct(int pIndex){
    	TBProductKind kind = _pkindList.get(pIndex);
    	// Keeps only products whose kind ID equals the chosen kind's ID, in the same order as
    	// _productList.
    	for(TBProduct item : _productList){
    		if(item.getKindID().equals(kind.getID())){
    			_selectProductCollection.add(item);
    		}
    	}
    	
    	String[] pNames = new String[_selectProductCollection.size()];
		for(int i=0;i<pNames.length;i++){
			TBProduct item = _selectProductCollection.get(i);
			// Each choice shows the name, then the spec and getPrice1() divided by 100.0, so 990
			// appears as 9.9.
			pNames[i]=item.getName()+"\n"+item.getSpec()+","+item.getPrice1()/100.0;
		}
		
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请选择"+kind.getName());
        builder.setSingleChoiceItems(pNames, 0, 
        		new DialogInterface.OnClickListener(){
        			@Override
					public void onClick(DialogInterface dialog, int which) {
        				dialog.dismiss();
        				InputGoodsItemCount(which);
        			}
        		});
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    private void InputGoodsItemCount(int pIndex){
    	// The tapped position maps straight into _selectProductCollection because the dialog was
    	// built from it in order.
    	TBProduct product = _selectProductCollection.get(pIndex);
    	_editGoodsItem.setProductID(product.getID());
    	_editGoodsItem.setProductName(product.getName());
    	_editGoodsItem.setSpec(product.getSpec());
    	
    	_editBoxCount = new EditText(this);
    	// The count starts at "1"; the numeric decimal input type allows fractional counts such as
    	// 0.5.
    	_editBoxCount.setText("1");
    	_editBoxCount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("请输入数量");
        builder.setView(_editBoxCount);
        builder.setPositiveButton("确定",
        		new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which){
						SetGoodsItemCount(_editBoxCount.getText().toString());
					}
        		});
        builder.setNegativeButton("取消", null);
        builder.show();
    }
    
    private void SetGoodsItemCount(String count){
    	_editGoodsItem.setCount(count);
    	// Confirming the count is the last step: the item is appended at once and the list
    	// redrawn. Cancelling leaves the list unchanged.
    	FDocument.Instance().getSelectGoodsItemList().add(_editGoodsItem);
    	RefreshListView();
    }

    
    private void ButtonDel_OnClick(){
    	if(_selectIndex>=0){
    		// Removes the item at the recorded row position, then redraws and clears the selection
    		// so a repeated press does nothing.
    		FDocument.Instance().getSelectGoodsItemList().remove(_selectIndex);
			RefreshListView();
			_selectIndex = -1;
    	}
    }
	
    private void ButtonOK_OnClick(){
    	// Ends the screen with result code 1. Every change has already been made directly on the
    	// document list.
    	setResult(1);
		finish();
    }
    
}
