/*
 * Exercises the password-change screen under Robolectric against a local ApiServer. A stored login
 * fills the phone field, the code button asks the server for a code and starts a countdown, and OK
 * submits the code and the new password twice. The tests read the issued code back from the server
 * and check the saved password, the toasts, the screen that opens next, and that bad input never
 * starts a request.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.telribex.icaresys.activities.ChangeActivity;
import com.telribex.icaresys.activities.MainActivity;

import apiserver.ApiServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeActivityTest {

	/**
	 * Stores user 1 with phone 13800138000 before the activity is built, because the screen fills
	 * and locks its phone field from these prefs; from=set is the extra the mine tab's password
	 * row sends.
	 */
	private static Activity change() {
		Stand.prefs().edit()
				.putString("userid", "1").putString("username", "13800138000").commit();
		return Robolectric.buildActivity(ChangeActivity.class, new Intent().putExtra("from", "set")).setup().get();
	}

	/**
	 * Overwrites all three fields on every call, so one case's text never carries into the next.
	 */
	private static void fill(Activity a, String code, String password, String again) {
		((EditText) a.findViewById(R.id.et_code)).setText(code);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		((EditText) a.findViewById(R.id.et_again)).setText(again);
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void aCodeIsSentAndThePasswordChangedWithIt() throws Exception {
		ApiServer api = Stand.server();
		Activity a = change();
		EditText phone = (EditText) a.findViewById(R.id.et_username);
		assertEquals("13800138000", phone.getText().toString());
		assertFalse(phone.isEnabled());

		Button code = (Button) a.findViewById(R.id.btn_code);
		code.performClick();
		// The later fill uses the code the server issued, so the test cannot continue until the
		// server holds one for this number.
		Stand.waitFor("code", () -> api.codeFor("13800138000") != null);
		Stand.waitFor("countdown", () -> code.getText().toString().endsWith("秒"));
		assertFalse(code.isClickable());
		// With 61 seconds of looper time run, the countdown has ended, so the button shows its
		// retry label and is clickable again.
		shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("重新验证", code.getText().toString());
		assertTrue(code.isClickable());

		fill(a, api.codeFor("13800138000"), "newpass1", "newpass1");
		Stand.waitFor("changed", a::isFinishing);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// to=17 is the logout route that MainActivityTest and MineFragmentTest also check, so a
		// changed password signs the user out.
		assertEquals(17, next.getIntExtra("to", 0));
		assertEquals("newpass1", api.data().getJSONArray("users").getJSONObject(0).getString("password"));
		// Both the code request and the password request must use https.
		assertEquals("https", api.schemeOf("code"));
		assertEquals("https", api.schemeOf("getpwd"));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() throws Exception {
		ApiServer api = Stand.server();
		Activity a = change();
		a.findViewById(R.id.btn_code).performClick();
		Stand.waitFor("code", () -> api.codeFor("13800138000") != null);
		// Picks a code that is sure to differ from the issued one: if the server issued 000000 the
		// test sends 111111, otherwise it sends 000000.
		String wrong = api.codeFor("13800138000").equals("000000") ? "111111" : "000000";
		fill(a, wrong, "newpass1", "newpass1");
		Stand.waitFor("message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		// The server still holds 123456, the password LoginActivityTest logs in with.
		assertEquals("123456", api.data().getJSONArray("users").getJSONObject(0).getString("password"));
	}

	@Test
	public void eachInputCheckShowsItsToastWithoutARequest() {
		Activity a = change();
		// Each row is code, password, repeat and the expected toast. The rows follow the screen's
		// check order, so every field before the failing one is valid; 12345 has five characters,
		// below the six-character minimum.
		String[][] cases = { { "", "newpass1", "newpass1", "请输入验证码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "12345", "12345", "密码长度小于6" }, { "123456", "newpass1", "newpass2", "新密码不一致" } };
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		((EditText) a.findViewById(R.id.et_username)).setText("");
		// With the phone cleared, both OK and the code button complain about the missing number
		// first.
		fill(a, "123456", "newpass1", "newpass1");
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.btn_code).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_username)).setText("1380013800");
		// Ten digits are one short of a mobile number, so the code button shows the format error.
		a.findViewById(R.id.btn_code).performClick();
		assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
		// No progress dialog was ever created, which shows that none of the checks let a request
		// start.
		assertNull("a request was started", ShadowDialog.getLatestDialog());
	}
}
