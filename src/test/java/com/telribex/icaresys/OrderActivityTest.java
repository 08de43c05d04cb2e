/*
 * Tests the order detail screen, which is opened from the list with an order id. It loads the
 * order, shows its fields, and its status button steps the order through accept, start and end,
 * each step a server request. The tests also cover a server refusal, a missing user, keys the
 * screen does not handle, and the retry panel after a network failure.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.OrderActivity;

import apiserver.ApiServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest {

	/**
	 * The user id goes into prefs before setup, because an empty one sends the screen to logout
	 * during setup.
	 */
	private static Activity open(String userid, String orderid) {
		Stand.prefs().edit()
				.putString("userid", userid).commit();
		Intent it = new Intent().putExtra("id", orderid).putExtra("from", "list");
		return Robolectric.buildActivity(OrderActivity.class, it).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads an order straight from the server's data, where index 0 is order 1001.
	 */
	private static JSONObject order(ApiServer api, int index) throws Exception {
		return api.data().getJSONArray("orders").getJSONObject(index);
	}

	@Test
	public void takesTheOrderFromConfirmThroughStartToEnd() throws Exception {
		ApiServer api = Stand.server();
		Activity a = open("1", "1001");
		// The order number stays empty until the load completes, so its length signals that the
		// fields are filled.
		Stand.waitFor("order", () -> text(a, R.id.tv_order).length() > 0);
		assertEquals("202612020001", text(a, R.id.tv_order));
		assertEquals("¥160x4", text(a, R.id.tv_price));
		assertEquals("¥10x3", text(a, R.id.tv_safe_price));
		// 670 is 160 times 4 plus 10 times 3, the price line and the safe-price line each
		// multiplied by its count.
		assertEquals("¥670", text(a, R.id.tv_total));
		assertEquals("12月01号08:00-12月04号18:30", text(a, R.id.tv_date));
		assertEquals("医院陪护-一对一", text(a, R.id.tv_caretype));
		assertEquals("湖南人\t45岁\t护龄6年", text(a, R.id.tv_careinfor));
		assertEquals("78岁", text(a, R.id.tv_becareage));

		Button action = (Button) a.findViewById(R.id.btn_status);
		// The button label follows the status: accept, then start service, then end service. Each
		// click waits for the next label before clicking again.
		assertEquals("确认受理", action.getText().toString());
		action.performClick();
		Stand.waitFor("started", () -> "开始服务".equals(action.getText().toString()));
		action.performClick();
		Stand.waitFor("in service", () -> "服务结束".equals(action.getText().toString()));
		action.performClick();
		Stand.waitFor("end", a::isFinishing);
		// Ending finishes the screen with result code 18, the code OrderListTest sends back to
		// trigger a reload, and the server's order is now at status 4.
		assertEquals(18, shadowOf(a).getResultCode());
		assertEquals("4", order(api, 0).getString("status"));
	}

	@Test
	public void aStepFromTheWrongStatusShowsTheServersMessage() throws Exception {
		ApiServer api = Stand.server();
		Activity a = open("1", "1001");
		Stand.waitFor("order", () -> text(a, R.id.tv_order).length() > 0);
		// Setting status 0 on the server after the load makes the screen's next step invalid, so
		// the server's refusal text is shown and the status stays unchanged.
		order(api, 0).put("status", "0");
		a.findViewById(R.id.btn_status).performClick();
		Stand.waitFor("message", () -> "订单当前状态不能进行此操作".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", order(api, 0).getString("status"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void noStoredUserLogsOut() throws Exception {
		// With no stored user, setup alone routes to MainActivity with to=17.
		Activity a = open("", "1001");
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(17, next.getIntExtra("to", 0));
	}

	@Test
	public void keysOtherThanBackAreLeftToTheSystem() {
		Activity a = open("", "1001");
		// Returning false for volume up passes the key on to the system.
		assertFalse(a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void aNetworkErrorShowsTheRetryPanelAndRetryLoads() throws Exception {
		// With the server stopped, the load fails and the retry panel shows the http_client_false
		// message.
		Stand.stop();
		Activity a = open("1", "1003");
		View panel = a.findViewById(R.id.rl_none);
		Stand.waitFor("retry panel", () -> panel.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_none).getVisibility());
		assertEquals(a.getString(R.string.http_client_false), text(a, R.id.tv_none));

		// Once the server is back, retry loads order 1003, which is already in service, so the
		// button offers to end it.
		Stand.server();
		a.findViewById(R.id.btn_none).performClick();
		Stand.waitFor("order", () -> panel.getVisibility() == View.GONE);
		assertEquals("服务结束", ((Button) a.findViewById(R.id.btn_status)).getText().toString());
		assertTrue(text(a, R.id.tv_carename).length() > 0);
	}
}
