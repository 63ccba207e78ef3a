/*
 * Checks the main screen FrmFun. Each grid position starts its screen with the extras it needs,
 * and the settings menu is guarded by an admin password. GPS listening starts with the screen and
 * is removed when it is destroyed. The update menu downloads a package and asks to install it. The
 * current fix in FDocument is set before the grid is used so the photo intent can be compared with
 * it.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.photo.TakePhotoFrm;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class FrmFunTest extends ServerTest {

	/**
	 * Clears dialogs shown during setup so later checks see only the ones the test triggers.
	 */
	private FrmFun fun() {
		FrmFun fun = Robolectric.buildActivity(FrmFun.class).setup().get();
		ShadowAlertDialog.reset();
		return fun;
	}

	/**
	 * Returns the intent started by the click, or null when nothing was started.
	 */
	private static Intent clickGrid(FrmFun fun, int position) {
		shadowOf((GridView) fun.findViewById(R.id.func_selector)).performItemClick(position);
		return shadowOf(fun).getNextStartedActivity();
	}

	@Test
	public void gridItemsStartTheirScreensWithTheirExtras() {
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		pos.setGTime(1700000000000L);
		pos.setLongitude(120181588);
		pos.setLatitude(30253021);
		pos.setStarNum(5);
		FrmFun fun = fun();
		// Positions 0 and 1 open the same work scout screen with message id WQWORKSCOUT and differ
		// only in the work kind; position 2 opens the photo screen carrying each part of the fix.
		Intent start = clickGrid(fun, 0);
		assertEquals(FrmWorkScout.class.getName(), start.getComponent().getClassName());
		assertEquals("WQWORKSCOUT", start.getStringExtra("MSGID"));
		assertEquals("WORKSTART", start.getStringExtra("WORKKIND"));
		assertEquals("WORKEND", clickGrid(fun, 1).getStringExtra("WORKKIND"));
		Intent photo = clickGrid(fun, 2);
		assertEquals(TakePhotoFrm.class.getName(), photo.getComponent().getClassName());
		assertEquals(1700000000000L, photo.getLongExtra("gtime", 0));
		assertEquals(120181588, photo.getIntExtra("longitude", 0));
		assertEquals(30253021, photo.getIntExtra("latitude", 0));
		assertEquals(5, photo.getIntExtra("starnum", 0));
		assertEquals(SLCheckPosition.class.getName(), clickGrid(fun, 3).getComponent().getClassName());
		assertEquals(FrmDataLoad.class.getName(), clickGrid(fun, 4).getComponent().getClassName());
	}

	/**
	 * Menu.FIRST + 1 opens the password dialog; idling the looper lets the check behind OK run
	 * before the test looks at its outcome.
	 */
	private static void password(FrmFun fun, String text) {
		shadowOf(fun).clickMenuItem(Menu.FIRST + 1);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.dialogadminpassword_password)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsMenuAsksForTheAdminPassword() {
		FDocument.Instance().getUserSet().setAdminPassword("Fm2013");
		FrmFun fun = fun();
		password(fun, "wrong");
		assertNull(shadowOf(fun).getNextStartedActivity());
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The typed text differs from the stored password only in letter case, yet FrmSetParam
		// starts, so the comparison ignores case.
		password(fun, "FM2013");
		assertEquals(FrmSetParam.class.getName(), shadowOf(fun).getNextStartedActivity().getComponent().getClassName());
		// today's date is no password
		password(fun, new SimpleDateFormat("yyyyMMdd").format(new Date()));
		assertNull(shadowOf(fun).getNextStartedActivity());
		assertEquals("密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void startsOnACdmaPhoneWithoutCellLocationAndStopsGpsWhenLeft() {
		// The phone type is set to CDMA before the screen is built; setup must still succeed and
		// register exactly one location listener.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		ActivityController<FrmFun> c = Robolectric.buildActivity(FrmFun.class).setup();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// Taking the screen through pause, stop and destroy must remove its location listener.
		c.pause().stop().destroy();
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void updateFetchesThePackageAndAsksToInstallIt() throws Exception {
		FrmFun fun = fun();
		shadowOf(fun).clickMenuItem(Menu.FIRST + 2);
		// The update shows a progress dialog; once it is no longer showing, the install intent has
		// been started.
		waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		Intent install = shadowOf(fun).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The intent points at a downloaded package file that is not empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);

		server.stop();
		// With the server stopped the update reports a text starting with the failure message.
		String msg = clickAndWait(() -> shadowOf(fun).clickMenuItem(Menu.FIRST + 2));
		assertTrue(msg, msg.startsWith("更新失败！"));
	}
}
