/*
 * Opens FrmEMailTxt with subject, time and content extras and checks how it treats the content.
 * Plain text is shown with the image hidden. A URL served by the server is loaded as a picture
 * that replaces the text. A URL nobody answers leaves the image hidden and shows an error naming
 * the URL.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FrmEMailTxtTest extends ServerTest {

	private FrmEMailTxt open(String content) {
		Intent intent = new Intent(app, FrmEMailTxt.class);
		intent.putExtra("subject", "月度通报");
		intent.putExtra("etime", "2026-03-05 18:30");
		intent.putExtra("content", content);
		return Robolectric.buildActivity(FrmEMailTxt.class, intent).setup().get();
	}

	private static String text(FrmEMailTxt a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTextMessage() {
		FrmEMailTxt a = open("本月考勤全部正常。");

		assertEquals("月度通报", text(a, R.id.frmemailtxt_subject));
		assertEquals("2026-03-05 18:30", text(a, R.id.frmemailtxt_etime));
		assertEquals("本月考勤全部正常。", text(a, R.id.frmemailtxt_content));
		assertEquals(View.GONE, a.findViewById(R.id.frmemailtxt_img).getVisibility());
	}

	@Test
	public void showsPictureServedByStandIn() throws Exception {
		// server.store returns a URL under which the server serves the given bytes, here the app's
		// icon file.
		String url = server.store(Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));

		FrmEMailTxt a = open(url);

		ImageView img = (ImageView) a.findViewById(R.id.frmemailtxt_img);
		waitFor(() -> img.getDrawable() != null);
		assertEquals(View.VISIBLE, img.getVisibility());
		// The width of 48 shows the bitmap was decoded from the served icon.
		assertEquals(48, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		assertEquals(View.GONE, a.findViewById(R.id.frmemailtxt_content).getVisibility());
	}

	@Test
	public void showsErrorForAddressThatAnswersNothing() throws Exception {
		// Binding port 0 takes a free port, and closing the socket at once leaves nothing
		// listening there, so the image request cannot connect.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String url = "http://127.0.0.1:" + port + "/upload/0";

		FrmEMailTxt a = open(url);

		waitFor(() -> text(a, R.id.frmemailtxt_content).equals("显示图片异常：" + url));
		assertEquals(View.GONE, a.findViewById(R.id.frmemailtxt_img).getVisibility());
	}
}
