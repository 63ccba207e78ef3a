/*
 * Draws a single map marker: the man icon at a fixed geographic point, plus a short text label on
 * a translucent blue box.
 */
package com.zenvilio.followme.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;
import com.zenvilio.followme.R;

public class QCOverlay extends Overlay {
	private Context _context;
	private GeoPoint _geoPoint;
	private String _comment;
	
	public QCOverlay(Context context,String comment, int longitude,int latitude) {
		_context = context;
		_comment = comment;
		// GeoPoint takes latitude before longitude, so the constructor's argument order is swapped
		// here.
		_geoPoint = new GeoPoint(latitude, longitude);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		int count = _comment.length();
		Projection po = mapView.getProjection();
		Point point = po.toPixels(_geoPoint, null);
		Paint bitmapPaint = new Paint();
		// The icon is decoded from resources on every draw call and drawn with its top-left corner
		// at the projected point.
		Bitmap bm = BitmapFactory.decodeResource(_context.getResources(),
				com.zenvilio.followme.R.drawable.man);
		canvas.drawBitmap(bm, point.x, point.y, bitmapPaint);
		Paint bgPaint = new Paint();
		bgPaint.setColor(0xA00000EE);
		int x = point.x + 40;
		int y = point.y + 40;
		// The box is offset 40 px right and down from the point and spans 20 px per character
		// above the text baseline. For example, a four-character label gives an 80 by 20 px box.
		canvas.drawRect(x, y, x + count * 20, y - 20, bgPaint);
		Paint textPaint = new Paint();
		textPaint.setTextSize(20);
		textPaint.setColor(Color.RED);
		canvas.drawText(_comment, x, y, textPaint);
	}
}
