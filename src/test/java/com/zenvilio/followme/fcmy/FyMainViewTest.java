/*
 * Robolectric tests for the main menu screen. They cover its seven rows and the screens they
 * start, and the leave, meeting and cost lists downloaded on open. They also cover how device
 * location fixes reach the shared current position, the back key, and the trip-mode indicator.
 * Every test builds the screen through open(). State is passed through the FDocument singleton:
 * the current position and user settings are set before opening and read afterwards. Location
 * fixes are pushed through the shadow LocationManager and only take effect once main-looper tasks
 * run.
 */
package com.zenvilio.followme.fcmy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.FrmDataLoad;
import com.zenvilio.followme.R;
import com.zenvilio.followme.ServerTest;
import com.zenvilio.followme.communicate.QCHttpMsg;
import com.zenvilio.followme.communicate.WQDLCostKind;
import com.zenvilio.followme.communicate.WQDLMeetingType;
import com.zenvilio.followme.communicate.WQDLWorkState;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.FyMeetingType;
import com.zenvilio.followme.data.FyTravelCostKind;
import com.zenvilio.followme.data.FyWorkState;
import com.zenvilio.followme.data.QCGpsPos;
import com.zenvilio.followme.photo.TakePhotoFrm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

public class FyMainViewTest extends ServerTest {

	/**
	 * setup() drives create, start and resume, so the listeners and downloads the screen starts in
	 * those callbacks are already running when a test gets the activity.
	 */
	private FyMainView open() {
		return Robolectric.buildActivity(FyMainView.class, new Intent(app, FyMainView.class)).setup().get();
	}

	private ShadowLocationManager gps() {
		return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	/**
	 * The fix time is in milliseconds, and the elapsed realtime is the same instant in nanoseconds
	 * (time × 1,000,000). The speed of 10 comes back as 3600 in the current position, as the
	 * location-client test expects.
	 */
	private static Location fix(double longitude, double latitude, long time) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLongitude(longitude);
		l.setLatitude(latitude);
		l.setSpeed(10);
		l.setTime(time);
		l.setElapsedRealtimeNanos(time * 1000000L);
		return l;
	}

	/**
	 * Reads which drawable resource the view's background was inflated from, so row images can be
	 * compared by resource id.
	 */
	private static int resId(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void eachRowShowsItsPressedImageAndStartsItsScreen() {
		// Coordinates in the current position are degrees times 1,000,000: 120.19 is stored as
		// 120190000, as the fix test confirms with 120.181588 becoming 120181588.
		FDocument.Instance().getCurrentPos().setLongitude(120190000);
		FDocument.Instance().getCurrentPos().setLatitude(30260000);
		// a CDMA phone without a cell location keeps the fix
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		FyMainView a = open();
		// The three arrays are parallel and indexed by row position: the screen started, the
		// normal image and the pressed image.
		Class<?>[] screens = { FyTravelThings.class, FyVisitCustomer.class, FyKqManager.class,
				TakePhotoFrm.class, FyNotifyList.class, FyRoute.class, FrmDataLoad.class };
		int[] normal = { R.drawable.fytravelthings, R.drawable.fycustomervisit, R.drawable.fykmanager,
				R.drawable.fyphoto, R.drawable.fynotify, R.drawable.fyposition, R.drawable.fydatadownload };
		int[] pressed = { R.drawable.fytravelthings1, R.drawable.fycustomervisit1, R.drawable.fykmanager1,
				R.drawable.fyphoto1, R.drawable.fynotify1, R.drawable.fyposition1, R.drawable.fydatadownload1 };
		ListView list = (ListView) a.findViewById(R.id.fymainviewlist);
		assertEquals(7, list.getAdapter().getCount());
		for (int i = 0; i < 7; i++) {
			// Passing a null convertView inflates a fresh row, so the first check sees the normal
			// image for position i. The click then changes that same view.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(normal[i], resId(row));
			list.performItemClick(row, i, i);
			assertEquals(pressed[i], resId(row));
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// Only the photo and route screens get longitude and latitude extras. For the other
			// screens getIntExtra must fall back to -1.
			boolean located = screens[i] == TakePhotoFrm.class || screens[i] == FyRoute.class;
			assertEquals(located ? 120190000 : -1, next.getIntExtra("longitude", -1));
			assertEquals(located ? 30260000 : -1, next.getIntExtra("latitude", -1));
		}
	}

	@Test
	public void openingFillsLeaveMeetingAndCostListsFromServer() throws Exception {
		// Emptying the three lists first means the wait below can only succeed once the downloads
		// started on open have refilled them from the server.
		FDocument.Instance().setFyWorkStates(new ArrayList<FyWorkState>());
		FDocument.Instance().setFyMeetingTypes(new ArrayList<FyMeetingType>());
		FDocument.Instance().setFyTravelCostKinds(new ArrayList<FyTravelCostKind>());
		open();
		FDocument d = FDocument.Instance();
		// Polled because the downloads finish off the main thread; 2, 2 and 3 are the counts the
		// server supplies.
		waitFor(() -> d.getFyWorkStates().size() == 2 && d.getFyMeetingTypes().size() == 2
				&& d.getFyTravelCostKinds().size() == 3);
		assertEquals("病假", d.getFyWorkStates().get(1).getComment());
		assertEquals("客户洽谈", d.getFyMeetingTypes().get(1).getComment());
		assertEquals("餐费", d.getFyTravelCostKinds().get(2).getComment());
	}

	@Test
	public void listDownloadsRefusedWithAnEmptyErrorReportFailure() throws Exception {
		// The handler runs on the main looper and records each message's what code in arrival
		// order.
		List<Integer> whats = new ArrayList<Integer>();
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				whats.add(msg.what);
			}
		};
		// Each of the three download kinds gets a refusal with an empty error text on its next
		// request.
		server.failNext("wqdlworkstate", "");
		server.failNext("wqdlmeetingkind", "");
		server.failNext("wqdlcostkind", "");
		new WQDLWorkState(new QCHttpMsg(), app, h).start();
		new WQDLMeetingType(new QCHttpMsg(), app, h).start();
		new WQDLCostKind(new QCHttpMsg(), app, h).start();
		waitFor(() -> whats.size() == 3);
		// Each download reports what 1, even though the error text is empty.
		assertEquals(Arrays.asList(1, 1, 1), whats);
	}

	@Test
	public void deviceFixReachesCurrentPositionThroughLocationClient() {
		open();
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		// Zeroing the star count lets the loop below detect the first delivery that writes a fix.
		pos.setStarNum(0);
		// Truncated to whole seconds, for example 1700000123456 becomes 1700000123000, so it
		// compares exactly with the stored GPS time.
		long now = System.currentTimeMillis() / 1000 * 1000;
		gps().simulateLocation(fix(120.181588, 30.253021, now));
		// The client was started before the screen's own GPS listener, so its delivery runs first;
		// the stand-in hands it the fix as gcj02 (hundreds of metres off), which decode brings back.
		for (int i = 0; i < 20 && pos.getStarNum() == 0; i++) {
			// Tasks run one at a time, at most 20, and the loop stops as soon as a star count
			// appears. This keeps the screen's own GPS listener, which writes star 5, from
			// overwriting the client's result.
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Star 4 marks a fix written by the location client rather than the GPS listener.
		assertEquals(4, pos.getStarNum());
		// A tolerance of 20 on the ×1,000,000 scale allows 0.00002 degrees of rounding from the
		// coordinate conversion.
		assertEquals(120181588, pos.getLongitude(), 20);
		assertEquals(30253021, pos.getLatitude(), 20);
		assertEquals(3600, pos.getSpeed());
		assertEquals(now, pos.getGTime());
	}

	@Test
	public void backStopsGpsUpdatesAndCloses() {
		FyMainView a = open();
		long now = System.currentTimeMillis();
		gps().simulateLocation(fix(120.18, 30.25, now));
		// idle() runs every queued task, so both deliveries happen and the GPS listener's runs
		// last, leaving star 5.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, FDocument.Instance().getCurrentPos().getStarNum());

		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// the location client still runs until the screen is destroyed; the GPS listener (star 5) is gone
		gps().simulateLocation(fix(120.19, 30.26, now + 300000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, FDocument.Instance().getCurrentPos().getStarNum());
	}

	@Test
	public void tripModeShowsTravelStateAndOtherwiseNothing() {
		// Trip mode is read when the screen opens, so the screen is opened again after the flag
		// changes.
		FDocument.Instance().getUserSet().setIsBuildModel("1");
		Activity a = open();
		assertEquals("差旅状态", ((TextView) a.findViewById(R.id.fytextview)).getText().toString().trim());
		assertEquals(R.drawable.greenpoint, resId(a.findViewById(R.id.fyimageview)));

		FDocument.Instance().getUserSet().setIsBuildModel("0");
		a = open();
		assertEquals("", ((TextView) a.findViewById(R.id.fytextview)).getText().toString());
		// Outside trip mode the image view gets a plain colour background rather than a drawable
		// resource, so it is compared as a ColorDrawable.
		assertEquals(a.getResources().getColor(R.color.background3),
				((ColorDrawable) a.findViewById(R.id.fyimageview).getBackground()).getColor());
	}
}
