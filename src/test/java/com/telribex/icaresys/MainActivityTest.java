/*
 * Tests MainActivity, whose "to" extra decides what happens on start: 3 shows the orders tab, 4
 * the mine tab, and 17 logs out and opens login. The tests cover tab switching, the first-start
 * update check against the server's app version, leaving with two back presses, and logout.
 * started and main are shared with MineFragmentTest, which uses to=4 for its mine-tab screen.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.telribex.icaresys.activities.LoginActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.fragments.MineFragment;
import com.telribex.icaresys.fragments.OrderFragment;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Package-private so MineFragmentTest can reuse it; it returns the controller so callers can
	 * still drive the lifecycle.
	 */
	static ActivityController<MainActivity> started(int to) {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", to)).setup();
	}

	static MainActivity main(int to) {
		return started(to).get();
	}

	/**
	 * Reads which drawable resource the icon was created from, through its Robolectric shadow, so
	 * selected and unselected icons can be told apart.
	 */
	private static int icon(MainActivity m, int id) {
		return shadowOf(((ImageView) m.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int color(MainActivity m, int id) {
		return ((TextView) m.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwapFragmentsIconsAndColours() throws Exception {
		Stand.server();
		Stand.prefs().edit().putString("userid", "1").commit();
		MainActivity m = main(3);
		// The selected tab's label must be green and the other label word_bottom gray.
		int green = m.getResources().getColor(R.color.color_green);
		int gray = m.getResources().getColor(R.color.word_bottom);
		m.findViewById(R.id.ll_mine).performClick();
		// Idling the main looper lets the fragment transaction commit before the container is
		// inspected.
		shadowOf(m.getMainLooper()).idle();
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof MineFragment);
		assertEquals(R.drawable.icon_mine_on, icon(m, R.id.iv_mine));
		assertEquals(R.drawable.icon_order, icon(m, R.id.iv_order));
		assertEquals(green, color(m, R.id.tv_mine));
		assertEquals(gray, color(m, R.id.tv_order));
		m.findViewById(R.id.ll_order).performClick();
		shadowOf(m.getMainLooper()).idle();
		assertTrue(m.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OrderFragment);
		assertEquals(R.drawable.icon_order_on, icon(m, R.id.iv_order));
		assertEquals(green, color(m, R.id.tv_order));
		assertEquals(gray, color(m, R.id.tv_mine));
	}

	@Test
	public void firstStartOffersTheUpdateOnlyWhenTheVersionDiffers() throws Exception {
		ApiServer api = Stand.server();
		main(4);
		// While the server's version matches the app's, the first-start check shows no dialog.
		Stand.settle();
		assertNull("same version, yet a dialog", ShadowAlertDialog.getLatestAlertDialog());

		((MyApp) RuntimeEnvironment.getApplication()).setFirst(true);
		api.data().getJSONObject("app").put("app_version", "1.1");
		main(4);
		Stand.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否立刻更新？", shadowOf(d).getMessage().toString());
		assertEquals("https", api.schemeOf("app"));

		// After one check the flag is used up, so a third start in the same process must not ask
		// again, even though the versions still differ.
		ShadowAlertDialog.reset();
		main(4);
		Stand.settle();
		assertNull("asked again in the same process", ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backTwiceExits() {
		MainActivity m = main(4);
		// The first back press only shows the press-again toast; a second press right after
		// finishes the activity.
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(m.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(m.isFinishing());
	}

	@Test
	public void exitLogsOutAndOpensLogin() {
		Stand.prefs().edit().putString("userid", "1").putString("username", "13800138000").putString("password", "123456").commit();
		// Starting with to=17 clears userid and password but keeps the username, then opens
		// LoginActivity and finishes.
		MainActivity m = main(17);
		assertEquals("", Stand.prefs().getString("userid", "x"));
		assertEquals("", Stand.prefs().getString("password", "x"));
		assertEquals("13800138000", Stand.prefs().getString("username", ""));
		assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		assertTrue(m.isFinishing());
	}
}
