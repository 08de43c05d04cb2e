/*
 * Tests the orders tab against the local ApiServer: the first page, opening a row for a result,
 * reloading after the detail screen returns 18, paging by pulling up, and the empty panel. Pages
 * hold 10 orders and user 1 has 12, so a first pull-up adds 2, and that short page ends paging
 * silently; with exactly 10 orders, the pull-up instead finds nothing and shows the no-more toast.
 * The helpers reach the inner ListView of the PullToRefreshListView and unwrap its
 * HeaderViewListAdapter. The last test feeds hand-written JSON straight into OrderListAdapter to
 * check how rows are formatted.
 */
package com.telribex.icaresys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentavia.tools.JSONResolve;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.OrderActivity;
import com.telribex.icaresys.adapters.OrderListAdapter;
import com.telribex.icaresys.data.JSONDATA;

import apiserver.ApiServer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

	/** The orders tab of a logged-in user, once its first page has come. */
	static MainActivity ordersOf(String userid) throws Exception {
		// The username is stored as well as the id because the tab's requests are made for a
		// logged-in user.
		Stand.prefs().edit()
				.putString("userid", userid).putString("username", "13800138000").commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("to", 3)).setup().get();
		// Either rows or the empty panel ends the wait, so a user with no orders does not stall
		// it.
		Stand.waitFor("first page", () -> rows(main) > 0 || main.findViewById(R.id.rl_none).getVisibility() == View.VISIBLE);
		return main;
	}

	static ListView list(Activity main) {
		return ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/**
	 * Counts only the wrapped adapter's items, leaving out header and footer views; before any
	 * adapter is set, the count is 0.
	 */
	static int rows(Activity main) {
		ListAdapter a = list(main).getAdapter();
		return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	/**
	 * Builds a fresh view from the wrapped adapter, so position 0 is the first order and not a
	 * header.
	 */
	static View row(Activity main, int position) {
		ListAdapter a = ((HeaderViewListAdapter) list(main).getAdapter()).getWrappedAdapter();
		return a.getView(position, null, list(main));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Calls the pull-up callback directly, reading it by reflection from PullToRefreshBase's
	 * private mOnRefreshListener2 field instead of simulating a drag.
	 */
	@SuppressWarnings("unchecked")
	private static void pullUp(Activity main) throws Exception {
		PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(ptr)).onPullUpToRefresh(ptr);
	}

	@Test
	public void ordersTabListsThePageOpensARowAndReloadsAfterAChange() throws Exception {
		ApiServer api = Stand.server();
		MainActivity main = ordersOf("1");
		// One full page of 10 rows out of user 1's 12 orders.
		assertEquals(10, rows(main));
		View first = row(main, 0);
		assertEquals("王芳-医院陪护", text(first, R.id.tv_name));
		assertEquals("待受理", text(first, R.id.tv_status));

		ListView list = list(main);
		// ListView position 1 maps to the first order, whose id 1001 the detail intent must carry.
		list.performItemClick(null, 1, 0);
		Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(OrderActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("1001", open.getStringExtra("id"));

		api.data().getJSONArray("orders").getJSONObject(0).put("status", "2");
		// The server status is changed first, then result 18 is fed back, so the reload shows up
		// as the first row's new status.
		shadowOf(main).receiveResult(open, 18, open);
		Stand.waitFor("reload", () -> "已受理".equals(text(row(main, 0), R.id.tv_status)));
	}

	@Test
	public void aUserWithNoOrdersSeesTheEmptyPanel() throws Exception {
		Stand.server();
		MainActivity main = ordersOf("2");
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_none).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pull_refresh_list).getVisibility());
	}

	@Test
	public void pullingUpAfterAFullPageLoadsTheNextAndAShortPageStops() throws Exception {
		Stand.server();
		MainActivity main = ordersOf("1");
		pullUp(main);
		// 10 plus the remaining 2 gives 12, and row 11 is the last order.
		Stand.waitFor("page 2", () -> rows(main) == 12);
		assertEquals("孙玉-医院陪护", text(row(main, 11), R.id.tv_name));
		// That page held 2 orders, fewer than 10, so a further pull-up adds no rows and shows no
		// toast.
		pullUp(main);
		Stand.settle();
		assertEquals(12, rows(main));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFullLastPageEndsWithNoMore() throws Exception {
		// Removing index 11 before index 10 keeps index 10 pointing at the same order; 10 orders
		// remain, exactly one full page.
		JSONArray orders = Stand.server().data().getJSONArray("orders");
		orders.remove(11);
		orders.remove(10);
		MainActivity main = ordersOf("1");
		pullUp(main);
		// The pull-up after a full last page gets nothing back, so the no-more toast appears and
		// the count stays at 10.
		Stand.waitFor("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, rows(main));
	}

	@Test
	public void leavingTheTabWhileAPageLoadsShowsNothingAndLoadingGoesOnAfter() throws Exception {
		ApiServer api = Stand.server();
		JSONArray orders = api.data().getJSONArray("orders");
		orders.remove(11);
		orders.remove(10);
		MainActivity main = ordersOf("1");
		synchronized (api) { // the stand-in answers once the tab is gone
			pullUp(main);
			main.findViewById(R.id.ll_mine).performClick();
			shadowOf(main.getMainLooper()).idle();
		}
		// No toast shows that the page arriving after the tab switch was dropped; switching back
		// reloads the first page, and paging works again.
		Stand.settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.ll_order).performClick();
		Stand.waitFor("first page", () -> rows(main) == 10);
		pullUp(main);
		Stand.waitFor("no more", () -> "没有更多了".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void rowsShowNameTypePriceNumberTotalDatesAndStatus() {
		// Two orders: the first has the text null for category, quantity and pay amount, while the
		// second has a null name, an empty avatar and an unparseable start date.
		String json = "[{\"avatar\":\"null\",\"store_name\":\"王芳\",\"cate_name\":\"null\",\"price\":\"150\","
				+ "\"quantity\":\"null\",\"sdate\":\"2020-01-02 08:00:00\",\"edate\":\"2020-01-05 18:30:00\","
				+ "\"status\":\"3\",\"status_txt\":\"服务中\",\"pay_amount\":\"null\",\"order_id\":\"7\"},"
				+ "{\"avatar\":\"\",\"store_name\":\"null\",\"cate_name\":\"医院陪护\",\"price\":\"120\","
				+ "\"quantity\":\"3\",\"sdate\":\"bad\",\"edate\":\"2020-01-05 18:30:00\","
				+ "\"status\":\"0\",\"status_txt\":\"待支付\",\"pay_amount\":\"390\",\"order_id\":\"8\"}]";
		Context c = RuntimeEnvironment.getApplication();
		// Parses the array into the row maps the adapter takes, using the OrderList key lists.
		List<Map<String, Object>> items = new JSONResolve(json, JSONDATA.OrderList1, JSONDATA.OrderList2).getlistItems();
		OrderListAdapter adapter = new OrderListAdapter(c, items);

		View a = adapter.getView(0, null, null);
		assertEquals("王芳", text(a, R.id.tv_name));
		// Price is shown with the quantity in brackets, and a null quantity becomes 0, as does a
		// null pay amount in the total.
		assertEquals("150(0)", text(a, R.id.tv_price));
		assertEquals("0", text(a, R.id.tv_total));
		// Dates become a yyyy.MM.dd range with the end time in brackets; row b shows that one bad
		// date blanks the whole field.
		assertEquals("2020.01.02-2020.01.05(18:30)", text(a, R.id.tv_date));
		// Status 3 is drawn purple with the undetermined icon, while status 0 below is green.
		assertEquals(c.getResources().getColor(R.color.color_purple), ((TextView) a.findViewById(R.id.tv_status)).getCurrentTextColor());
		assertEquals(R.drawable.icon_undetermined, shadowOf(((ImageView) a.findViewById(R.id.iv_status)).getDrawable()).getCreatedFromResId());

		View b = adapter.getView(1, null, null);
		// When the name is null, the row falls back to the category name.
		assertEquals("医院陪护", text(b, R.id.tv_name));
		assertEquals("120(3)", text(b, R.id.tv_price));
		assertEquals("390", text(b, R.id.tv_total));
		assertEquals("", text(b, R.id.tv_date));
		assertEquals(c.getResources().getColor(R.color.color_green), ((TextView) b.findViewById(R.id.tv_status)).getCurrentTextColor());
		// An empty avatar falls back to the icon_avatar drawable.
		assertEquals(R.drawable.icon_avatar, shadowOf(((ImageView) b.findViewById(R.id.iv_avatar)).getDrawable()).getCreatedFromResId());
	}
}
