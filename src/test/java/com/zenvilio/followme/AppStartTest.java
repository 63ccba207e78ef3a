/*
 * Robolectric tests of app startup and local storage. One test writes preferences and fakes the
 * phone identifiers, then checks what FollowMeApp.onCreate puts into FDocument. Another saves
 * records through DBHelper and reads them back through FDocument. The last test checks that the
 * cancel button of FyInCompany closes that screen.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.widget.Button;

import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.PMUserSet;
import com.zenvilio.followme.data.TBCheckPosition;
import com.zenvilio.followme.data.TBCustomer;
import com.zenvilio.followme.fcmy.FyInCompany;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startReadsSavedSettingsAndPhoneIds() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FollowMeApp);
		// Written before onCreate runs, because startup reads its settings from this preferences
		// file.
		SharedPreferences.Editor e = app.getSharedPreferences("FOLLOWME_CONFIG", Context.MODE_PRIVATE).edit();
		e.putString("FOLLOWME_SVRURL", "http://127.0.0.1:9/");
		e.putInt("FOLLOWME_STARTTIME1", 480);
		e.putInt("FME_CHECKPOSDISTANCE", 250);
		e.commit();
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// The shadow TelephonyManager supplies the IMSI and IMEI that startup copies into the run
		// parameters.
		shadowOf(tm).setSubscriberId("460001234567890");
		shadowOf(tm).setDeviceId("860000000000001");

		((FollowMeApp) app).onCreate();

		PMUserSet set = FDocument.Instance().getUserSet();
		assertEquals("http://127.0.0.1:9/", set.getPosSvrUrl());
		assertEquals(480, set.getStartTime1());
		assertEquals(250, set.getCheckPosDistance());
		// No end time was stored, so 720 is the value startup yields when that setting is absent.
		assertEquals(720, set.getEndTime1());
		assertEquals("460001234567890", FDocument.Instance().getRunParam().getIMSI());
		assertEquals("860000000000001", FDocument.Instance().getRunParam().getIMEI());
		// Shows that startup completed its initialisation after reading the settings and
		// identifiers.
		assertTrue(FDocument.Instance().getRunParam().getIsInit());
	}

	@Test
	public void databaseStoresCustomersAndCheckPositions() {
		DBHelper dbh = new DBHelper(RuntimeEnvironment.getApplication());
		TBCustomer c = new TBCustomer();
		c.setId("C1");
		c.setName("华联超市");
		c.setLinkTel("0571-1234");
		// Whole integers, checked later for exactly the same values.
		c.setLongitude(120100000);
		c.setLatitude(30200000);
		c.setKindCode("K1");
		dbh.CustomerAdd(c);
		TBCheckPosition cp = new TBCheckPosition();
		cp.setID("CP1");
		cp.setCPName("北门");
		// Only the longitude and radius are set on the check position, and only those are
		// asserted.
		cp.setLongitude(120181588);
		cp.setDistance(500);
		List<TBCheckPosition> cps = new ArrayList<TBCheckPosition>();
		cps.add(cp);
		dbh.CheckPositionAdd(cps);
		// The helper is closed before FDocument reads, since FDocument opens the database by
		// itself.
		dbh.CleanUp();

		// Robolectric starts each test with a fresh application, so the customer added above is
		// the only row and the count is exactly 1.
		assertEquals(1, FDocument.Instance().ReadCustomerFromDB(RuntimeEnvironment.getApplication()));
		TBCustomer back = FDocument.Instance().getCustomerList().get(0);
		assertEquals("华联超市", back.getName());
		assertEquals("0571-1234", back.getLinkTel());
		assertEquals(30200000, back.getLatitude());
		assertEquals("K1", back.getKindCode());
		FDocument.Instance().ReadTBCheckPositionFromDB(RuntimeEnvironment.getApplication());
		TBCheckPosition cpBack = FDocument.Instance().getCheckPositionList().get(0);
		assertEquals("北门", cpBack.getCPName());
		assertEquals(120181588, cpBack.getLongitude());
		assertEquals(500, cpBack.getDistance());
	}

	@Test
	public void inCompanyClosesOnItsButton() {
		// setup runs the activity through create, start and resume before the button is clicked.
		FyInCompany a = Robolectric.buildActivity(FyInCompany.class).setup().get();
		((Button) a.findViewById(R.id.fycancelbutton)).performClick();
		assertTrue(a.isFinishing());
	}
}
