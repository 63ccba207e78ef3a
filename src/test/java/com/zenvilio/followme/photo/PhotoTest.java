/*
 * Robolectric tests that drive the photo screens against the in-process position server. Each test
 * hands a generated JPEG straight to the screen's picture callback, clicks upload, and waits for
 * the answer dialog that follows the progress box. It then checks the headers and decoded body of
 * the upload the server kept. The FDocument singleton keeps its state between tests, so the
 * @Before method resets the fix and the bitmap that every test reads.
 */
package com.zenvilio.followme.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenvilio.followme.R;
import com.zenvilio.followme.ServerTest;
import com.zenvilio.followme.data.DBHelper;
import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.data.TBCheckPosition;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import posserver.PosServer;

/**
 * Native graphics makes compress write a real JPEG and makes decoding report its true 64x48 size,
 * which assertPicture checks.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends ServerTest {

	/** A real JPEG, as the camera hands it to the picture callback. */
	private static byte[] jpeg() {
		// Width and height differ, so assertPicture would catch a picture that comes back rotated
		// or scaled.
		Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * ProgressDialog extends AlertDialog, so the sending box is skipped and only the dialog that
	 * replaces it counts as the answer.
	 */
	private static AlertDialog waitForAnswer() throws InterruptedException {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/** A sent JPEG decodes to the picture taken. */
	private static void assertPicture(PosServer.Upload u) {
		// decodeByteArray gives null for bytes that are not an image, so a body that is not a
		// picture fails here with an exception.
		Bitmap b = BitmapFactory.decodeByteArray(u.body, 0, u.body.length);
		assertEquals(64, b.getWidth());
		assertEquals(48, b.getHeight());
	}

	/** The answer stays on the screen until the user confirms it; then the screen closes. */
	private static void assertClosesOnConfirm(Activity screen) {
		// Checking that the screen is still open first shows that the confirm closes it, not the
		// send itself.
		assertFalse(screen.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog button delivers its click through a handler message, so the looper must run
		// before the screen can be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Before
	public void fixNearTheCheckPosition() {
		// The fix matches the extras the tests put in their intents. Its time is now and it has
		// five stars, and the check distance is 500.
		FDocument.Instance().getCurrentPos().setLongitude(120181900);
		FDocument.Instance().getCurrentPos().setLatitude(30253200);
		FDocument.Instance().getCurrentPos().setStarNum(5);
		FDocument.Instance().getCurrentPos().setGTime(new Date().getTime());
		FDocument.Instance().getUserSet().setCheckPosDistance(500);
		// This clears any bitmap an earlier test left in the singleton.
		FDocument.Instance().setBitmap(null);
	}

	@Test
	public void photoAtACheckPositionReachesTheServer() throws Exception {
		// a CDMA phone that has no cell location sends the GPS fix
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		// This is the only check position the test stores. Its ID and name come back as the
		// targetid and targetname headers.
		TBCheckPosition cp = new TBCheckPosition();
		cp.setID("CP01");
		cp.setCPName("北门水库");
		cp.setLongitude(120181588);
		cp.setLatitude(30253021);
		List<TBCheckPosition> cps = new ArrayList<TBCheckPosition>();
		cps.add(cp);
		DBHelper dbh = new DBHelper(app);
		dbh.CheckPositionAdd(cps);
		dbh.CleanUp();

		Intent intent = new Intent(app, TakePhotoFrm.class);
		intent.putExtra("gtime", FDocument.Instance().getCurrentPos().getGTime());
		intent.putExtra("longitude", 120181900);
		intent.putExtra("latitude", 30253200);
		intent.putExtra("starnum", 5);
		TakePhotoFrm take = Robolectric.buildActivity(TakePhotoFrm.class, intent).setup().get();
		// Calling the callback directly stands in for the shutter. Camera.open() gives
		// Robolectric's shadow camera.
		take.mPictureCallbackJpeg.onPictureTaken(jpeg(), Camera.open());
		take.findViewById(R.id.takephoto_upload).performClick();
		// The upload click only starts SLSendPhoto. This intent is reused below to build two send
		// screens.
		Intent next = shadowOf(take).getNextStartedActivity();
		assertEquals(SLSendPhoto.class.getName(), next.getComponent().getClassName());

		// replyNext returns its raw text before the server keeps the upload. A reply without
		// RESULT must be shown as an invalid answer.
		server.replyNext("wqdataupload", "<RESP><ERROR/></RESP>");
		// Water level and rain are left empty on this first screen.
		SLSendPhoto noResult = Robolectric.buildActivity(SLSendPhoto.class, next).setup().get();
		noResult.findViewById(R.id.slsendbutton).performClick();
		assertEquals("发送失败,应答无效", message(waitForAnswer()));

		// A fresh screen from the same intent gets the normal answer, RESULT 0. That value is what
		// the dialog shows.
		SLSendPhoto send = Robolectric.buildActivity(SLSendPhoto.class, next).setup().get();
		((EditText) send.findViewById(R.id.sledittext)).setText("3.2");
		((EditText) send.findViewById(R.id.slrainfall)).setText("10");
		send.findViewById(R.id.slsendbutton).performClick();
		assertEquals("0", message(waitForAnswer()));
		assertClosesOnConfirm(send);

		// Index 0 is this send, because the raw reply above stored nothing.
		PosServer.Upload u = server.uploads().get(0);
		assertEquals("wqdataupload", u.header("msgid"));
		assertEquals("sl2", u.header("subid"));
		assertEquals("CP01", u.header("targetid"));
		// the name goes as a UTF-8 header; the JDK server reads header bytes as ISO-8859-1
		assertEquals("北门水库", new String(u.header("targetname").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		// The two fields typed above join as "waterlevel=3.2|rain=10".
		assertEquals("waterlevel=3.2|rain=10", u.header("scontent"));
		assertEquals("120181900", u.header("lng"));
		assertEquals(FDocument.Instance().getTakepicTime(), u.header("taketime"));
		// The take time is 14 digits, as in yyyyMMddHHmmss.
		assertTrue(u.header("taketime").matches("\\d{14}"));
		assertPicture(u);
	}

	@Test
	public void sendPhotoWithoutCheckPositionsAsksForTheDownload() {
		// No check position is stored here, so the screen asks for the download while it is being
		// set up, without any waiting.
		SLSendPhoto send = Robolectric.buildActivity(SLSendPhoto.class, new Intent(app, SLSendPhoto.class)).setup().get();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请先下载考勤点水库！", message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(send.isFinishing());
	}

	@Test
	public void customerPhotoArrivesWithItsCustidAndARefusalIsShown() throws Exception {
		Intent intent = new Intent(app, TakeCustomerPhoto.class);
		intent.putExtra("longitude", 120181900);
		intent.putExtra("latitude", 30253200);
		intent.putExtra("custid", "C1");

		// failNext also covers raw uploads: the server answers RESULT 1 with this error and keeps
		// nothing, as asserted below.
		server.failNext("qccustphoto", "照片太大");
		TakeCustomerPhoto refused = Robolectric.buildActivity(TakeCustomerPhoto.class, intent).setup().get();
		refused.mPictureCallbackJpeg.onPictureTaken(jpeg(), Camera.open());
		refused.findViewById(R.id.takecustomerphoto_upload).performClick();
		AlertDialog d = waitForAnswer();
		assertEquals("1", message(d));
		// The refused upload is not stored.
		assertEquals(0, server.uploads().size());
		d.dismiss();

		// Here RESULT is present but empty, which also counts as an invalid answer.
		server.replyNext("qccustphoto", "<RESP><RESULT/><ERROR/></RESP>");
		TakeCustomerPhoto emptyResult = Robolectric.buildActivity(TakeCustomerPhoto.class, intent).setup().get();
		emptyResult.mPictureCallbackJpeg.onPictureTaken(jpeg(), Camera.open());
		emptyResult.findViewById(R.id.takecustomerphoto_upload).performClick();
		assertEquals("发送失败,应答无效", message(waitForAnswer()));

		TakeCustomerPhoto take = Robolectric.buildActivity(TakeCustomerPhoto.class, intent).setup().get();
		take.mPictureCallbackJpeg.onPictureTaken(jpeg(), Camera.open());
		take.findViewById(R.id.takecustomerphoto_upload).performClick();
		assertEquals("0", message(waitForAnswer()));
		assertClosesOnConfirm(take);
		// This is the third round's upload, because neither earlier round was kept.
		PosServer.Upload u = server.uploads().get(0);
		assertEquals("qccustphoto", u.header("msgid"));
		assertEquals("C1", u.header("custid"));
		assertEquals("30253200", u.header("lat"));
		assertPicture(u);
	}

	@Test
	public void cameraKeyAfterAPhotoLeavesTheNextShotFocusing() {
		// The photo parameter's auto-focus value is set to 0 before the screen starts.
		FDocument.Instance().getPhotoParam().setPhotoAutoFocus(0);
		TakeCustomerPhoto take = Robolectric.buildActivity(TakeCustomerPhoto.class,
				new Intent(app, TakeCustomerPhoto.class)).setup().get();
		take.mPictureCallbackJpeg.onPictureTaken(jpeg(), Camera.open());
		take.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CAMERA));
		take.findViewById(R.id.takecustomerphoto_reset).performClick();
		take.findViewById(R.id.takecustomerphoto_ok).performClick();
		// The camera is a private field, so reflection reads it to ask the shadow whether focusing
		// was requested.
		Camera camera = ReflectionHelpers.getField(take, "camera");
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
	}
}
