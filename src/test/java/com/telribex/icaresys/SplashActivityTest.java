package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.telribex.icaresys.activities.LoginActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Test
	public void withoutSavedLoginOpensLoginAfterTwoSeconds() throws Exception {
		Activity splash = Stand.launch();
		assertTrue(splash instanceof SplashActivity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertNull(shadowOf(splash).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(splash.isFinishing());
		assertEquals(LoginActivity.class, Stand.follow(splash).getClass());
	}
}
