/*
 * Exercises the customer screens against the server. FrmCustList downloads and filters customers,
 * FrmCustAdd downloads kinds and grades through its menu and sends a new customer, and FrmCustEdit
 * sends edited details and a new position. A fixed GPS fix is planted in FDocument before each
 * test, and its longitude, latitude and speed are expected again in the started map intent and the
 * sent messages. Results are checked on the server's received or stored items and in the local
 * list or database, including that failed downloads leave earlier data alone.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.data.TBCustomer;
import com.zenvilio.followme.map.FrmMapShow;
import com.zenvilio.followme.photo.TakeCustomerPhoto;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class CustomerTest extends ServerTest {

	/**
	 * FDocument is a shared singleton, so the in-memory customer list is emptied here to keep
	 * tests apart. The fix is given the current time and five satellites along with fixed
	 * coordinates and speed.
	 */
	@Before
	public void freshFix() {
		FDocument.Instance().getCustomerList().clear();
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		pos.setGTime(System.currentTimeMillis());
		pos.setStarNum(5);
		pos.setLongitude(120150000);
		pos.setLatitude(30290000);
		pos.setSpeed(720);
	}

	/**
	 * Reads the adapter items directly as strings, giving the listed names in order without
	 * building row views.
	 */
	private static List<String> rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.customer_listview);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add((String) view.getAdapter().getItem(i));
		}
		return names;
	}

	/**
	 * Each call builds a new list screen and asserts the download succeeded, so later checks start
	 * from the server's full customer set.
	 */
	private FrmCustList downloadedList() throws Exception {
		FrmCustList list = Robolectric.buildActivity(FrmCustList.class).setup().get();
		assertEquals("下载完成", clickAndWait(() -> list.findViewById(R.id.custlist_download).performClick()));
		return list;
	}

	@Test
	public void downloadListsAndFiltersTheServersCustomers() throws Exception {
		FrmCustList list = downloadedList();
		assertEquals(List.of("华联超市", "快客便利"), rows(list));
		((EditText) list.findViewById(R.id.custlist_filtetext)).setText("快客");
		// Clicking the filter button with a partial name narrows two customers down to the one
		// that matches it.
		list.findViewById(R.id.custlist_filte).performClick();
		assertEquals(List.of("快客便利"), rows(list));
	}

	@Test
	public void failedDownloadShowsItsErrorAndKeepsTheCustomers() throws Exception {
		FrmCustList list = downloadedList();
		// A refused download, and then one against a stopped server, must each leave the two
		// earlier customers listed.
		server.failNext("readcust", "服务器忙");
		assertEquals("服务器忙", clickAndWait(() -> list.findViewById(R.id.custlist_download).performClick()));
		assertEquals(List.of("华联超市", "快客便利"), rows(list));
		server.stop();
		String error = clickAndWait(() -> list.findViewById(R.id.custlist_download).performClick());
		assertTrue(error, error.startsWith("IOException:"));
		assertEquals(List.of("华联超市", "快客便利"), rows(list));
	}

	@Test
	public void tapOnAReusedRowSelectsItsOwnCustomer() throws Exception {
		// populateItems lays out real child views, so the same row view can be clicked for two
		// positions, as happens with a recycled row.
		ListView view = (ListView) downloadedList().findViewById(R.id.customer_listview);
		shadowOf(view).populateItems();
		View row = view.getChildAt(0);
		view.performItemClick(row, 0, 0);
		// the row view, scrolled away, now shows the second customer
		ShadowAlertDialog.reset();
		// After the reset, the first click at position 1 opens no dialog and the repeat click
		// opens one titled with the second customer, so the selection follows the clicked
		// position, not what the view showed before.
		view.performItemClick(row, 1, 1);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		view.performItemClick(row, 1, 1);
		assertEquals("快客便利", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void addedCustomerReachesServerAndList() throws Exception {
		FrmCustAdd add = Robolectric.buildActivity(FrmCustAdd.class).setup().get();
		// Menu.FIRST + 2 and Menu.FIRST + 3 download the kind and grade lists that fill the
		// pickers used next.
		assertEquals("下载完成", clickAndWait(() -> shadowOf(add).clickMenuItem(Menu.FIRST + 2)));
		assertEquals("下载完成", clickAndWait(() -> shadowOf(add).clickMenuItem(Menu.FIRST + 3)));
		add.findViewById(R.id.custadd_kindbutton).performClick();
		// Kind item 1 and grade item 0 are chosen; the sent record below carries them as K2 with
		// its name and G1 with its name.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		add.findViewById(R.id.custadd_gradebutton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		((EditText) add.findViewById(R.id.custadd_name)).setText("东站超市 & <便利>");
		((EditText) add.findViewById(R.id.custadd_linktel)).setText("13800000000");
		// The map button starts FrmMapShow with the current fix, so the planted longitude
		// 120150000 comes back as an int extra.
		add.findViewById(R.id.custadd_showmap).performClick();
		Intent map = shadowOf(add).getNextStartedActivity();
		assertEquals(FrmMapShow.class.getName(), map.getComponent().getClassName());
		assertEquals(120150000, map.getIntExtra("longitude", 0));

		assertEquals("上发成功", clickAndWait(() -> add.findViewById(R.id.custadd_send).performClick()));
		// The first child element of the devsms message carries the fix's speed, 720, as an
		// attribute.
		assertEquals("720", PosServer.children(server.received("devsms").get(0)).get(0).getAttribute("speed"));
		String sent = PosServer.text(server.received("devsms").get(0), "MSGCONTENT");
		// The content is a comma-separated record. It starts with 04 and a 36-character id of hex
		// digits and dashes, followed by name, kind code and name, grade code and name, two empty
		// fields, phone, longitude and latitude. The name's ampersand and angle brackets come back
		// as typed.
		assertTrue(sent, sent.matches("04,[-0-9a-f]{36},东站超市 & <便利>,K2,便利店,G1,重点客户,,,13800000000,120150000,30290000"));
		// A successful send closes the add screen.
		assertTrue(add.isFinishing());

		FrmCustList list = downloadedList();
		// Downloading again lists the new customer third, after the two seeded ones, and the
		// stored record keeps the chosen kind and grade codes.
		assertEquals(List.of("华联超市", "快客便利", "东站超市 & <便利>"), rows(list));
		TBCustomer stored = FDocument.Instance().getCustomerList().get(2);
		assertEquals("K2", stored.getKindCode());
		assertEquals("G1", stored.getGradeCode());
	}

	@Test
	public void editAndNewPositionReachServerAndDatabase() throws Exception {
		FrmCustList list = downloadedList();
		ListView view = (ListView) list.findViewById(R.id.customer_listview);
		// The first customer is selected before the edit button is clicked, so the edit screen has
		// a customer to open.
		shadowOf(view).performItemClick(0);
		list.findViewById(R.id.custlist_edit).performClick();
		// The same started intent opens FrmCustEdit twice: once to send the edited details and
		// once to send a position.
		Intent started = shadowOf(list).getNextStartedActivity();
		FrmCustEdit edit = Robolectric.buildActivity(FrmCustEdit.class, started).setup().get();
		((EditText) edit.findViewById(R.id.custedit_name)).setText("华联超市 & <总店>");
		((EditText) edit.findViewById(R.id.custedit_linkman)).setText("赵经理");
		edit.findViewById(R.id.custedit_custphoto).performClick();
		assertEquals(TakeCustomerPhoto.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
		edit.findViewById(R.id.custedit_sendinfo).performClick();
		// The screen finishing is taken as the send having succeeded.
		waitFor(edit::isFinishing);

		FrmCustEdit pos = Robolectric.buildActivity(FrmCustEdit.class, started).setup().get();
		pos.findViewById(R.id.custedit_custposbutton).performClick();
		// The position screen is started with a comment extra naming the customer position; the
		// send that follows uses the planted fix.
		assertEquals("客户位置", shadowOf(pos).getNextStartedActivity().getStringExtra("comment"));
		pos.findViewById(R.id.custedit_sendpos).performClick();
		waitFor(pos::isFinishing);

		// The server's first customer now carries the edited name and link man and the fix as x
		// and y.
		Element c = server.items("readcust").get(0);
		assertEquals("华联超市 & <总店>", c.getAttribute("name"));
		assertEquals("赵经理", c.getAttribute("linkman"));
		assertEquals("120150000", c.getAttribute("x"));
		assertEquals("30290000", c.getAttribute("y"));
		// ReadCustomerFromDB reloads the shared list from the database, so the checks below see
		// what was stored rather than in-memory edits.
		FDocument.Instance().ReadCustomerFromDB(app);
		TBCustomer stored = FDocument.Instance().getCustomerList().get(0);
		assertEquals("赵经理", stored.getLinkMan());
		assertEquals(120150000, stored.getLongitude());
		assertEquals(30290000, stored.getLatitude());
	}

	@Test
	public void kindAndGradeDownloadsFailingMidwayKeepTheStoredLists() throws Exception {
		FrmCustAdd add = Robolectric.buildActivity(FrmCustAdd.class).setup().get();
		for (int item : new int[] { Menu.FIRST + 2, Menu.FIRST + 3 }) {
			assertEquals("下载完成", clickAndWait(() -> shadowOf(add).clickMenuItem(item)));
		}
		// For both lists the server loses its first item and is set to break the next download, so
		// each download fails partway; each is then refused with an error text.
		for (String msgId : new String[] { "readcustkind", "readcustgrade" }) {
			server.items(msgId).remove(0);
			server.dropAfter(msgId, 1);
		}
		for (int item : new int[] { Menu.FIRST + 2, Menu.FIRST + 3 }) {
			String error = clickAndWait(() -> shadowOf(add).clickMenuItem(item));
			assertTrue(error, error.startsWith("IOException:"));
		}
		server.failNext("readcustkind", "服务器忙");
		server.failNext("readcustgrade", "服务器忙");
		for (int item : new int[] { Menu.FIRST + 2, Menu.FIRST + 3 }) {
			assertEquals("服务器忙", clickAndWait(() -> shadowOf(add).clickMenuItem(item)));
		}
		// Both pickers still offer the two originally downloaded items, so neither a broken nor a
		// refused download replaced the stored kinds or grades.
		add.findViewById(R.id.custadd_kindbutton).performClick();
		assertEquals(List.of("超市", "便利店"), List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		add.findViewById(R.id.custadd_gradebutton).performClick();
		assertEquals(List.of("重点客户", "普通客户"), List.of(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void addRefusesEmptyNameAndSendsNothing() {
		FrmCustAdd add = Robolectric.buildActivity(FrmCustAdd.class).setup().get();
		// An empty name is refused by a dialog before any message is sent, so the server has
		// received no devsms.
		add.findViewById(R.id.custadd_send).performClick();
		assertEquals("请输入客户名称", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(0, server.received("devsms").size());
	}
}
