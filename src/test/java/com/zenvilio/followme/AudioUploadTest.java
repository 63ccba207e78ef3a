/*
 * Robolectric tests of AudioUploadFrm against the local PosServer provided by ServerTest. record()
 * fakes a recording by writing bytes to the recorder's output file and registering that file with
 * ShadowMediaPlayer. The tests cover a bad reply, a server failure and a successful upload in
 * turn, then playback, the empty and oversize checks, releasing the recorder on back, and cancel.
 */
package com.zenvilio.followme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zenvilio.followme.data.FDocument;
import com.zenvilio.followme.photo.AudioUploadFrm;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import posserver.PosServer;

public class AudioUploadTest extends ServerTest {
	private ActivityController<AudioUploadFrm> c;
	private AudioUploadFrm a;

	@Before
	public void mountCard() {
		// Mounted before setup creates the activity, so recording has external storage available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		c = Robolectric.buildActivity(AudioUploadFrm.class).setup();
		a = c.get();
	}

	/** Record, the microphone filling the recorder's output file with these bytes, then stop. */
	private void record(byte[] sound) throws Exception {
		a.findViewById(R.id.audiostart).performClick();
		// The private recorder is read by reflection to check its audio source and output file.
		MediaRecorder recorder = ReflectionHelpers.getField(a, "mRecorder");
		assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
		String path = shadowOf(recorder).getOutputPath();
		// Stands in for the microphone: the bytes written here are what the upload should send.
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(sound);
		}
		// ShadowMediaPlayer needs media info for a path before a player can load it; 3000 is the
		// length in milliseconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		a.findViewById(R.id.audiostop).performClick();
	}

	private static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown yet. Otherwise it gives the message of the latest
		// dialog.
		return d == null ? null : String.valueOf(shadowOf(d).getMessage());
	}

	@Test
	public void recordingUploadsWithCurrentFixAndDescriptionAndShowsServerReply() throws Exception {
		// The current fix is stored as integers, and the headers below are expected to carry these
		// exact digits.
		FDocument.Instance().getCurrentPos().setLongitude(120181588);
		FDocument.Instance().getCurrentPos().setLatitude(30253021);
		byte[] sound = "#!AMR\n-recorded-sound-".getBytes("UTF-8");
		record(sound);
		((EditText) a.findViewById(R.id.audiodescribe)).setText("客户反馈：新包装更受欢迎");

		// A reply holding an ERROR element must produce the invalid-reply message.
		server.replyNext("wqdataupload", "<RESP><ERROR/></RESP>");
		a.findViewById(R.id.audiosend).performClick();
		waitFor(() -> "发送失败,应答无效".equals(dialog()));

		// A failed request shows "1", and together with the bad reply above it leaves no upload
		// recorded.
		server.failNext("wqdataupload", "busy");
		a.findViewById(R.id.audiosend).performClick();
		waitFor(() -> "1".equals(dialog()));
		assertEquals(0, server.uploads().size());

		// The third send succeeds, shows "0", and is the first upload the server records.
		a.findViewById(R.id.audiosend).performClick();
		waitFor(() -> "0".equals(dialog()));
		PosServer.Upload u = server.uploads().get(0);
		assertEquals("wqdataupload", u.header("msgid"));
		assertEquals("DP", u.header("subid"));
		assertEquals("Audio", u.header("msgbodytype"));
		assertEquals("120181588", u.header("lng"));
		assertEquals("30253021", u.header("lat"));
		// the description goes as a UTF-8 header; the JDK server reads header bytes as ISO-8859-1
		assertEquals("客户反馈：新包装更受欢迎", new String(u.header("scontent").getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		// The body must match the bytes written as the recording, byte for byte.
		assertArrayEquals(sound, u.body);
	}

	@Test
	public void recordingPlaysAndPauses() throws Exception {
		// 100 zero bytes are enough, because the shadow player only needs the registered media
		// info.
		record(new byte[100]);
		a.findViewById(R.id.audioopen).performClick();
		MediaPlayer player = ReflectionHelpers.getField(a, "mPlayer");
		// The first click starts playback and the second pauses the same player.
		assertTrue(player.isPlaying());
		a.findViewById(R.id.audioopen).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
	}

	@Test
	public void uploadRefusedWithoutRecordingOrOverOneMegabyte() throws Exception {
		a.findViewById(R.id.audiosend).performClick();
		// Sending with nothing recorded gives the empty-file message.
		assertEquals("音频文件为空！", dialog());

		// One byte over 1024 * 1024 = 1048576 bytes is enough to be refused.
		record(new byte[1024 * 1024 + 1]);
		a.findViewById(R.id.audiosend).performClick();
		assertEquals("您录制的音频内容超过1M无法发送!", dialog());
		assertEquals(0, server.uploads().size());
	}

	@Test
	public void backWhileRecordingReleasesTheRecorder() {
		a.findViewById(R.id.audiostart).performClick();
		MediaRecorder recorder = ReflectionHelpers.getField(a, "mRecorder");
		// Back while still recording must finish the activity.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		// Driving the lifecycle through to destroy is what has to release the recorder.
		c.pause().stop().destroy();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void cancelClosesTheScreen() {
		// Cancel finishes the screen without sending anything.
		a.findViewById(R.id.audiocancel).performClick();
		assertTrue(a.isFinishing());
	}
}
