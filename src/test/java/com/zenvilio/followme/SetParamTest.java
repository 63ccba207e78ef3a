/*
 * Exercises the parameter screen: FrmSetParam is built only to read its three tab specs, and each
 * page activity is then started from the intent its tab carries. The page tests change values
 * through dialogs, focus changes and pause. Each value is checked in three places: the FDocument
 * user settings, the FOLLOWME_CONFIG preferences and the page's own text. Other tests download
 * parameters from the server into page 1, send the device identifiers from page 3, and check the
 * length rules that keep a short password or a wrong-length SIM number from being stored.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.PMUserSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

/** FrmSetParam and its three pages, as FrmFun's 参数 menu starts them. */
public class SetParamTest extends ServerTest {
	/**
	 * Kept so a test can pause the page that openTab started, which is when page 2 saves its
	 * remaining fields.
	 */
	private ActivityController<? extends Activity> controller;

	/** FrmSetParam as FrmFun starts it; its tab specs (Robolectric's TabHost keeps them, it hosts no page). */
	private TabHost.TabSpec[] tabs() {
		// A new FrmSetParam is built on each call, and only its tab specs are used.
		TabHost host = Robolectric.buildActivity(FrmSetParam.class, new Intent(app, FrmSetParam.class)).setup().get().getTabHost();
		return new TabHost.TabSpec[] { shadowOf(host).getSpecByTag("page1"), shadowOf(host).getSpecByTag("page2"),
				shadowOf(host).getSpecByTag("page3") };
	}

	/** Starts the page of the given tab through the intent FrmSetParam gives that tab. */
	private Activity openTab(int tab) throws Exception {
		// Using the tab's own intent tests the wiring FrmSetParam sets up, and the page class is
		// taken from that intent rather than named here.
		Intent intent = shadowOf(tabs()[tab]).getContentAsIntent();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	private SharedPreferences prefs() {
		// This is the same file and mode the app saves to, so reads here see what the pages wrote.
		return app.getSharedPreferences("FOLLOWME_CONFIG", Context.MODE_PRIVATE);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void opensWithTheThreePagesAsTabs() {
		TabHost.TabSpec[] tabs = tabs();
		String[] pages = { "SetParamPage1", "SetParamPage2", "SetParamPage3" };
		String[] labels = { "基本", "高级", "设备" };
		// Tab i must carry page i and label i, which also fixes the tab order.
		for (int i = 0; i < 3; i++) {
			assertEquals("com.zenvilio.followme." + pages[i], shadowOf(tabs[i]).getContentAsIntent().getComponent().getClassName());
			assertEquals(labels[i], shadowOf(tabs[i]).getIndicatorLabel());
		}
	}

	@Test
	public void page1SavesEachValueAsItIsSet() throws Exception {
		Activity page = openTab(0);
		// The number dialog's view is an EditText, and its OK button stores the number.
		page.findViewById(R.id.param_setspnumber).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText("106571234");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		page.findViewById(R.id.param_setstarttime2).performClick();
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// 13:05 is stored as minutes since midnight, 13 * 60 + 5 = 785, while the label shows the
		// minute unpadded as 13:5.
		t.updateTime(13, 5);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		PMUserSet set = FDocument.Instance().getUserSet();
		assertEquals("106571234", set.getSpNumber());
		assertEquals("106571234", prefs().getString("FOLLOWME_SPNUMBER", null));
		assertEquals("106571234", text(page, R.id.param_spnumber));
		assertEquals(13 * 60 + 5, set.getStartTime2());
		assertEquals(13 * 60 + 5, prefs().getInt("FOLLOWME_STARTTIME2", 0));
		assertEquals("开始时间：13:5", text(page, R.id.param_starttime2));
	}

	@Test
	public void page2SavesOnFocusLossAndOnPause() throws Exception {
		Activity page = openTab(1);
		EditText factory = (EditText) page.findViewById(R.id.param_factory);
		// Moving focus off the field saves it at once, before any pause.
		factory.requestFocus();
		factory.setText("华为");
		page.findViewById(R.id.param_scanspan).requestFocus();
		assertEquals("华为", prefs().getString("FOLLOWME_FACTORY", null));

		((EditText) page.findViewById(R.id.param_customerdistance)).setText("350");
		((CheckBox) page.findViewById(R.id.param_isallgpspos)).setChecked(false);
		// The distance and the GPS checkbox are saved by pause(). The unchecked box is stored as
		// 0, and the default of 1 in getInt shows the key was actually written.
		controller.pause();

		PMUserSet set = FDocument.Instance().getUserSet();
		assertEquals("华为", set.getFactory());
		assertEquals(350, set.getCustomerDistance());
		assertEquals(350, prefs().getInt("FME_CUSTOMERDISTANCE", 0));
		assertEquals(0, set.getIsAllGpsPos());
		assertEquals(0, prefs().getInt("FOLLOWME_ISALLGPSPOS", 1));
	}

	@Test
	public void adminPasswordIsStoredAndUpdateUrlStays() throws Exception {
		String updateUrl = FDocument.Instance().getUserSet().getUpdateSvrURL();
		String oldPassword = FDocument.Instance().getUserSet().getAdminPassword();
		Activity page = openTab(1);
		EditText password = (EditText) page.findViewById(R.id.param_adminpassword);
		password.requestFocus();
		// Five characters fail the six-character rule when focus leaves the field: a toast appears
		// and the stored password is unchanged.
		password.setText("12345");
		page.findViewById(R.id.param_customerdistance).requestFocus();
		assertEquals("密码须6个以上字符", ShadowToast.getTextOfLatestToast());
		assertEquals(oldPassword, FDocument.Instance().getUserSet().getAdminPassword());

		password.requestFocus();
		// Eight characters pass the rule and are stored once the page is paused.
		password.setText("zx2024ab");
		page.findViewById(R.id.param_customerdistance).requestFocus();
		controller.pause();

		PMUserSet set = FDocument.Instance().getUserSet();
		assertEquals("zx2024ab", set.getAdminPassword());
		assertEquals("zx2024ab", prefs().getString("FOLLOWME_ADMINPWD", null));
		// Saving the page must leave the update URL as it was, both in memory and in the
		// preferences.
		assertEquals(updateUrl, set.getUpdateSvrURL());
		assertEquals(updateUrl, prefs().getString("FOLLOWME_UPDATEURL", null));
	}

	@Test
	public void parameterDownloadFillsPage1FromTheServer() throws Exception {
		// set as a user types it; the server hands back its full address
		String bare = server.url().substring("http://".length(), server.url().length() - 1);
		FDocument.Instance().getUserSet().setPosSvrUrl(bare);
		Activity page = openTab(0);
		assertEquals(bare, text(page, R.id.param_possvrurl));
		page.findViewById(R.id.param_buttondownload).performClick();
		// The start-time label reading 8:0 (8 * 60 + 0 = 480 minutes) marks that the download has
		// reached the page.
		waitFor(() -> text(page, R.id.param_starttime1).equals("开始时间：8:0"));

		PMUserSet set = FDocument.Instance().getUserSet();
		// After the download the full server URL replaces the bare one in memory, in the
		// preferences and on screen.
		assertEquals(server.url(), set.getPosSvrUrl());
		assertEquals(server.url(), prefs().getString("FOLLOWME_SVRURL", null));
		assertEquals("106575000123", set.getSpNumber());
		assertEquals("106575000123", prefs().getString("FOLLOWME_SPNUMBER", null));
		// Times come back as minutes: 690 is 11:30 and 1050 is 17:30, as the end-time label shows.
		assertEquals(690, prefs().getInt("FOLLOWME_ENDTIME1", 0));
		assertEquals(900, set.getRetSpan2());
		assertEquals(1050, prefs().getInt("FOLLOWME_ENDTIME2", 0));
		assertEquals("结束时间：17:30", text(page, R.id.param_endtime2));
		assertEquals("回传间隔：300", text(page, R.id.param_retspan1));
		assertEquals(server.url(), text(page, R.id.param_possvrurl));
		assertEquals("106575000123", text(page, R.id.param_spnumber));
	}

	@Test
	public void page3ShowsIdsAndSendsDevInfo() throws Exception {
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony shadow supplies the IMSI and IMEI. ReadConfig runs after they are set so
		// that FDocument holds them before the page shows them.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");
		FDocument.Instance().ReadConfig(app);
		Activity page = openTab(2);
		assertEquals("460001234567890", text(page, R.id.param_imsi));
		assertEquals("860000000000001", text(page, R.id.param_imei));

		((EditText) page.findViewById(R.id.param_simno)).setText("13912345678");
		// Sending stores the SIM number in the preferences and posts it; the server keeps a device
		// item with the SIM, IMSI and IMEI as attributes.
		page.findViewById(R.id.param_senddevinfo).performClick();
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));

		assertEquals("13912345678", prefs().getString("FOLLOWME_SIMNO", null));
		Element kept = server.items("devinfo").get(0);
		assertEquals("13912345678", kept.getAttribute("simno"));
		assertEquals("460001234567890", kept.getAttribute("imsi"));
		assertEquals("860000000000001", kept.getAttribute("imei"));
	}

	@Test
	public void simNumberOfWrongLengthIsRefusedAndNothingSent() throws Exception {
		String simNo = FDocument.Instance().getUserSet().getSimNo();
		Activity page = openTab(2);
		((EditText) page.findViewById(R.id.param_simno)).setText("1391234567");
		// Ten digits fail the eleven-character rule: the toast appears, the number in memory is
		// unchanged, the preference key is never written and no request is made.
		page.findViewById(R.id.param_senddevinfo).performClick();

		assertEquals("卡号必须为11个字符", ShadowToast.getTextOfLatestToast());
		assertEquals(simNo, FDocument.Instance().getUserSet().getSimNo());
		assertFalse(prefs().contains("FOLLOWME_SIMNO"));
		assertTrue(server.received("devinfo").isEmpty());
	}
}
