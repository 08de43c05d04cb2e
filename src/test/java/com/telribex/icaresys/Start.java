package com.telribex.icaresys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android would (README: `mvn -q test -Dtest=Start`): the stand-in server up,
 * the launcher activity started and its main looper run, following each screen it opens until
 * none opens for a while; then prints the screen reached and its visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Stand.server();
		Activity screen = Stand.launch();
		// Stops after 30 rounds in a row with nothing started, about 3 s of looper time. A new
		// screen starts the count again.
		for (int quiet = 0; quiet < 30; quiet++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// Real time, so that network answers can arrive between rounds.
			Thread.sleep(20);
			if (shadowOf(screen).peekNextStartedActivity() != null) {
				screen = Stand.follow(screen);
				quiet = 0;
			}
		}
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View v) {
		// A hidden view is skipped with all its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			// Text takes precedence over the hint. An empty view without a hint prints nothing.
			if (t.getText().length() > 0) {
				System.out.println("  " + v.getClass().getSimpleName() + ": " + t.getText());
			} else if (t.getHint() != null) {
				System.out.println("  " + v.getClass().getSimpleName() + ": (" + t.getHint() + ")");
			}
		}
		// Children follow their parent, so the output keeps the tree order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
