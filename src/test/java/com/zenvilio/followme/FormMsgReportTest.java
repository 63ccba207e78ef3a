/*
 * Sends a free-text report from FormMsgReport and checks the devsms message the server receives.
 * It also checks the result dialogs for success, a server error and empty input, and that cancel
 * closes the screen.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.QCGpsPos;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

public class FormMsgReportTest extends ServerTest {

	private FormMsgReport send(String text) {
		FormMsgReport a = Robolectric.buildActivity(FormMsgReport.class).setup().get();
		((EditText) a.findViewById(R.id.reportmsgcontent)).setText(text);
		a.findViewById(R.id.msgreport_send).performClick();
		return a;
	}

	/**
	 * The result dialog appears some time after the click, so this polls until the latest dialog
	 * shows the expected message; the null check covers the time before any dialog exists.
	 */
	private static void waitForDialog(String text) throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	@Test
	public void reportReachesServerWithTextAndFix() throws Exception {
		QCGpsPos pos = FDocument.Instance().getCurrentPos();
		pos.setLongitude(120181588);
		pos.setLatitude(30253021);

		send("今日走访三家客户 & 华联<超市>");
		waitForDialog("上发成功");

		List<Element> got = server.received("devsms");
		assertEquals(1, got.size());
		// The content is prefixed with 0100 and a comma, and its ampersand and angle brackets come
		// back intact; the current fix travels as the lng and lat attributes of a POS element.
		assertEquals("0100,今日走访三家客户 & 华联<超市>", server.text(got.get(0), "MSGCONTENT"));
		Element fix = (Element) got.get(0).getElementsByTagName("POS").item(0);
		assertEquals("120181588", fix.getAttribute("lng"));
		assertEquals("30253021", fix.getAttribute("lat"));
	}

	@Test
	public void serverErrorIsShown() throws Exception {
		server.failNext("devsms", "汇报失败");
		send("今日走访三家客户");
		waitForDialog("汇报失败");
	}

	@Test
	public void emptyReportIsRefusedAndCancelCloses() throws Exception {
		FormMsgReport a = send("");
		waitForDialog("汇报内容不能为空！");
		// Empty text is refused locally, so nothing reaches the server.
		assertTrue(server.received("devsms").isEmpty());

		a.findViewById(R.id.msgreport_cancel).performClick();
		assertTrue(a.isFinishing());
	}
}
