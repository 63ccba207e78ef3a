/*
 * Shows a screen that lists check positions. On creation it loads them from the database through
 * the shared FDocument instance, then binds each position's name into a list view.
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

public class SLCheckPosition extends Activity {

	private List<TBCheckPosition> positions;
	private ListView listView;
	private SimpleAdapter adapter;
	private List<HashMap<String, Object>> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slcheckposition);

		init();

	}

	private void init() {
		listView = (ListView) findViewById(R.id.slcheckposition);
		
		// The database read runs before getCheckPositionList, whose result is used on the next
		// line.
		FDocument.Instance().ReadTBCheckPositionFromDB(getApplicationContext());
		positions = FDocument.Instance().getCheckPositionList();
		dataList = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < positions.size(); i++) {
			TBCheckPosition t = positions.get(i);
			// Each row map holds only the "name" key, which the adapter binds to fourcolumn_name.
			// An empty position list yields an empty view.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", t.getCPName());
			dataList.add(map);
		}
		adapter = new SimpleAdapter(this, dataList, R.layout.listview_four,
				new String[] { "name" }, new int[] { R.id.fourcolumn_name });
		listView.setAdapter(adapter);
	}

}
