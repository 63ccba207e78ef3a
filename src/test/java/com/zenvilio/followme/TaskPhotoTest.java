/*
 * Covers task creation and task replies with photos. takePhoto plays the camera round trip: the
 * photo button starts QCCamera with request code 1, the test hands the camera a generated JPEG,
 * and the camera's result goes back to the screen, which lists the FHPhoto it carries. The tests
 * then send the task or reply and check the XML body the server got and the uploads, each tagged
 * with a tranflag and the task's ID. A photo file deleted from the followme folder on external
 * storage must stop the sending with an error.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvilio.followme.camera.QCCamera;
import com.zenvilio.followme.data.FHPhoto;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import posserver.PosServer;

public class TaskPhotoTest extends ServerTest {

	/** A real JPEG, as the camera hands it to the picture callback. */
	private static byte[] jpeg() {
		// The picture is 64 by 48 and red, so later checks can recognise it by its width of 64 or
		// its height of 48 after the round trip.
		Bitmap bm = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return bos.toByteArray();
	}

	/** The photo button starts QCCamera for a result; its picture callback gets a JPEG and the result goes back. */
	private static FHPhoto takePhoto(Activity screen) {
		screen.findViewById(R.id.fhtaskaddtakephoto).performClick();
		// The camera is built from the very intent the screen started, so it receives whatever
		// extras the screen set.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(QCCamera.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.requestCode);
		QCCamera camera = Robolectric.buildActivity(QCCamera.class, started.intent).setup().get();
		// onPictureTaken is called directly with the JPEG, as the camera callback would call it.
		camera.onPictureTaken(jpeg(), null);
		// receiveResult delivers the camera's result code and intent to the screen's
		// onActivityResult, together with the intent that started it.
		shadowOf(screen).receiveResult(started.intent, shadowOf(camera).getResultCode(),
				shadowOf(camera).getResultIntent());
		// The same FHPhoto is returned so tests can find its file or ID.
		return (FHPhoto) shadowOf(camera).getResultIntent().getSerializableExtra("photo");
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert has been shown, so waitFor conditions can compare it before
		// any dialog exists.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void taskWithTwoPhotosReachesServerWithBothTiedToItsId() throws Exception {
		FHTaskAdd a = Robolectric.buildActivity(FHTaskAdd.class).setup().get();
		// The title and content carry < and &, to check that they arrive in the body exactly as
		// typed.
		type(a, R.id.fhtasktitle, "水库巡检 <北区>");
		type(a, R.id.fhtaskcontent, "检查北门水库闸门 & 溢洪道");
		takePhoto(a);
		takePhoto(a);
		a.findViewById(R.id.fhsendtask).performClick();
		waitFor(() -> "上发成功！".equals(dialog()));

		Element task = server.received("WQTaskAdd").get(0);
		// The ID the task was sent with is the value each upload's tranid header must carry.
		String id = PosServer.text(task, "ID");
		assertEquals("水库巡检 <北区>", PosServer.text(task, "TITLE"));
		assertEquals("检查北门水库闸门 & 溢洪道", PosServer.text(task, "CONTENT"));
		assertEquals(2, server.uploads().size());
		for (PosServer.Upload u : server.uploads()) {
			assertEquals("wqtranphoto", u.header("msgid"));
			assertEquals("TASK", u.header("tranflag"));
			assertEquals(id, u.header("tranid"));
			// A width of 64 shows that each body is the JPEG that was taken.
			assertEquals(64, BitmapFactory.decodeByteArray(u.body, 0, u.body.length).getWidth());
		}
	}

	@Test
	public void sendingAgainMakesANewTaskWithAllItsPhotos() throws Exception {
		FHTaskAdd a = Robolectric.buildActivity(FHTaskAdd.class).setup().get();
		type(a, R.id.fhtaskcontent, "检查北门水库闸门");
		takePhoto(a);
		a.findViewById(R.id.fhsendtask).performClick();
		waitFor(() -> "上发成功！".equals(dialog()));
		// reset() clears the first success alert so the second wait sees only the new one.
		ShadowAlertDialog.reset();
		a.findViewById(R.id.fhsendtask).performClick();
		waitFor(() -> "上发成功！".equals(dialog()));

		// Two sends of a single photo give two uploads, and the second upload names the second
		// task's ID, so sending again makes a new task and uploads its photos again.
		String second = PosServer.text(server.received("WQTaskAdd").get(1), "ID");
		assertEquals(2, server.uploads().size());
		assertEquals(second, server.uploads().get(1).header("tranid"));
	}

	@Test
	public void photoWhoseFileIsGoneStopsTheUploadsWithAnError() throws Exception {
		FHTaskAdd a = Robolectric.buildActivity(FHTaskAdd.class).setup().get();
		type(a, R.id.fhtaskcontent, "检查北门水库闸门");
		takePhoto(a);
		FHPhoto gone = takePhoto(a);
		// The second photo's file is deleted. The first photo still uploads, then the missing file
		// stops the uploads with the error, leaving one upload.
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/followme/" + gone.getFileName()).delete());
		a.findViewById(R.id.fhsendtask).performClick();
		waitFor(() -> "照片文件不存在！".equals(dialog()));
		assertEquals(1, server.uploads().size());
	}

	@Test
	public void photosAreListedViewedAndRemoved() {
		FHTaskAdd a = Robolectric.buildActivity(FHTaskAdd.class).setup().get();
		takePhoto(a);
		FHPhoto second = takePhoto(a);
		ListView list = (ListView) a.findViewById(R.id.fhtaskaddphotolist);
		assertEquals(2, list.getAdapter().getCount());

		// populateItems lays out the rows so that performItemClick(0) selects the first photo,
		// which the view and delete buttons then act on.
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(0);
		a.findViewById(R.id.fhtasklooktakephoto).performClick();
		ImageView image = (ImageView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// The dialog shows the picture at its height of 48.
		assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

		// After row 0 is deleted, the remaining row names the second photo's ID.
		a.findViewById(R.id.fhtaskdeltakephoto).performClick();
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(second.getId(), ((TextView) row.findViewById(R.id.fhtaskphotoname)).getText().toString());
	}

	@Test
	public void replyWithPhotoReachesServerTiedToTheTask() throws Exception {
		Intent intent = new Intent(app, FrmTaskInfo.class);
		Bundle b = new Bundle();
		b.putString("id", "T100");
		b.putString("title", "闸门检修");
		b.putString("kind", "depart");
		b.putString("flag", "0");
		b.putString("maketime", "2024-05-06 08:30:00");
		b.putString("content", "更换北门闸门密封条");
		intent.putExtras(b);
		// The screen reads its task fields from the extras and shows the title and content.
		FrmTaskInfo a = Robolectric.buildActivity(FrmTaskInfo.class, intent).setup().get();
		assertEquals("闸门检修", ((TextView) a.findViewById(R.id.taskrespTitle)).getText().toString());
		assertEquals("更换北门闸门密封条", ((TextView) a.findViewById(R.id.taskrespContent)).getText().toString());

		type(a, R.id.respContent, "已更换 <密封条> & 螺栓");
		FHPhoto photo = takePhoto(a);
		File file = new File(Environment.getExternalStorageDirectory() + "/followme/" + photo.getFileName());
		// The picture bytes are kept before the file is deleted, so the file can be restored for
		// the retry.
		byte[] picture = java.nio.file.Files.readAllBytes(file.toPath());
		assertTrue(file.delete());
		a.findViewById(R.id.taskSendButton).performClick();
		waitFor(() -> "照片文件不存在！".equals(dialog()));
		// With the file missing, nothing is uploaded.
		assertEquals(0, server.uploads().size());

		java.nio.file.Files.write(file.toPath(), picture);
		a.findViewById(R.id.taskSendButton).performClick();
		waitFor(() -> "上发成功！".equals(dialog()));

		Element resp = server.received("WQTaskResp").get(0);
		assertEquals("T100", PosServer.text(resp, "ID"));
		assertEquals("已更换 <密封条> & 螺栓", PosServer.text(resp, "RESPCONTENT"));
		PosServer.Upload u = server.uploads().get(0);
		// Reply photos use tranflag TASKRESP, with the task ID from the extras as tranid.
		assertEquals("TASKRESP", u.header("tranflag"));
		assertEquals("T100", u.header("tranid"));
	}

	@Test
	public void cameraSavesThePictureAndReturnsIt() {
		// The activity is built with no intent. Its surface callbacks are fired by hand, after
		// which the take button finishes it with result code 1.
		QCCamera c = Robolectric.buildActivity(QCCamera.class).setup().get();
		SurfaceView view = (SurfaceView) c.findViewById(R.id.qccamera_view);
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		c.findViewById(R.id.qccamera_take).performClick();

		assertTrue(c.isFinishing());
		assertEquals(1, shadowOf(c).getResultCode());
		FHPhoto photo = (FHPhoto) shadowOf(c).getResultIntent().getSerializableExtra("photo");
		assertNotNull(photo.getId());
		// The file name starts with the photo's ID and the file is placed in the followme folder.
		assertTrue(photo.getFileName().startsWith(photo.getId()));
		assertTrue(new File(Environment.getExternalStorageDirectory() + "/followme/" + photo.getFileName()).exists());
	}

	@Test
	public void taskRefusedShowsItsErrorAndSendsNoPhoto() throws Exception {
		FHTaskAdd a = Robolectric.buildActivity(FHTaskAdd.class).setup().get();
		takePhoto(a);
		a.findViewById(R.id.fhsendtask).performClick();
		// Empty content is refused at once, before any thread runs, so no waiting is needed.
		assertEquals("任务内容不能为空！", dialog());

		type(a, R.id.fhtaskcontent, "检查闸门");
		// failNext makes the task request fail with that text, and since the task was refused, no
		// photo is uploaded.
		server.failNext("WQTaskAdd", "任务编号重复");
		a.findViewById(R.id.fhsendtask).performClick();
		waitFor(() -> "任务编号重复".equals(dialog()));
		assertEquals(0, server.uploads().size());
	}
}
