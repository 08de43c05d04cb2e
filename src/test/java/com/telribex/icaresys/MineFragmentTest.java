/*
 * Tests the mine tab of MainActivity. Each row must start the right screen with the right from
 * extra. Exit, and the password row when nobody is logged in, both go through the to=17 logout
 * route. The version row compares the server's app version and either reports that the app is up
 * to date or offers the download. The last test destroys the screen while that check is still
 * running and expects no dialog afterwards.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.telribex.icaresys.activities.ChangeActivity;
import com.telribex.icaresys.activities.FeedbackActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.TermsActivity;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

	/**
	 * setFirst(false) turns off MainActivity's first-start update check, so any dialog in these
	 * tests comes from the version row.
	 */
	private static ActivityController<MainActivity> mineTab(String userid) {
		Stand.prefs().edit()
				.putString("userid", userid).commit();
		((MyApp) RuntimeEnvironment.getApplication()).setFirst(false);
		return MainActivityTest.started(4);
	}

	private static MainActivity mine(String userid) {
		return mineTab(userid).get();
	}

	/**
	 * Clicks a row and returns the intent it started; getNextStartedActivity removes that intent
	 * from the queue, so each tap sees only its own.
	 */
	private static Intent tap(MainActivity m, int row) {
		m.findViewById(row).performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	/**
	 * A null from means the intent carries no from extra.
	 */
	private static void opens(Intent it, Class<?> screen, String from) {
		assertEquals(screen.getName(), it.getComponent().getClassName());
		assertEquals(from, it.getStringExtra("from"));
	}

	@Test
	public void eachRowOpensItsScreenAndExitLogsOut() {
		MainActivity m = mine("1");
		assertEquals(View.VISIBLE, m.findViewById(R.id.btn_exit).getVisibility());
		opens(tap(m, R.id.ll_becare), ChangeActivity.class, "set");
		opens(tap(m, R.id.ll_about), TermsActivity.class, "about");
		opens(tap(m, R.id.ll_fb), FeedbackActivity.class, null);
		opens(tap(m, R.id.ll_terms), TermsActivity.class, "userterms");
		Intent exit = tap(m, R.id.btn_exit);
		// Exit reopens MainActivity with to=17, the logout route.
		opens(exit, MainActivity.class, null);
		assertEquals(17, exit.getIntExtra("to", 0));
	}

	@Test
	public void nobodyLoggedInHasNoExitAndPasswordRowLogsOut() {
		MainActivity m = mine("");
		assertEquals(View.GONE, m.findViewById(R.id.btn_exit).getVisibility());
		// With nobody logged in, the password row logs out instead of opening the change screen.
		Intent it = tap(m, R.id.ll_becare);
		opens(it, MainActivity.class, null);
		assertEquals(17, it.getIntExtra("to", 0));
	}

	@Test
	public void versionRowSaysUpToDateOrOffersTheUpdate() throws Exception {
		ApiServer api = Stand.server();
		MainActivity m = mine("1");
		m.findViewById(R.id.ll_version).performClick();
		Stand.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("已是最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The up-to-date dialog is dismissed through its positive button before the second check.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		ShadowAlertDialog.reset();
		// Raising the server's version to 2.0 makes the same row offer the update.
		api.data().getJSONObject("app").put("app_version", "2.0");
		m.findViewById(R.id.ll_version).performClick();
		Stand.waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立刻更新？", shadowOf(update).getMessage().toString());
		assertEquals("https", api.schemeOf("app"));
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idles the main looper before reading the started intent, so whatever the positive button
		// queued has run.
		shadowOf(m.getMainLooper()).idle();
		// The positive button starts an ACTION_VIEW on the apk link taken from the server's data.
		Intent view = shadowOf(m).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://api.example/download/icaresys.apk", view.getDataString());
	}

	@Test
	public void closingTheScreenWhileTheVersionIsCheckedShowsNothingAfter() throws Exception {
		ApiServer api = Stand.server();
		ActivityController<MainActivity> c = mineTab("1");
		synchronized (api) { // the stand-in answers once the screen is gone
			c.get().findViewById(R.id.ll_version).performClick();
			c.pause().stop().destroy();
		}
		// Waits until the server has answered the app request, then settles, so a late reply to
		// the destroyed screen would already have produced its dialog.
		Stand.waitFor("answer", () -> api.schemeOf("app") != null);
		Stand.settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
