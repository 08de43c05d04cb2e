package com.telribex.icaresys;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import apiserver.ApiServer;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the API stand-in, started once, and the app driven as Android would. */
public final class Stand {
	/**
	 * Kept across tests, because a second server on ports 80 and 443 could not bind.
	 */
	private static ApiServer server;

	/** The stand-in on ports 80 and 443, its data fresh for each test. */
	public static synchronized ApiServer server() throws Exception {
		if (server == null) {
			server = ApiServer.startHere();
		}
		// Runs on every call, so changes made by an earlier test to the data, codes or feedback
		// are dropped.
		server.reset();
		return server;
	}

	/** The app's preferences, where it keeps the login. */
	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("icaresys", Context.MODE_PRIVATE);
	}

	/** Takes the stand-in down, as when the network fails; the next server() starts it again. */
	public static synchronized void stop() {
		if (server != null) {
			server.stop();
			// Cleared so that the next server() builds and starts a new one instead of resetting a
			// stopped one.
			server = null;
		}
	}

	/** The launcher activity of the manifest, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent it = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Null when the manifest declares no launcher activity.
		assertNotNull("no launcher activity", it);
		return start(it);
	}

	/** Starts the activity that this one asked for last, as Android would. */
	public static Activity follow(Activity from) throws Exception {
		// This takes the intent off the queue, so a second follow() fails unless the activity
		// started another.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertNotNull(from.getClass().getSimpleName() + " started nothing", it);
		return start(it);
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Intent it) throws Exception {
		// Needs an explicit component. An implicit intent has no component, and this line throws.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(it.getComponent().getClassName());
		// setup() takes the activity through create, start and resume to visible.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Runs the main looper until the condition holds, as answers arrive from the network. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Uses the wall clock, not looper time, since answers come from real threads. The limit is
		// 10 s.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// Gives network threads time to post their results before the next idle.
			Thread.sleep(10);
		}
		fail("timed out waiting for " + what);
	}

	/** Gives an answer that may still come the time to arrive, to show that nothing came. */
	public static void settle() throws InterruptedException {
		// Fixed at 500 ms. An answer slower than that is not seen.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
