/*
 * STAND-IN for the Baidu map and location SDK, which no registry serves: only the members that
 * FollowMe calls, written from its callers.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The v1 map: a view that layouts inflate; it keeps its overlays and draws them. */
public class MapView extends View {
	private final MapController _controller = new MapController(this);
	private final Projection _projection = new Projection(this);
	private final List<Overlay> _overlays = new ArrayList<Overlay>();
	private boolean _zoomControls;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		_zoomControls = on;
	}

	public MapController getController() {
		return _controller;
	}

	public List<Overlay> getOverlays() {
		return _overlays;
	}

	public Projection getProjection() {
		return _projection;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Fills a flat colour where the SDK draws map tiles.
		canvas.drawColor(0xFFE8EFD8);
		for (Overlay o : _overlays) {
			o.draw(canvas, this, false);
		}
	}
}
