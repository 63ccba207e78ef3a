/*
 * Checks the map screens and the coordinate helpers under Robolectric with the local server. The
 * MapConvert test shifts a GPS point to map coordinates and back and measures distances in metres.
 * The screen tests build FrmFixPos, FrmMapShow and FyRoute, find where each map is centred by
 * projecting the expected point to pixels, and check the overlays or labels each map carries. The
 * route test also stores a check position in the database and sends the fix twice, with the first
 * attempt refused by the server.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCheckPosition;
import com.zenvilio.followme.fcmy.FyRoute;
import com.zenvilio.followme.map.FrmFixPos;
import com.zenvilio.followme.map.FrmMapShow;
import com.zenvilio.followme.map.MapConvert;
import com.zenvilio.followme.map.QCOverlay;
import com.zenvilio.followme.map.QCPoint;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class MapTest extends ServerTest {

	/** Asserts that the map is centred on the point (latitude first, millionths of a degree). */
	private static void assertCentre(MapView map, int latitude, int longitude) {
		// A point projects to the middle of the view only when it is the map's centre, so both
		// pixel coordinates are compared with half the width and height.
		Point p = map.getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		assertEquals(map.getWidth() / 2, p.x);
		assertEquals(map.getHeight() / 2, p.y);
	}

	/** FrmFixPos sets its map when the coordinate service has answered on the screen's thread. */
	private static MapView fixPosMap(FrmFixPos a) throws InterruptedException {
		MapView map = (MapView) a.findViewById(R.id.frmfixpos_view);
		// Waits until (0,0) no longer projects to the middle, meaning the screen has set its
		// centre. This also passes for the default centre, because that centre is not (0,0).
		waitFor(() -> map.getProjection().toPixels(new GeoPoint(0, 0), null).x != map.getWidth() / 2);
		return map;
	}

	@Test
	public void convertsBetweenGpsAndMapCoordinatesAndMeasuresDistance() {
		QCPoint wgs = new QCPoint(120.181588, 30.253021);
		QCPoint gcj = MapConvert.encode(wgs);
		// The encoded point must lie more than 100 m away and decoding must come back within 1 m,
		// so the shift is real and the round trip undoes it.
		assertTrue(MapConvert.Distance(wgs.x, wgs.y, gcj.x, gcj.y) > 100);
		QCPoint back = MapConvert.decode(gcj);
		assertTrue(MapConvert.Distance(wgs.x, wgs.y, back.x, back.y) < 1);
		// one degree of a meridian is about 111.2 km
		assertEquals(111195, MapConvert.Distance(120, 30, 120, 31), 150);
	}

	@Test
	public void fixPosCentresOnTheConvertedFixAndMarksIt() throws Exception {
		// Coordinates are in millionths of a degree: 120.181588 E and 30.253021 N.
		FDocument.Instance().getCurrentPos().setLongitude(120181588);
		FDocument.Instance().getCurrentPos().setLatitude(30253021);
		FrmFixPos a = Robolectric.buildActivity(FrmFixPos.class, new Intent(app, FrmFixPos.class)).setup().get();
		MapView map = fixPosMap(a);
		// the stand-in's convert service shifts by (0.0065, 0.006)
		assertCentre(map, 30259021, 120188088);
		// Traced from the fix: 30253021 + 6000 = 30259021 and 120181588 + 6500 = 120188088. The
		// only overlay is the QCOverlay that marks the fix.
		assertEquals(1, map.getOverlays().size());
		assertTrue(map.getOverlays().get(0) instanceof QCOverlay);
	}

	@Test
	public void fixPosWithoutAFixKeepsTheDefaultCentre() throws Exception {
		// A zero fix counts as no fix, so the map keeps its preset centre and gets no marker.
		FDocument.Instance().getCurrentPos().setLongitude(0);
		FDocument.Instance().getCurrentPos().setLatitude(0);
		FrmFixPos a = Robolectric.buildActivity(FrmFixPos.class, new Intent(app, FrmFixPos.class)).setup().get();
		MapView map = fixPosMap(a);
		assertCentre(map, 30322391, 120181588);
		assertEquals(0, map.getOverlays().size());
	}

	@Test
	public void mapShowCentresOnItsExtras() {
		Intent intent = new Intent(app, FrmMapShow.class);
		// FrmMapShow centres on its extras without any server call, so no waiting is needed.
		intent.putExtra("longitude", 120210000);
		intent.putExtra("latitude", 30270000);
		intent.putExtra("comment", "客户位置");
		FrmMapShow a = Robolectric.buildActivity(FrmMapShow.class, intent).setup().get();
		MapView map = (MapView) a.findViewById(R.id.frmmapshow_view);
		assertCentre(map, 30270000, 120210000);
		assertTrue(map.getOverlays().get(0) instanceof QCOverlay);
	}

	private static String waitForAnswer() throws InterruptedException {
		// Waits until the latest alert is not a progress dialog, then dismisses it and returns its
		// message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.dismiss();
		return shadowOf(d).getMessage().toString();
	}

	@Test
	public void routeShowsCheckPositionsAndSendsTheFix() throws Exception {
		TBCheckPosition cp = new TBCheckPosition();
		cp.setID("CP01");
		cp.setCPName("北门水库");
		cp.setLongitude(120181588);
		cp.setLatitude(30253021);
		List<TBCheckPosition> cps = new ArrayList<TBCheckPosition>();
		cps.add(cp);
		// The check position is stored before the screen is built so that the screen can label it
		// on the map.
		DBHelper dbh = new DBHelper(app);
		dbh.CheckPositionAdd(cps);
		dbh.CleanUp();
		Intent intent = new Intent(app, FyRoute.class);
		intent.putExtra("longitude", 120190000);
		intent.putExtra("latitude", 30260000);
		FyRoute a = Robolectric.buildActivity(FyRoute.class, intent).setup().get();
		com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) a.findViewById(R.id.routemap);
		// The map view's first child is the label of that check position.
		assertEquals("北门水库", ((TextView) map.getChildAt(0)).getText().toString());

		// failNext makes the next position5 request answer with that error; the second click then
		// succeeds, and both requests are recorded.
		server.failNext("position5", "服务器忙");
		a.findViewById(R.id.sendposition5).performClick();
		assertEquals("服务器忙", waitForAnswer());

		a.findViewById(R.id.sendposition5).performClick();
		assertEquals("上发成功", waitForAnswer());
		List<Element> got = server.received("position5");
		assertEquals(2, got.size());
		Element pos = PosServer.children(got.get(1)).get(0);
		// The position sent is the one from the intent extras, not the check position's.
		assertEquals("120190000", pos.getAttribute("lng"));
		assertEquals("30260000", pos.getAttribute("lat"));
	}
}
