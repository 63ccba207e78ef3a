/*
 * Robolectric tests for the notice list screen and the detail screen it opens. Notices are seeded
 * straight into the local database through DBHelper and read back from it. The server's
 * qwgetnotify items are edited before a download and checked afterwards for the recv and read
 * attributes the app reports. Tests click the download button, rows and dialog buttons. They wait
 * on the latest dialog's message because downloads and receipts finish off the main thread. Rows
 * are checked for order, date text and title colour, which separates unread from read notices.
 */
package com.zenvilio.followme.fcmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.R;
import com.zenvilio.followme.ServerTest;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCNotify;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

public class FyNotifyListTest extends ServerTest {

	/**
	 * Writes one notice with a fixed kind and time, content derived from the title, and the given
	 * expiry and read flag. Each call opens its own DBHelper and calls CleanUp when done, as every
	 * DBHelper use in these tests does.
	 */
	private void store(String id, String title, String etime, String isread) {
		QCNotify n = new QCNotify();
		n.setId(id);
		n.setKind("notice");
		n.setNtime("2026-01-10 10:00");
		n.setTitle(title);
		n.setEtime(etime);
		n.setContent(title + "的内容");
		n.setUrls("");
		n.setIsread(isread);
		List<QCNotify> l = new ArrayList<QCNotify>();
		l.add(n);
		DBHelper dbh = new DBHelper(app);
		dbh.NotifyAdd(l);
		dbh.CleanUp();
	}

	/**
	 * NotifyGetAll fills the list passed in, so a fresh list is given on each call.
	 */
	private List<QCNotify> stored() {
		List<QCNotify> l = new ArrayList<QCNotify>();
		DBHelper dbh = new DBHelper(app);
		dbh.NotifyGetAll(l);
		dbh.CleanUp();
		return l;
	}

	/**
	 * Inflates a new view for position i instead of reading an on-screen child, so the result
	 * follows the adapter's current data even before layout.
	 */
	private static TextView row(FyNotifyList a, int i, int id) {
		ListView lv = (ListView) a.findViewById(R.id.fynotifylistview);
		return (TextView) lv.getAdapter().getView(i, null, lv).findViewById(id);
	}

	private static int rows(FyNotifyList a) {
		return ((ListView) a.findViewById(R.id.fynotifylistview)).getAdapter().getCount();
	}

	/**
	 * Succeeds only once the newest dialog shows exactly this text; an earlier dialog with other
	 * text does not count.
	 */
	private static AlertDialog dialogSaying(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click lets work posted by the button's listener finish before the test
	 * asserts.
	 */
	private static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns null when no item has that id. Tests edit these DOM elements to shape the next
	 * download and read them to see what the app sent back.
	 */
	private Element serverNotice(String id) {
		for (Element n : server.items("qwgetnotify")) {
			if (n.getAttribute("id").equals(id)) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void downloadListsServerNoticesUnreadFirstAndAcknowledgesThem() throws Exception {
		// N00 is already read and expires far ahead, so it survives opening and should sort after
		// the downloaded unread notices.
		store("N00", "已读旧通知", "2099-01-01 00:00", "1");
		// N02's attachments come with no whitespace between their URL elements
		Element attach = (Element) serverNotice("N02").getElementsByTagName("ATTACH").item(0);
		// The two URL names are expected back joined with a semicolon as plan.doc;list.xls.
		for (String name : new String[] { "plan.doc", "list.xls" }) {
			Element url = server.element("URL");
			url.setTextContent(name);
			attach.appendChild(url);
		}
		FyNotifyList a = Robolectric.buildActivity(FyNotifyList.class).setup().get();

		a.findViewById(R.id.fygetnotifybutton).performClick();
		// The completion dialog is closed with its negative button.
		press(dialogSaying("下载完成"), AlertDialog.BUTTON_NEGATIVE);

		// Three rows: the two downloaded unread notices come first, then the stored read one.
		assertEquals(3, rows(a));
		assertEquals("季度例会通知", row(a, 0, R.id.fynotifytitle).getText().toString());
		// Dates show month-day and time without the year.
		assertEquals("3-05 08:30", row(a, 0, R.id.fynotifydate).getText().toString());
		assertEquals("清明调休安排", row(a, 1, R.id.fynotifytitle).getText().toString());
		assertEquals("11-20 09:00", row(a, 1, R.id.fynotifydate).getText().toString());
		// Unread titles are black and read titles gray.
		assertEquals(Color.BLACK, row(a, 1, R.id.fynotifytitle).getCurrentTextColor());
		assertEquals("已读旧通知", row(a, 2, R.id.fynotifytitle).getText().toString());
		assertEquals(Color.GRAY, row(a, 2, R.id.fynotifytitle).getCurrentTextColor());
		// The holiday notice keeps the start time and comment parsed out of its content.
		QCNotify holiday = stored().stream().filter(n -> n.getId().equals("N02")).findFirst().get();
		assertEquals("2026-04-04 08:00", holiday.getStartTime());
		assertEquals("清明节调休三天", holiday.getComment());
		assertEquals("plan.doc;list.xls", holiday.getUrls());
		assertEquals("agenda.doc;room.jpg",
				stored().stream().filter(n -> n.getId().equals("N01")).findFirst().get().getUrls());
		// Both downloaded notices are acknowledged with recv="1", and the in-memory notice cache
		// in FDocument is then empty.
		assertEquals("1", serverNotice("N01").getAttribute("recv"));
		assertEquals("1", serverNotice("N02").getAttribute("recv"));
		assertEquals(0, FDocument.Instance().getQcNotifies().size());
	}

	@Test
	public void failedReceiptKeepsDownloadedNoticesCached() throws Exception {
		// Only the receipt request fails; the download itself succeeds.
		server.failNext("qwnotifyrecv", "回执失败");
		FyNotifyList a = Robolectric.buildActivity(FyNotifyList.class).setup().get();

		a.findViewById(R.id.fygetnotifybutton).performClick();
		dialogSaying("回执失败");

		// After a failed receipt both notices stay in FDocument's cache and none is marked
		// received. The cache is cleared afterwards so it does not carry into other tests.
		assertEquals(2, FDocument.Instance().getQcNotifies().size());
		assertFalse(serverNotice("N01").hasAttribute("recv"));
		FDocument.Instance().setQcNotifies(new ArrayList<QCNotify>());
	}

	@Test
	public void holidayNoticeWithAnEmptyContentIsShownAsAnError() throws Exception {
		// A holiday notice with blank CONTENT cannot be parsed, so the screen shows a dialog
		// starting with the parse error text.
		serverNotice("N02").getElementsByTagName("CONTENT").item(0).setTextContent("");
		FyNotifyList a = Robolectric.buildActivity(FyNotifyList.class).setup().get();

		a.findViewById(R.id.fygetnotifybutton).performClick();
		waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("解析消息异常"));
	}

	@Test
	public void openingNoticeShowsItMarksItReadAndTellsServer() throws Exception {
		store("N01", "季度例会通知", "2099-01-01 00:00", "0");
		ActivityController<FyNotifyList> c = Robolectric.buildActivity(FyNotifyList.class).setup();
		FyNotifyList a = c.get();
		ListView lv = (ListView) a.findViewById(R.id.fynotifylistview);

		// Clicking a row starts FyNotifyInfo. The test builds that screen from the same intent to
		// check what it shows.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FyNotifyInfo.class.getName(), intent.getComponent().getClassName());
		FyNotifyInfo info = Robolectric.buildActivity(FyNotifyInfo.class, intent).setup().get();

		assertEquals("季度例会通知", ((TextView) info.findViewById(R.id.fynotifyinfotitle)).getText().toString());
		assertEquals("2026-01-10 10:00", ((TextView) info.findViewById(R.id.fynotifyinfotime)).getText().toString());
		assertEquals("季度例会通知的内容", ((TextView) info.findViewById(R.id.fynotifyinfocontent)).getText().toString());
		// The read report reaches the server off the main thread, so the test polls until the item
		// carries a read attribute.
		waitFor(() -> serverNotice("N01").hasAttribute("read"));
		// Pausing and resuming makes the list reload, so the row turns gray and the stored flag
		// reads "1".
		c.pause().resume();
		assertEquals(Color.GRAY, row(a, 0, R.id.fynotifytitle).getCurrentTextColor());
		assertEquals("1", stored().get(0).getIsread());
	}

	@Test
	public void longPressDeletesNotice() throws Exception {
		store("N01", "第一条", "2099-01-01 00:00", "0");
		store("N02", "第二条", "2099-01-01 00:00", "0");
		FyNotifyList a = Robolectric.buildActivity(FyNotifyList.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.fynotifylistview);

		TravelTest.longPress(lv, 0);
		// A long press must not open the detail screen; it only asks for confirmation.
		assertNull(shadowOf(a).getNextStartedActivity());
		press(dialogSaying("确定删除该记录?"), AlertDialog.BUTTON_POSITIVE);

		// Confirming removes the first notice from both the list and the database, leaving N02.
		assertEquals(1, rows(a));
		assertEquals("第二条", row(a, 0, R.id.fynotifytitle).getText().toString());
		assertEquals("N02", stored().get(0).getId());
	}

	@Test
	public void expiredNoticeIsDroppedWhenScreenOpens() {
		// One notice expired long ago and one expires far ahead. Opening the screen drops the
		// expired one from both the list and the database.
		store("N01", "已过期", "2000-01-01 00:00", "0");
		store("N02", "未过期", "2099-01-01 00:00", "0");

		FyNotifyList a = Robolectric.buildActivity(FyNotifyList.class).setup().get();

		assertEquals(1, rows(a));
		assertEquals("未过期", row(a, 0, R.id.fynotifytitle).getText().toString());
		assertEquals(1, stored().size());
	}
}
