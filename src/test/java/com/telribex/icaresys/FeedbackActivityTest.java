/*
 * Tests the feedback screen. send stores a user id, fills in the feedback and contact fields and
 * presses OK. The first test checks that the server kept all three values and that the screen
 * closed with a thank-you toast; the second checks that empty text, or no logged-in user, sends
 * nothing.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.telribex.icaresys.activities.FeedbackActivity;
import com.telribex.icaresys.activities.LoginActivity;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

	/**
	 * The user id is written before the activity is built, so an empty id reaches the screen as
	 * nobody logged in.
	 */
	private static Activity send(String userid, String feedback, String contact) {
		Stand.prefs().edit()
				.putString("userid", userid).commit();
		Activity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_fb)).setText(feedback);
		((EditText) a.findViewById(R.id.et_phone)).setText(contact);
		a.findViewById(R.id.btn_ok).performClick();
		return a;
	}

	@Test
	public void feedbackIsSentKeptAndThanked() throws Exception {
		ApiServer api = Stand.server();
		Activity a = send("1", "接单提醒再早一点", "13800138000");
		Stand.waitFor("sent", a::isFinishing);
		assertEquals("提交成功，谢谢您的支持", ShadowToast.getTextOfLatestToast());
		JSONObject kept = api.feedback().get(0);
		assertEquals("1", kept.getString("userid"));
		assertEquals("接单提醒再早一点", kept.getString("feedback"));
		assertEquals("13800138000", kept.getString("contact"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndNobodyLoggedInOpensLogin() throws Exception {
		ApiServer api = Stand.server();
		send("1", "", "");
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		// With a blank user id, the screen opens login instead of sending.
		Activity a = send("", "好用", "");
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Lets pending work finish first, so a request, had one started, would already appear in
		// the server's feedback list.
		Stand.settle();
		assertTrue(api.feedback().isEmpty());
	}
}
