package com.zenvilio.followme;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import posserver.PosServer;

/**
 * Base of the tests that talk to the position server stand-in: a fresh server for each test, with
 * the app's URL settings pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	protected Application app;
	protected PosServer server;

	@Before
	public void startServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fresh server per test, so received messages and queued failures never carry over.
		server = PosServer.start();
		server.pointApp(app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Clicks a view (or a menu item) of the screen and waits for the alert that follows its thread. */
	protected static String clickAndWait(Runnable click) throws InterruptedException {
		// Clearing the dialog record makes the alert found belong to this click, which must show
		// its progress dialog before returning.
		ShadowAlertDialog.reset();
		click.run();
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, as the app's threads report back. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 rounds of 50 ms, about 10 seconds, before the test fails.
		for (int i = 0; i < 200; i++) {
			// Idling first lets results already posted by the app's threads run before the check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
