/*
 * Drives the login screen: login builds it, types the phone and password and presses the login
 * button. A good login against the local ApiServer must store the user id, phone and password in
 * prefs, finish the screen and open MainActivity on the orders tab. A refused login shows the
 * server's message and stores nothing, and bad input is caught before any request.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.telribex.icaresys.activities.LoginActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.fragments.OrderFragment;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * Builds a new screen on every call, so the input cases do not share state.
	 */
	private static Activity login(String phone, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}

	@Test
	public void goodLoginStoresTheUserAndOpensTheOrdersTab() throws Exception {
		ApiServer api = Stand.server();
		Activity login = login("13800138000", "123456");
		// Waits until the next activity has been queued; whether login finished is checked
		// afterwards.
		Stand.waitFor("main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		SharedPreferences sp = Stand.prefs();
		assertEquals("1", sp.getString("userid", ""));
		assertEquals("13800138000", sp.getString("username", ""));
		assertEquals("123456", sp.getString("password", ""));
		assertEquals("https", api.schemeOf("login"));
		assertTrue(login.isFinishing());
		MainActivity main = (MainActivity) Stand.follow(login);
		// to=3 selects the orders tab, as the fragment check below confirms.
		assertEquals(3, main.getIntent().getIntExtra("to", 0));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof OrderFragment);
	}

	@Test
	public void refusedLoginShowsTheServersMessage() throws Exception {
		Stand.server();
		Activity login = login("13800138000", "wrong1");
		Stand.waitFor("message", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		// The latest dialog is the progress dialog carrying the login message; after the refusal
		// it must no longer be showing.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals("正在登录", ((TextView) progress.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		assertFalse(progress.isShowing());
		assertEquals("", Stand.prefs().getString("userid", ""));
	}

	@Test
	public void eachInputCheckShowsItsToastWithoutARequest() {
		// Each case is phone, password and expected toast: an empty phone, a number starting with
		// 2, then a valid number with no password.
		String[][] cases = { { "", "123456", "请输入手机号码" },
				{ "23800138000", "123456", "手机号码格式错误" }, { "13800138000", "", "请输入密码" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Because no dialog was created, none of the three cases got as far as a request.
		assertNull("a request was started", ShadowDialog.getLatestDialog());
	}
}
