/*
 * Robolectric tests for the trip screen and the trip history list, plus static helpers that the
 * visit and notice tests also use. The helpers click views by text, long-press list rows, and read
 * or confirm the latest dialog. A trip runs start, costs, end. Starting sends wqtravelarr and
 * turns on trip mode in the user settings; ending sends wqtravelend with one sum per cost kind and
 * turns it off. Tests check both the requests the server received and the settings kept in
 * FDocument and shared preferences. History is checked by downloading it and by seeding and
 * deleting rows through DBHelper.
 */
package com.zenvilio.followme.fcmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.ServerTest;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQDLCostKind;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMoney;
import com.zenvilio.followme.data.FyTravelCostKind;
import com.zenvilio.followme.data.FyTravelItem;
import com.zenvilio.followme.data.PMUserSet;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class TravelTest extends ServerTest {

	/**
	 * FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case. The
	 * first match is clicked, and get(0) throws if nothing matches.
	 */
	static void click(Activity a, String text) {
		ArrayList<View> out = new ArrayList<View>();
		a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		out.get(0).performClick();
	}

	/** A real long press on a row of the list: down, held past the long-press time, up. */
	static void longPress(ListView lv, int row) {
		// getChildAt indexes the visible children, so row counts from the first visible row, and
		// the list must already be laid out.
		View v = lv.getChildAt(row);
		float x = v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Advancing the clock by one second passes the long-press timeout while the finger is
		// still down, so the pending long-press check fires before the up event.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Throws if no dialog has been shown yet.
	 */
	static String alert() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Idling after the click lets the dialog listener's posted work finish before the next
	 * assertion.
	 */
	static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private FyTravelThings open() throws Exception {
		// The cost kinds are emptied and downloaded before the screen opens. It waits for all
		// three so the cost kind picker has the server's entries to offer.
		FDocument.Instance().setFyTravelCostKinds(new ArrayList<FyTravelCostKind>());
		new WQDLCostKind(new QCHttpMsg(), app, new Handler(Looper.getMainLooper())).start();
		waitFor(() -> FDocument.Instance().getFyTravelCostKinds().size() == 3);
		return Robolectric.buildActivity(FyTravelThings.class, new Intent(app, FyTravelThings.class)).setup().get();
	}

	/**
	 * kind is the picker index: 0 and 1 become CK01 and CK02 in the end request.
	 */
	private void addCost(FyTravelThings a, int kind, String num, String comment) {
		a.findViewById(R.id.fytravelcostkindedittext).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(kind);
		((EditText) a.findViewById(R.id.fytravelnumedittext)).setText(num);
		((EditText) a.findViewById(R.id.fytravelcommentedittext)).setText(comment);
		click(a, "添加费用");
	}

	@Test
	public void tripStartedAndEndedWithCostsReachesServerAndHistory() throws Exception {
		FDocument.Instance().getCurrentPos().setLongitude(121470000);
		FDocument.Instance().getCurrentPos().setLatitude(31230000);
		FyTravelThings a = open();
		PMUserSet set = FDocument.Instance().getUserSet();
		((EditText) a.findViewById(R.id.fytraveldestedittext)).setText("上海&浦东");
		click(a, "出差开始");
		waitFor(() -> set.getIsBuildModel().equals("1"));
		Element arr = server.received("wqtravelarr").get(0);
		assertEquals(set.getBuildId(), PosServer.text(arr, "ID"));
		assertEquals("上海&浦东", PosServer.text(arr, "DEST"));
		assertEquals("121470000", PosServer.text(arr, "X"));
		assertTrue(PosServer.text(arr, "TIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The new trip id is also saved under FOLLOWME_BUILDID in the FOLLOWME_CONFIG preferences.
		assertEquals(set.getBuildId(), app.getSharedPreferences("FOLLOWME_CONFIG", Context.MODE_PRIVATE).getString("FOLLOWME_BUILDID", ""));

		// The comment contains XML special characters, which must survive both the upload and the
		// history download.
		addCost(a, 0, "12.5", "机票 <'往返'>");
		addCost(a, 1, "300", "酒店");
		click(a, "出差结束");
		waitFor(() -> set.getIsBuildModel().equals("0"));
		// Ending resets the trip id to "0" and saves trip mode off as "0" in preferences.
		assertEquals("0", set.getBuildId());
		assertEquals("0", app.getSharedPreferences("FOLLOWME_CONFIG", Context.MODE_PRIVATE).getString("FOLLOWME_ISBUILDMODEL", ""));
		Element end = server.received("wqtravelend").get(0);
		assertEquals(PosServer.text(arr, "ID"), PosServer.text(end, "ID"));
		// COST holds one child per cost kind in the order added. Amounts are sent in hundredths:
		// 12.5 becomes 1250 and 300 becomes 30000.
		List<Element> sums = PosServer.children((Element) end.getElementsByTagName("COST").item(0));
		assertEquals(2, sums.size());
		assertEquals("CK01", sums.get(0).getAttribute("costid"));
		assertEquals("1250", sums.get(0).getAttribute("num"));
		assertEquals("CK02", sums.get(1).getAttribute("costid"));
		assertEquals("30000", sums.get(1).getAttribute("num"));

		click(a, "差旅历史");
		Intent next = shadowOf(a).getNextStartedActivity();
		FyHistoryTravelItemList h = Robolectric.buildActivity(FyHistoryTravelItemList.class, next).setup().get();
		click(h, "下载");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_daycount)).setText("99999999999");
		confirm();
		assertEquals("请输入合法的天数", alert());
		click(h, "下载");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.dialog_daycount)).setText("7");
		// Clicked directly rather than through confirm(), because the download finishes off the
		// main thread and the test polls for the row instead.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ListView lv = (ListView) h.findViewById(R.id.fyhistorytravelitemlistview);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("7", PosServer.text(server.received("wqdltravelcost").get(0), "DAYCOUNT"));
		lv.performItemClick(null, 0, 0);
		CharSequence[] lines = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
		assertEquals("目的地:上海&浦东", lines[3]);
		assertEquals("机票 <'往返'>: 12.5元", lines[4]);
		assertEquals("酒店: 300.0元", lines[5]);
		assertEquals("总费用: 312.5元", lines[6]);
	}

	@Test
	public void endWithoutTripAndStartWithoutDestinationAreRefused() throws Exception {
		FyTravelThings a = open();
		// Ending with no trip and starting with no destination are both refused on the device, and
		// neither request reaches the server.
		click(a, "出差结束");
		assertEquals("当前不在差旅状态", alert());
		click(a, "出差开始");
		assertEquals("请输入目的地", alert());
		assertTrue(server.received("wqtravelarr").isEmpty());
		assertTrue(server.received("wqtravelend").isEmpty());

		((EditText) a.findViewById(R.id.fytraveldestedittext)).setText("杭州");
		// When the server refuses the start, its error text is shown and trip mode stays off with
		// trip id "0".
		server.failNext("wqtravelarr", "服务器忙");
		click(a, "出差开始");
		waitFor(() -> alert().equals("服务器忙"));
		assertEquals("0", FDocument.Instance().getUserSet().getIsBuildModel());
		assertEquals("0", FDocument.Instance().getUserSet().getBuildId());
	}

	@Test
	public void endRefusedWithAnEmptyErrorIsShownAndTheTripGoesOn() throws Exception {
		FyTravelThings a = open();
		((EditText) a.findViewById(R.id.fytraveldestedittext)).setText("上海");
		click(a, "出差开始");
		waitFor(() -> FDocument.Instance().getUserSet().getIsBuildModel().equals("1"));
		server.failNext("wqtravelend", "");
		clickAndWait(() -> click(a, "出差结束"));
		// After a refused end with an empty error, trip mode stays on.
		assertEquals("1", FDocument.Instance().getUserSet().getIsBuildModel());
	}

	/**
	 * Only the id and start time are set, which is all the history list needs here.
	 */
	private static FyTravelItem trip(String id, String start) {
		FyTravelItem t = new FyTravelItem();
		t.setFyId(id);
		t.setFyStartTravelTime(start);
		return t;
	}

	private static FyMoney cost(String travelId, String num) {
		FyMoney m = new FyMoney();
		m.setTravelId(travelId);
		m.setNum(num);
		return m;
	}

	@Test
	public void deleteAndClearAllEmptyTheStoredHistory() throws Exception {
		DBHelper dbh = new DBHelper(app);
		// T1 has one cost and T2 has two, so deleting T1 must leave exactly T2's two costs.
		dbh.HistoryTravelItemAddArray(Arrays.asList(trip("T1", "2026-01-01 08:00:00"), trip("T2", "2026-02-01 08:00:00")));
		dbh.HistoryTravelMoneyItemAdd(Arrays.asList(cost("T1", "100"), cost("T2", "200"), cost("T2", "300")));
		dbh.CleanUp();
		FyHistoryTravelItemList h = Robolectric.buildActivity(FyHistoryTravelItemList.class,
				new Intent(app, FyHistoryTravelItemList.class)).setup().get();
		ListView lv = (ListView) h.findViewById(R.id.fyhistorytravelitemlistview);
		assertEquals(2, lv.getAdapter().getCount());

		// Long-pressing the first row, T1, asks for confirmation; confirming deletes the trip
		// together with its costs.
		longPress(lv, 0);
		assertEquals("确定删除该记录?", alert());
		confirm();
		List<FyTravelItem> trips = new ArrayList<FyTravelItem>();
		List<FyMoney> costs = new ArrayList<FyMoney>();
		dbh = new DBHelper(app);
		dbh.HistoryTravelItemGetAll(trips);
		dbh.HistoryTravelMoneyItemGetAll(costs);
		assertEquals(1, trips.size());
		assertEquals("T2", trips.get(0).getFyId());
		assertEquals(2, costs.size());
		assertEquals("T2", costs.get(0).getTravelId());
		assertEquals(1, lv.getAdapter().getCount());

		click(h, "清空");
		confirm();
		// The GetAll calls fill the lists passed in, so the lists are cleared before reading
		// again.
		trips.clear();
		costs.clear();
		dbh.HistoryTravelItemGetAll(trips);
		dbh.HistoryTravelMoneyItemGetAll(costs);
		dbh.CleanUp();
		assertEquals(0, trips.size() + costs.size());
		assertEquals(0, lv.getAdapter().getCount());
	}
}
