/*
 * Drives the attendance menu under Robolectric against the local position server, opening the
 * leave, leave-cancel, leave-query and meeting screens through rows of its list. Setup downloads
 * the work-state and meeting-type lists before building the menu. The leave and meeting forms are
 * filled through their chooser and date dialogs and then submitted. The XML bodies the server
 * received are checked field by field, including text with '&' and '<' that must arrive exactly as
 * typed. Leave state is shared through the FDocument user settings and the FOLLOWME_CONFIG
 * preferences, so several tests set the leave flag before clicking the rows that depend on it.
 */
package com.zenvilio.followme;

import static com.zenvilio.followme.FrmWorkScoutTest.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQDLMeetingType;
import com.zenvilio.followme.communicate.WQDLWorkState;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.fcmy.FyAskForLeave;
import com.zenvilio.followme.fcmy.FyKqManager;
import com.zenvilio.followme.fcmy.FyLocalQueryAFLInfo;
import com.zenvilio.followme.fcmy.FyMeeting;
import com.zenvilio.followme.fcmy.FyQueryAFLInfo;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class FyKqManagerTest extends ServerTest {
	/**
	 * The menu activity built in setup; row() clicks its list and reads what it started.
	 */
	private FyKqManager kq;

	@Before
	public void downloadListsAndOpenMenu() throws Exception {
		// FDocument.Instance() holds shared state, and with the flag at "1" the leave row refuses
		// to open, as leaveRulesRefuseBeforeSending checks, so every test starts from "0".
		FDocument.Instance().getUserSet().setIsAskForLeave("0");
		Handler h = new Handler(Looper.getMainLooper());
		// Both download threads report back through a handler on the main looper and run in
		// parallel; join() waits for both threads to end before the menu is built.
		Thread states = new WQDLWorkState(new QCHttpMsg(), app, h);
		Thread kinds = new WQDLMeetingType(new QCHttpMsg(), app, h);
		states.start();
		kinds.start();
		states.join();
		kinds.join();
		// setup() runs create, start, resume and visible, so the list is laid out before row()
		// clicks it.
		kq = Robolectric.buildActivity(FyKqManager.class).setup().get();
	}

	/** Clicks a row of the attendance menu and returns the intent it started, or null. */
	private Intent row(int position) {
		ListView list = (ListView) kq.findViewById(R.id.fykqmanagerlist);
		// getView builds a fresh row for the position, and performItemClick with it fires the
		// menu's item listener as a tap would. When the listener only shows a message,
		// getNextStartedActivity returns null, which the refusal tests assert.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(kq).getNextStartedActivity();
	}

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// Checking the target class first makes a row wired to the wrong screen fail here rather
		// than later in a cast.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets whatever the button click posted to the main thread run
		// before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a field that the layout wires to a chooser and picks item "which" of its list. */
	private static void choose(Activity a, int field, int which) {
		a.findViewById(field).performClick();
		// The click goes through the dialog's item listener, so the field gets whatever the screen
		// takes from its list; what an index means depends on the list downloaded in setup.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	/** Taps a date field and sets the picker "days" from today. */
	private static void pickDate(Activity a, int field, int days) {
		a.findViewById(field).performClick();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls the month and year over, so days = 1 on the 31st of a month gives the
		// 1st of the next month.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(
				c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Pressing the positive button confirms the picker, so the screen's date listener writes
		// the field.
		ok();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void leaveIsSentSavedAndQueried() throws Exception {
		FyAskForLeave leave = open(FyAskForLeave.class, row(2));
		// Row 2 opens the leave form. Reason choice 1 must reach the server as WS02 with its
		// comment text, as checked below.
		choose(leave, R.id.fyrestedittext, 1);
		// An end date of tomorrow keeps the end after the start, while the start fields keep what
		// the form filled in itself.
		pickDate(leave, R.id.fyenddateedittext, 1);
		((EditText) leave.findViewById(R.id.fyremark)).setText("回家 & <探亲>");
		// Date and time are joined by one space, because that is the form STARTTIME and ENDTIME
		// must carry in the body.
		String start = text(leave, R.id.fystartdateedittext) + " " + text(leave, R.id.fystarttimeedittext);
		String end = text(leave, R.id.fyenddateedittext) + " " + text(leave, R.id.fyendtimeedittext);
		leave.findViewById(R.id.fyokbutton).performClick();
		// Sending runs on a thread; waitFor pumps the main looper until the reply's message is
		// shown.
		waitFor(() -> "上发成功".equals(lastMessage()));

		Element body = server.received("wqworkno").get(0);
		assertEquals("WS02", PosServer.text(body, "WORKSTATEID"));
		assertEquals("病假", PosServer.text(body, "STATECOMMENT"));
		assertEquals("回家 & <探亲>", PosServer.text(body, "REMARK"));
		assertEquals(start, PosServer.text(body, "STARTTIME"));
		assertEquals(end, PosServer.text(body, "ENDTIME"));
		// The flag must read "1" both in memory and after ReadUserSet reloads it from storage,
		// which shows the save reached the preferences along with the reason and end time.
		assertEquals("1", FDocument.Instance().getUserSet().getIsAskForLeave());
		FDocument.Instance().getUserSet().ReadUserSet(app);
		assertEquals("1", FDocument.Instance().getUserSet().getIsAskForLeave());
		assertEquals("病假", FDocument.Instance().getUserSet().getAFLThing());
		assertEquals(end, FDocument.Instance().getUserSet().getAFLEndTime());

		// Row 4 opens the server query, which must show what was just sent. Its local-search
		// button then opens the screen built from the saved copy, checked against the same values.
		FyQueryAFLInfo query = open(FyQueryAFLInfo.class, row(4));
		waitFor(() -> text(query, R.id.fyresttextview).equals("病假"));
		assertEquals(start, text(query, R.id.fystarttimetextview));
		assertEquals("回家 & <探亲>", text(query, R.id.fyremarktextview));
		query.findViewById(R.id.fylocalsearch).performClick();
		FyLocalQueryAFLInfo local = open(FyLocalQueryAFLInfo.class, shadowOf(query).getNextStartedActivity());
		assertEquals("病假", text(local, R.id.fyresttextview));
		assertEquals(end, text(local, R.id.fyendtimetextview));
		assertEquals("回家 & <探亲>", text(local, R.id.fyremarktextview));
	}

	@Test
	public void queryReplyLackingItsFieldsIsShownAsAnError() throws Exception {
		// The work-state reply gets an item holding only REMARK, so the query screen finds its
		// other fields missing and must report a parse error.
		server.items("wqqueryworkstate").add(server.element("REMARK"));
		open(FyQueryAFLInfo.class, row(4));
		waitFor(() -> lastMessage().startsWith("解析消息异常"));
	}

	@Test
	public void leaveAnsweredAfterTheScreenIsLeftIsSavedWithoutAnAlert() throws Exception {
		// Building through a controller lets the test pause, stop and destroy the form while its
		// request is still out.
		Intent intent = row(2);
		ActivityController<FyAskForLeave> c = Robolectric.buildActivity(FyAskForLeave.class, intent).setup();
		FyAskForLeave leave = c.get();
		choose(leave, R.id.fyrestedittext, 1);
		pickDate(leave, R.id.fyenddateedittext, 1);
		leave.findViewById(R.id.fyokbutton).performClick();
		AlertDialog sending = ShadowAlertDialog.getLatestAlertDialog();
		// Cancelling the sending dialog and pressing back makes the form finish before the reply
		// arrives.
		sending.cancel();
		leave.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		leave.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(leave.isFinishing());
		c.pause().stop().destroy();
		// The late reply must still save the flag. assertSame shows that no new alert appeared
		// after the sending dialog, as one would if the reply were shown on the destroyed screen.
		waitFor(() -> "1".equals(FDocument.Instance().getUserSet().getIsAskForLeave()));
		assertSame(sending, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void queryScreenTurnedDuringTheQueryClosesItsDialog() throws Exception {
		synchronized (server) { // the server answers only once the screen has been recreated
			ActivityController<FyQueryAFLInfo> c = Robolectric.buildActivity(FyQueryAFLInfo.class, row(4)).setup();
			AlertDialog querying = ShadowAlertDialog.getLatestAlertDialog();
			// recreate() destroys the first instance, which must dismiss its dialog, and the new
			// instance sends its own query; this is why two requests are expected once the block
			// is left.
			c.recreate();
			assertFalse(querying.isShowing());
		}
		waitFor(() -> server.received("wqqueryworkstate").size() == 2 && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void cancelLeaveClearsFlag() throws Exception {
		// With the flag at "1", row 3 asks for confirmation instead of starting a screen, so no
		// intent is returned.
		FDocument.Instance().getUserSet().setIsAskForLeave("1");
		assertNull(row(3));
		assertEquals("确定销假?", lastMessage());
		// Confirming sends the cancel request. On success the flag becomes "0" both in memory and
		// under FOLLOWME_ISASKFORLEAVE.
		ok();
		waitFor(() -> "销假成功".equals(lastMessage()));
		assertEquals(1, server.received("wqaflcancel").size());
		assertEquals("0", FDocument.Instance().getUserSet().getIsAskForLeave());
		assertEquals("0", app.getSharedPreferences("FOLLOWME_CONFIG", Context.MODE_PRIVATE)
				.getString("FOLLOWME_ISASKFORLEAVE", null));

		// A second click is refused on the device: the count of cancel requests stays at one.
		assertNull(row(3));
		assertEquals("您还未请假，无法销假!", lastMessage());
		assertEquals(1, server.received("wqaflcancel").size());
	}

	@Test
	public void leaveRulesRefuseBeforeSending() throws Exception {
		// Three refusals, none of them reaching the server: a leave already taken, no reason
		// chosen, and an end before the start.
		FDocument.Instance().getUserSet().setIsAskForLeave("1");
		assertNull(row(2));
		assertEquals("无法再次请假,请先销假", lastMessage());

		FDocument.Instance().getUserSet().setIsAskForLeave("0");
		FyAskForLeave leave = open(FyAskForLeave.class, row(2));
		pickDate(leave, R.id.fyenddateedittext, 1);
		leave.findViewById(R.id.fyokbutton).performClick();
		assertEquals("请先选择事由", lastMessage());

		choose(leave, R.id.fyrestedittext, 0);
		// Choice 0 supplies a reason and an end date of yesterday puts the end before the start,
		// so only the time check is left to refuse.
		pickDate(leave, R.id.fyenddateedittext, -1);
		leave.findViewById(R.id.fyokbutton).performClick();
		assertEquals("结束时间必须大于开始时间！", lastMessage());
		assertTrue(server.received("wqworkno").isEmpty());
	}

	@Test
	public void meetingReachesServerWithItsType() throws Exception {
		// Row 5 opens the meeting form. Type choice 1 must arrive as the MK02 code together with
		// the comment the server's type list gives it.
		FyMeeting meeting = open(FyMeeting.class, row(5));
		choose(meeting, R.id.fymeetingtypeedittext, 1);
		pickDate(meeting, R.id.fymeetingenddateedittext, 1);
		((EditText) meeting.findViewById(R.id.fymeetingplaceedittext)).setText("三楼会议室");
		((EditText) meeting.findViewById(R.id.fymeetingcontentedittext)).setText("季度回顾 & <计划>");
		meeting.findViewById(R.id.fymeetingokbutton).performClick();
		waitFor(() -> "上发成功".equals(lastMessage()));

		Element body = server.received("wqmeeting").get(0);
		assertEquals("MK02", PosServer.text(body, "MKIND"));
		assertEquals("客户洽谈", PosServer.text(body, "MCOMMENT"));
		assertEquals("三楼会议室", PosServer.text(body, "ADDRESS"));
		assertEquals("季度回顾 & <计划>", PosServer.text(body, "MCONTENT"));
	}
}
