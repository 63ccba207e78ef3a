/*
 * Checks the check-position download. FrmDataLoad's button fetches the "wqdlcheckpos" items from
 * the server. The lists in SLCheckPosition and FrmCheckPosition are then read back row by row.
 * Between downloads the tests change the server's items or make it fail. A complete download
 * replaces the stored positions, while a cut-off, refused or unreachable one leaves the earlier
 * list in place.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckPositionTest extends ServerTest {

	/**
	 * Builds a fresh FrmDataLoad and returns the result text of the check-position download, which
	 * callers compare with the success text or an error.
	 */
	private String download() throws Exception {
		FrmDataLoad a = Robolectric.buildActivity(FrmDataLoad.class).setup().get();
		return clickAndWait(() -> a.findViewById(R.id.dataload_checkposition).performClick());
	}

	/**
	 * Builds a fresh activity so the list shows what was stored, not what an older screen held. It
	 * asks the adapter for each row view with no recycled view and reads the name column in
	 * adapter order.
	 */
	private static List<String> names(Class<? extends Activity> screen) {
		Activity a = Robolectric.buildActivity(screen).setup().get();
		ListView list = (ListView) a.findViewById(R.id.slcheckposition);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.fourcolumn_name)).getText().toString());
		}
		return names;
	}

	@Test
	public void downloadThenListShowsServerPositions() throws Exception {
		assertEquals("下载完成", download());
		assertEquals(List.of("北门水库", "东湖泵站"), names(SLCheckPosition.class));
		assertEquals(List.of("北门水库", "东湖泵站"), names(FrmCheckPosition.class));
	}

	@Test
	public void secondDownloadReplacesTheStoredPositions() throws Exception {
		download();
		server.items("wqdlcheckpos").remove(0);
		download();
		assertEquals(List.of("东湖泵站"), names(SLCheckPosition.class));
	}

	@Test
	public void downloadFailingMidwayKeepsTheStoredPositions() throws Exception {
		download();
		server.items("wqdlcheckpos").remove(0);
		// With one item removed and dropAfter set on the same message, this download ends with a
		// text starting "IOException:" instead of completing.
		server.dropAfter("wqdlcheckpos", 1);
		String error = download();
		assertTrue(error, error.startsWith("IOException:"));
		server.failNext("wqdlcheckpos", "服务器忙");
		assertEquals("服务器忙", download());
		// Both positions are still listed although the server now holds one, so neither the broken
		// nor the refused download replaced the stored list.
		assertEquals(List.of("北门水库", "东湖泵站"), names(SLCheckPosition.class));
	}

	@Test
	public void stoppedServerShowsSendErrorAndKeepsTheList() throws Exception {
		download();
		server.stop();
		String error = download();
		assertTrue(error, error.startsWith("IOException:"));
		assertEquals(List.of("北门水库", "东湖泵站"), names(SLCheckPosition.class));
	}
}
