/*
 * Covers attendance sign-in and sign-out with FrmWorkScout. Before each test the check positions
 * are downloaded by running the app's download thread, and a fix is set. A position row is then
 * chosen and sent. Although the screen is opened with WQWORKSCOUT, the WORKKIND extra decides
 * whether wqworkstart or wqworkend is sent. The body carries the chosen position's id and name
 * along with the fix. The FyKqManager rows, sending with nothing chosen, and server refusals,
 * which leave the screen open, are covered too.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.QCSTDLCheckPosition;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.fcmy.FyKqManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class FrmWorkScoutTest extends ServerTest {

	@Before
	public void checkPositionsAndFix() throws Exception {
		// the check positions come down as the app gets them (seeded CP01 北门水库, CP02 东湖泵站)
		Thread dl = new QCSTDLCheckPosition(new QCHttpMsg(), app, new Handler(Looper.getMainLooper()));
		// Starting and joining the thread finishes the download before any test runs.
		dl.start();
		dl.join();
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		pos.setGTime(System.currentTimeMillis());
		pos.setLongitude(120181000);
		pos.setLatitude(30253000);
		pos.setStarNum(5);
	}

	/**
	 * A null workKind leaves that extra off the intent.
	 */
	static FrmWorkScout open(String msgId, String workKind) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FrmWorkScout.class);
		intent.putExtra("MSGID", msgId);
		if (workKind != null) {
			intent.putExtra("WORKKIND", workKind);
		}
		return Robolectric.buildActivity(FrmWorkScout.class, intent).setup().get();
	}

	/**
	 * Returns null when no dialog or no message is shown, so polling can compare it before a
	 * dialog exists.
	 */
	static String lastMessage() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence m = d == null ? null : shadowOf(d).getMessage();
		return m == null ? null : m.toString();
	}

	private void choose(FrmWorkScout a, int row) {
		ListView list = (ListView) a.findViewById(R.id.frmworkscout_listview);
		// No row view is passed, so the choice is made from the position alone.
		list.performItemClick(null, row, row);
		a.findViewById(R.id.frmworkscout_send).performClick();
	}

	private void assertSent(String msgId, String cpId, String cpName) {
		assertEquals(1, server.received(msgId).size());
		Element body = server.received(msgId).get(0);
		assertEquals(cpId, PosServer.text(body, "CPID"));
		assertEquals(cpName, PosServer.text(body, "CPNAME"));
		// The fix goes out as X and Y in the same integer units it was set in; STARNUM is sent as
		// is and GTIME as date and time to the second.
		assertEquals("120181000", PosServer.text(body, "X"));
		assertEquals("30253000", PosServer.text(body, "Y"));
		assertEquals("5", PosServer.text(body, "STARNUM"));
		assertTrue(PosServer.text(body, "GTIME").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void workStartAndEndFromFrmFunReachServer() throws Exception {
		FrmWorkScout start = open("WQWORKSCOUT", "WORKSTART");
		assertEquals("上班签到", ((TextView) start.findViewById(R.id.frmworkscout_title)).getText().toString());
		// The status bar shows the longitude in degrees, so 120181000 appears as text containing
		// 120.181.
		assertTrue(((TextView) start.findViewById(R.id.frmworkscout_statusbar)).getText().toString().contains("120.181"));
		choose(start, 0);
		waitFor(() -> "上班签到成功".equals(lastMessage()));
		assertSent("wqworkstart", "CP01", "北门水库");
		// Confirming the success dialog is what finishes the screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(start.isFinishing());

		FrmWorkScout end = open("WQWORKSCOUT", "WORKEND");
		choose(end, 1);
		waitFor(() -> "下班签退成功".equals(lastMessage()));
		assertSent("wqworkend", "CP02", "东湖泵站");
		// Nothing is sent under wqworkscout itself, so the work kind decides the message id.
		assertTrue(server.received("wqworkscout").isEmpty());
	}

	@Test
	public void kqManagerRowsSendTheSameIds() throws Exception {
		FyKqManager kq = Robolectric.buildActivity(FyKqManager.class).setup().get();
		ListView rows = (ListView) kq.findViewById(R.id.fykqmanagerlist);
		for (int i = 0; i < 2; i++) {
			// Row 0 of FyKqManager leads to sign-in and row 1 to sign-out, and each sends the same
			// ids as the FrmFun path.
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
			Intent intent = shadowOf(kq).getNextStartedActivity();
			choose(Robolectric.buildActivity(FrmWorkScout.class, intent).setup().get(), i);
			String done = i == 0 ? "上班签到成功" : "下班签退成功";
			waitFor(() -> done.equals(lastMessage()));
		}
		assertSent("wqworkstart", "CP01", "北门水库");
		assertSent("wqworkend", "CP02", "东湖泵站");
	}

	@Test
	public void sendWithNoPositionChosenSendsNothing() {
		FrmWorkScout a = open("WQWORKSCOUT", "WORKSTART");
		a.findViewById(R.id.frmworkscout_send).performClick();
		// With no row chosen, send shows a prompt and sends nothing.
		assertEquals("请先选择考勤点", lastMessage());
		assertTrue(server.received("wqworkstart").isEmpty());
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		server.failNext("wqworkend", "不在考勤范围内");
		FrmWorkScout a = open("WQWORKSCOUT", "WORKEND");
		choose(a, 0);
		waitFor(() -> "不在考勤范围内".equals(lastMessage()));
		// A refusal keeps the screen open for another try.
		assertFalse(a.isFinishing());
		// a refusal with an empty ERROR is shown too, not left under the progress dialog
		server.failNext("wqworkend", "");
		// The same screen sends again, and the refusal with an empty error must again leave it
		// open.
		clickAndWait(() -> choose(a, 0));
		assertFalse(a.isFinishing());
	}
}
