package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telribex.icaresys.activities.LoginActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.SplashActivity;

import apiserver.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withoutSavedLoginOpensLoginAfterTwoSeconds() throws Exception {
		Activity splash = Stand.launch();
		assertTrue(splash instanceof SplashActivity);
		// 1500 ms and then 600 ms more bracket the two-second delay: nothing may have started by
		// 1.5 s, and the splash must be finishing by 2.1 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(splash.isFinishing());
		assertEquals(LoginActivity.class, Stand.follow(splash).getClass());
	}

	@Test
	public void savedLoginLogsInAgainAndOpensTheOrdersTab() throws Exception {
		ApiServer api = Stand.server();
		save("13800138000", "123456");
		Activity splash = Stand.launch();
		Stand.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
		Activity main = Stand.follow(splash);
		assertEquals(MainActivity.class, main.getClass());
		assertEquals(3, main.getIntent().getIntExtra("to", 0));
		assertEquals("https", api.schemeOf("login"));
	}

	@Test
	public void refusedSavedLoginShowsTheServersMessageAndOpensLogin() throws Exception {
		Stand.server();
		save("13800138000", "old-password");
		Activity splash = Stand.launch();
		Stand.waitFor("message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class, Stand.follow(splash).getClass());
	}

	private static void save(String username, String password) {
		// commit() writes at once, so the splash finds this login as soon as it is launched.
		Stand.prefs().edit()
				.putString("username", username).putString("password", password).commit();
	}
}
