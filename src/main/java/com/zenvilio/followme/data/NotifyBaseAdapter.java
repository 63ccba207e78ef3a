/*
 * Adapts a list of string maps for a ListView, one row per map in list order. The list is held by
 * reference, so changes to it appear only after the owner calls notifyDataSetChanged.
 */
package com.zenvilio.followme.data;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvilio.followme.R;

import java.util.List;
import java.util.Map;

/**
 * 通知列表的行: each row shows the "title" and "date" of its map; a read notice ("isread" "1") is
 * grey, an unread one black.
 */
public class NotifyBaseAdapter extends BaseAdapter {
	private LayoutInflater _inflater;
	private List<Map<String, String>> _list;

	public NotifyBaseAdapter(Context context, List<Map<String, String>> list) {
		_inflater = LayoutInflater.from(context);
		_list = list;
	}

	@Override
	public int getCount() {
		return _list.size();
	}

	@Override
	public Object getItem(int position) {
		return _list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id, so ids do not stay with their items if the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = _inflater.inflate(R.layout.fynotifylist_item, null);
		TextView title = (TextView) convertView.findViewById(R.id.fynotifytitle);
		TextView date = (TextView) convertView.findViewById(R.id.fynotifydate);
		Map<String, String> item = _list.get(position);
		title.setText(item.get("title"));
		date.setText(item.get("date"));
		// Any value other than "1", including a missing key, counts as unread.
		int color = "1".equals(item.get("isread")) ? Color.GRAY : Color.BLACK;
		title.setTextColor(color);
		date.setTextColor(color);
		return convertView;
	}
}
