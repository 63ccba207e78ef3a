/*
 * Lets the app be looked at without a device: a single test method starts the server, builds the
 * chosen activity, gives its threads about two seconds to report, and then renders its view tree
 * both as indented text and as an image.
 */
package com.zenvilio.followme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import posserver.PosServer;

/**
 * The start command (see README): runs the app under Robolectric with the stand-in server on a
 * free loopback port, creates the launcher activity of the manifest or the one named by
 * -Dactivity=..., prints what its screen shows and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		PosServer server = PosServer.start();
		server.pointApp(RuntimeEnvironment.getApplication());
		System.out.println("stand-in server at " + server.url());
		// A name such as FrmFun or .FrmFun opens the same class, because a leading dot gets the
		// package prefix without an extra dot; .fcmy.FyKqManager reaches a sub-package the same
		// way.
		String name = System.getProperty("activity", "");
		Intent intent;
		if (name.isEmpty()) {
			intent = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		} else {
			intent = new Intent(RuntimeEnvironment.getApplication(),
					Class.forName((name.startsWith(".") ? "com.zenvilio.followme" : "com.zenvilio.followme.") + name));
		}
		// The class is read from the intent in both cases, so the launcher route and the named
		// route are built alike.
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		// Twenty rounds of a 100 ms sleep and a looper idle give background threads about two
		// seconds to post their results before the screen is read.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// Measure and layout at exactly 480 by 800 give the views their sizes before draw, and the
		// class's NATIVE graphics mode makes the canvas draw real pixels.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The file name carries the activity's simple name, so each screen gets its own picture.
		File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: " + png.getAbsolutePath());
		server.stop();
	}

	private static void print(View v, String indent) {
		// Hidden views are skipped together with their whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			// Editable fields are tagged edit, and other text views by their lower-case class
			// name, such as [button] for a Button.
			String kind = v instanceof EditText ? "edit" : v.getClass().getSimpleName().toLowerCase();
			System.out.println(indent + "[" + kind + "] " + ((TextView) v).getText());
		} else if (v instanceof ImageView) {
			System.out.println(indent + "[image]");
		}
		// Children print two spaces deeper, which gives an indented tree.
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
