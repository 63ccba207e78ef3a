/*
 * Loads check positions from the database into the FDocument singleton and lists their names in a
 * ListView with no click handling.
 */
package com.zenvilio.followme;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCheckPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FrmCheckPosition extends Activity  {
private List<TBCheckPosition> positions;
private SimpleAdapter adapter;
private List<HashMap<String, Object>> dataList;
private ListView listView;
 @Override
protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  this.setContentView(R.layout.frmcheckposition) ;
	  init();
}

private void init() {
	listView=(ListView) this.findViewById(R.id.slcheckposition);
	// The read must come before getCheckPositionList, which returns the list the singleton then
	// holds.
	FDocument.Instance().ReadTBCheckPositionFromDB(this.getApplicationContext());
	positions=FDocument.Instance().getCheckPositionList();
	dataList = new ArrayList<HashMap<String, Object>>();  
    for(int i=0;i<positions.size();i++){
    	  TBCheckPosition t=positions.get(i);
    	  HashMap<String, Object> map = new HashMap<String, Object>();  
          // Each row map carries only the "name" key, bound to fourcolumn_name in the row layout.
          map.put("name", t.getCPName()); 
          dataList.add(map);
    }
    adapter=new SimpleAdapter(this, dataList, R.layout.listview_four, new String[]{"name"}, new int[]{R.id.fourcolumn_name});  	     	
    listView.setAdapter(adapter);
}

}
