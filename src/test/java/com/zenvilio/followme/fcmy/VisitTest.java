/*
 * Robolectric tests for the customer visit screen and the leave report it opens: downloading
 * visits and work items, checking in, and sending the report. Each test first calls
 * openAndDownload. It leaves the screen in a and its list in lv, and waits for the server's two
 * visits. The helpers read rows as adapter maps, read visits back from the database, and go from
 * check-in to the leave report for one row. Sent requests are read from the server to check their
 * fields, and failNext makes a single request fail to check the error dialogs.
 */
package com.zenvilio.followme.fcmy;

import static com.zenvilio.followme.fcmy.TravelTest.alert;
import static com.zenvilio.followme.fcmy.TravelTest.click;
import static com.zenvilio.followme.fcmy.TravelTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.ServerTest;
import com.zenvilio.followme.data.CustVisit;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyWorkItemResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class VisitTest extends ServerTest {

	/**
	 * Set by openAndDownload and shared by every helper below.
	 */
	private FyVisitCustomer a;
	private ListView lv;

	private void openAndDownload() throws Exception {
		// A five-star fix at fixed coordinates is set before opening, so a check-in sends X
		// 120160100.
		FDocument.Instance().setFyWorkItemResults(new ArrayList<FyWorkItemResult>());
		FDocument.Instance().getCurrentPos().setStarNum(5);
		FDocument.Instance().getCurrentPos().setLongitude(120160100);
		FDocument.Instance().getCurrentPos().setLatitude(30280100);
		a = Robolectric.buildActivity(FyVisitCustomer.class, new Intent(app, FyVisitCustomer.class)).setup().get();
		lv = (ListView) a.findViewById(R.id.fyvisitcustomerlistview);
		click(a, "下载拜访");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.dialog_daycount)).setText("7");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	/**
	 * Each adapter item is a map of display strings for one row; key picks one of them, such as
	 * cname or atime.
	 */
	private String row(int i, String key) {
		return (String) ((Map<?, ?>) lv.getAdapter().getItem(i)).get(key);
	}

	private List<CustVisit> stored() {
		List<CustVisit> l = new ArrayList<CustVisit>();
		DBHelper dbh = new DBHelper(app);
		dbh.CustVisitGet(l);
		dbh.CleanUp();
		return l;
	}

	/**
	 * Waits until the row's arrival time no longer ends with the --:-- placeholder, which happens
	 * once the check-in has been saved.
	 */
	private void arrive(int i) throws Exception {
		lv.performItemClick(null, i, 0);
		confirm();
		waitFor(() -> !row(i, "atime").endsWith("--:--"));
	}

	/** Taps an arrived visit and starts the leave report it opens. */
	private FyLeaveReport leave(int i) {
		// Only a visit that has been checked in opens the leave report when tapped.
		lv.performItemClick(null, i, 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(FyLeaveReport.class, next).setup().get();
	}

	@Test
	public void downloadListsTheServersVisitsAndWorkItems() throws Exception {
		openAndDownload();
		assertEquals("7", PosServer.text(server.received("wqdlvisit").get(0), "DAYCOUNT"));
		assertEquals("华联超市", row(0, "cname"));
		assertEquals("签到时间：--:--", row(0, "atime"));
		assertEquals("联华便利", row(1, "cname"));
		CustVisit v = stored().get(0);
		assertEquals("M01", v.getMatterId());
		assertEquals("铺货检查", v.getMatter());
		// The stored longitude is the server's value, 120160000, not the device fix.
		assertEquals(120160000, v.getLongitude());
		assertEquals(3, FDocument.Instance().getFyWorkItemResults().size());
		assertEquals("M01", FDocument.Instance().getFyWorkItemResults().get(0).getWorkItemId());
		// Work items are downloaded once along with the visits.
		assertEquals(1, server.received("wqdlworkitem").size());

		click(a, "下载拜访");
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_daycount)).setText("99999999999");
		confirm();
		assertEquals("请输入合法的天数", alert());
	}

	@Test
	public void arriveReachesServerAndStoresTheTime() throws Exception {
		// The customer name contains XML special characters, to check that they reach the check-in
		// request intact.
		server.items("wqdlvisit").get(0).setAttribute("cname", "华联&超市 <一店>");
		openAndDownload();
		arrive(0);
		Element sent = server.received("wqarrive").get(0);
		assertEquals("V01", PosServer.text(sent, "VISITID"));
		assertEquals("C01", PosServer.text(sent, "CUSTOMERID"));
		assertEquals("华联&超市 <一店>", PosServer.text(sent, "CUSTOMERNAME"));
		assertEquals("120160100", PosServer.text(sent, "X"));
		assertTrue(PosServer.text(sent, "GTIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Only the visit checked in gets a nonzero arrival time; the second stays at 0.
		assertTrue(stored().get(0).getArriveTime() > 0);
		assertEquals(0, stored().get(1).getArriveTime());

		// A refused check-in on the second visit shows the server's text and leaves its arrival
		// time at 0.
		server.failNext("wqarrive", "拜访已取消");
		lv.performItemClick(null, 1, 0);
		confirm();
		waitFor(() -> alert().equals("拜访已取消"));
		assertEquals(0, stored().get(1).getArriveTime());
	}

	@Test
	public void leaveReportSendsAnswersAndTripIdAndRemovesTheVisit() throws Exception {
		// With trip id TRIP-1 set, the leave report carries it as TRIPID.
		FDocument.Instance().getUserSet().setBuildId("TRIP-1");
		openAndDownload();
		arrive(0);
		FyLeaveReport r = leave(0);
		assertEquals("铺货检查", ((EditText) r.findViewById(R.id.fymattersedittext)).getText().toString());
		LinearLayout root = (LinearLayout) r.findViewById(R.id.fyroot);
		List<EditText> edits = new ArrayList<EditText>();
		CheckBox box = null;
		// Collects the report's checkbox and text fields from the child rows of the root layout.
		// The text fields are kept in row order.
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) root.getChildAt(i);
				for (int j = 0; j < row.getChildCount(); j++) {
					if (row.getChildAt(j) instanceof CheckBox) {
						box = (CheckBox) row.getChildAt(j);
					} else if (row.getChildAt(j) instanceof EditText) {
						edits.add((EditText) row.getChildAt(j));
					}
				}
			}
		}
		// Sending with fields left empty is refused on the device, and nothing reaches the server.
		click(r, "发送");
		assertEquals("您有选项未填。", alert());
		assertTrue(server.received("wqleave").isEmpty());
		box.performClick();
		edits.get(0).setText("24");
		edits.get(1).setText("缺货");
		server.failNext("wqleave", "网络忙");
		click(r, "发送");
		waitFor(() -> alert().equals("网络忙"));
		click(r, "发送");
		waitFor(() -> stored().size() == 1);
		assertEquals("签退成功", alert());
		// Index 1 is the successful request, because the failed attempt was also received by the
		// server.
		Element sent = server.received("wqleave").get(1);
		assertEquals("TRIP-1", PosServer.text(sent, "TRIPID"));
		assertEquals("V01", PosServer.text(sent, "VISITID"));
		List<Element> items = PosServer.children((Element) sent.getElementsByTagName("RESULTS").item(0));
		assertEquals(3, items.size());
		assertEquals("R01", items.get(0).getAttribute("id"));
		// Results follow row order: the checkbox item R01 reads "F" after one click, then the two
		// text answers.
		assertEquals("F", items.get(0).getAttribute("value"));
		assertEquals("24", items.get(1).getAttribute("value"));
		assertEquals("R03", items.get(2).getAttribute("id"));
		assertEquals("缺货", items.get(2).getAttribute("value"));
		// A successful report removes V01 from the database, leaving V02.
		assertEquals("V02", stored().get(0).getVID());
	}

	@Test
	public void leaveReportForAMatterWithoutItemsStillSends() throws Exception {
		openAndDownload();
		arrive(1);
		// The second visit's matter has no work items, so the report sends with nothing filled in
		// and RESULTS has no children.
		FyLeaveReport r = leave(1);
		click(r, "发送");
		waitFor(() -> stored().size() == 1);
		Element sent = server.received("wqleave").get(0);
		assertEquals("V02", PosServer.text(sent, "VISITID"));
		assertEquals("00000000-0000-0000-0000-000000000000", PosServer.text(sent, "TRIPID"));
		assertEquals(0, PosServer.children((Element) sent.getElementsByTagName("RESULTS").item(0)).size());
		assertEquals("签退成功", alert());
	}
}
