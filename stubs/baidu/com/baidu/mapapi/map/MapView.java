/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * The v2 map: a view group that layouts inflate; it keeps its overlays and draws them, and places
 * the views added with MapView.LayoutParams at their points. Points map around the centre at
 * 256 * 2^zoom pixels to 360 degrees, north up.
 */
public class MapView extends ViewGroup {
	private final MapController _controller = new MapController(this);
	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private boolean _zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		final GeoPoint point;
		final int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}

	/**
	 * This stub only stores the flag and shows no buttons, whereas the Baidu SDK's MapView shows
	 * zoom controls when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) {
		_zoomControls = on;
	}

	public MapController getController() {
		return _controller;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * The body is empty in this stub; the Baidu SDK's MapView pauses its map here.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void destroy() {
		_overlays.clear();
		removeAllViews();
	}

	Point toPixels(GeoPoint point) {
		double scale = 256 * Math.pow(2, _controller.zoom) / 360 / 1E6;
		return new Point(
				getWidth() / 2 + (int) Math.round((point.getLongitudeE6() - _controller.center.getLongitudeE6()) * scale),
				getHeight() / 2 - (int) Math.round((point.getLatitudeE6() - _controller.center.getLatitudeE6()) * scale));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			Point p = toPixels(lp.point);
			Rect out = new Rect();
			Gravity.apply(lp.alignment, child.getMeasuredWidth(), child.getMeasuredHeight(),
					new Rect(p.x, p.y, p.x, p.y), out);
			out.offset(lp.x, lp.y);
			child.layout(out.left, out.top, out.right, out.bottom);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFE8EFD8);
		for (Overlay o : _overlays) {
			o.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			for (int i = _overlays.size() - 1; i >= 0; i--) {
				if (_overlays.get(i).tap(this, event.getX(), event.getY())) {
					return true;
				}
			}
		}
		return true;
	}
}
