/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** Draws its items' markers (bottom centre on the point); a tap on a marker calls onTap. */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable _defaultMarker;
	private final List<Item> _items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		_defaultMarker = defaultMarker;
	}

	public void addItem(List<Item> items) {
		_items.addAll(items);
	}

	protected boolean onTap(int index) {
		return false;
	}

	private Drawable place(MapView view, Item item) {
		Drawable d = item.marker != null ? item.marker : _defaultMarker;
		Point p = view.toPixels(item.point);
		int w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		d.setBounds(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
		return d;
	}

	@Override
	void draw(Canvas canvas, MapView view) {
		for (Item item : _items) {
			place(view, item).draw(canvas);
		}
	}

	@Override
	boolean tap(MapView view, float x, float y) {
		for (int i = _items.size() - 1; i >= 0; i--) {
			if (place(view, _items.get(i)).getBounds().contains((int) x, (int) y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
