/*
 * Paged order list for the logged-in user, shown in a pull-to-refresh list that handles both pull
 * directions. getdata requests page count, which stays 1, and replaces listItems and the adapter.
 * loadmore requests nextpage, passes the current listItems to JSONResolve and only notifies the
 * adapter. finish_load is false while a load-more request runs and blocks both gestures. isover is
 * set when a page brings fewer than pagesize rows. Without a stored user id both paths send the
 * user to MainActivity with the "to" extra. Requests are tagged with the host activity so they can
 * be cancelled on hide or view destruction.
 */
package com.telribex.icaresys.fragments;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.OrderActivity;
import com.telribex.icaresys.adapters.OrderListAdapter;
import com.telribex.icaresys.data.JSONDATA;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.views.ToastUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fentavia.tools.JSONResolve;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class OrderFragment extends Fragment {
	/**
	 * New queue per onCreateView; stopped in onDestroyView.
	 */
	private RequestQueue mQueue;
	private RelativeLayout rl_none;
	private final int EXIT = 17;
	private final int ORDERLIST = 18;

	private final String APP = "http://api.server.example/";
	private final String USERID = "&userid=";
	private final String urls = "?action=sys&do=orderlist";
	private final String PAGE = "&page=";
	/**
	 * Field name arrays handed to JSONResolve along with each response's data.
	 */
	private final String[] itemname1 = JSONDATA.OrderList1;
	private final String[] itemname2 = JSONDATA.OrderList2;
	/**
	 * count is the page number getdata requests; pagesize is the page length that the paging
	 * checks compare row counts against.
	 */
	private int count = 1, pagesize = 10;
	/**
	 * True once a response added fewer than pagesize rows or no data; every getdata call resets
	 * it.
	 */
	private boolean isover = false;
	/**
	 * False only while a loadmore request is pending; each loadmore outcome and onDestroyView set
	 * it back to true.
	 */
	private boolean finish_load = true;

	private final String SP_NAME = "icaresys";
	private final String USERid = "userid";
	private String userid = "";
	private SharedPreferences shared;

	public OrderFragment() {
	}

	private PullToRefreshListView mPullRefreshListView;
	private List<Map<String, Object>> listItems;
	private OrderListAdapter myAdapter = null;
	private ListView list;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mainView = inflater
				.inflate(R.layout.fragment_order, container, false);
		ActionBar actionbar = getActivity().getActionBar();
		actionbar.hide();
		rl_none = (RelativeLayout) mainView.findViewById(R.id.rl_none);
		mPullRefreshListView = (PullToRefreshListView) mainView
				.findViewById(R.id.pull_refresh_list);
		// BOTH enables the pull-down refresh and the pull-up load-more gestures handled below.
		mPullRefreshListView.setMode(Mode.BOTH);
		mPullRefreshListView.setShowIndicator(false);
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setPullLabel("下拉刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setReleaseLabel("放开刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(true, false)
				.setRefreshingLabel("正在刷新...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setPullLabel("上拉加载更多...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开加载...");
		mPullRefreshListView.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("正在加载...");
		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener2<ListView>() {
					// 下拉
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// While a load-more request runs, a pull-down starts no second request;
						// the spinner is just closed after 500 ms.
						if (finish_load) {
							getdata();
						} else {
							mPullRefreshListView.postDelayed(new Runnable() {
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 500);
						}
					}

					// 上拉
					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Read on each pull-up so the id that loadmore puts in the URL is current.
						userid = shared.getString(USERid, "");
						if (TextUtils.isEmpty(userid)) {
							mPullRefreshListView.postDelayed(new Runnable() {
								public void run() {
									mPullRefreshListView.onRefreshComplete();
								}
							}, 0);
							Intent ACTnext = new Intent(getActivity(),
									MainActivity.class);
							ACTnext.putExtra("to", EXIT);
							startActivity(ACTnext);
						} else {
							// page is the number of rows already loaded, or 0 if nothing has
							// loaded yet.
							int page = 0;
							if (listItems != null) {
								page = listItems.size();
							}
							// Loading more needs at least one full page loaded, no end reached and
							// no request pending; otherwise the gesture just completes after 500
							// ms.
							if (!isover && finish_load
									&& (page > pagesize || page == pagesize)) {
								// Rounds up to whole pages: 20 rows give currentpage 2 and
								// nextpage 3, and 25 rows give 3 and 4.
								currentpage = (page % pagesize == 0) ? (page / pagesize)
										: (page / pagesize + 1);
								nextpage = currentpage + 1;
								// Cleared before the request so repeated pulls cannot start a
								// second load.
								finish_load = false;
								loadmore();
							} else {
								mPullRefreshListView.postDelayed(
										new Runnable() {
											public void run() {
												mPullRefreshListView
														.onRefreshComplete();
											}
										}, 500);
							}
						}
					}
				});
		// Item clicks open OrderActivity for a result, so a matching result code can refresh the
		// list in onActivityResult.
		list = mPullRefreshListView.getRefreshableView();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by one for the pull-to-refresh header
				String oid = listItems.get(position-1).get("id").toString();
				// Rows whose id is empty or the text "null" open nothing.
				if (!TextUtils.isEmpty(oid) && !oid.equals("null")) {
					Intent ACTnext = new Intent(getActivity(),
							OrderActivity.class);
					ACTnext.putExtra("id", oid);
					ACTnext.putExtra("from", "list");
					startActivityForResult(ACTnext, ORDERLIST);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		// Must be set before getdata below, which reads the user id from it.
		shared = getActivity().getSharedPreferences(SP_NAME,
				Context.MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(getActivity());
		getdata();
		return mainView;
	}

	private ToastUtils tu;

	// 首页列表
	private void getdata() {
		if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				mPullRefreshListView.postDelayed(new Runnable() {
					public void run() {
						mPullRefreshListView.onRefreshComplete();
					}
				}, 0);
				Intent ACTnext = new Intent(getActivity(), MainActivity.class);
				ACTnext.putExtra("to", EXIT);
				startActivity(ACTnext);
			} else {
				// With user id 42 the URL is the base, the orderlist query, "&userid=42" and
				// "&page=1", followed by whatever GetKey.getkey() returns.
				final String url = APP + urls + USERID + userid + PAGE
						+ count + GetKey.getkey();
				tu = new ToastUtils(getActivity());
				tu.showToastAlong();
				// A refresh clears the end flag so load-more can run again on the new data.
				isover = false;
				StringRequest stringRequest = new StringRequest(url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String result) {
								// Closes the pull-down spinner whatever the parsing outcome.
								mPullRefreshListView.onRefreshComplete();
								try {
									JSONObject json = new JSONObject(result);
									String code = json.getString("code");
									if (code.equals("000")) {
										String dd = json.getString("data");
										if (!TextUtils.isEmpty(dd)
												&& !dd.equals("null")
												&& !dd.equals("[]")) {
											rl_none.setVisibility(View.GONE);
											JSONResolve jr = new JSONResolve(
													dd, itemname1, itemname2);
											// The list and adapter are replaced, which discards
											// pages added by loadmore.
											listItems = jr.getlistItems();
											myAdapter = new OrderListAdapter(
													getActivity(), listItems);
											mPullRefreshListView
													.setVisibility(View.VISIBLE);
											list.setAdapter(myAdapter);
											// A first page shorter than pagesize means there is
											// nothing more to load.
											if (jr.numberofadd() < pagesize) {
												isover = true;
											}
										} else {
											// Empty data shows the empty-state layout in place of
											// the list.
											rl_none.setVisibility(View.VISIBLE);
											mPullRefreshListView
													.setVisibility(View.GONE);
										}
									} else if (!TextUtils.isEmpty(code)) {
										showToast(json.getString("message"));
										// On a server error, a parse error or a network error,
										// both the empty-state layout and the list are hidden,
										// leaving only the toast.
										rl_none.setVisibility(View.INVISIBLE);
										mPullRefreshListView
												.setVisibility(View.GONE);
									} else {
										showToast("返回状态值错误");
										rl_none.setVisibility(View.INVISIBLE);
										mPullRefreshListView
												.setVisibility(View.GONE);
									}
								} catch (JSONException e) {
									Log.e("json", "==>" + e.getMessage());
									showToast("返回值解析错误");
									rl_none.setVisibility(View.INVISIBLE);
									mPullRefreshListView
											.setVisibility(View.GONE);
								}
								tu.cancel();
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError e) {
								Log.d("error", "==>" + e.toString());
								tu.cancel();
								showToast(getResources().getString(
										R.string.http_client_false));
								rl_none.setVisibility(View.INVISIBLE);
								mPullRefreshListView.setVisibility(View.GONE);
								mPullRefreshListView.onRefreshComplete();
							}
						});
				stringRequest.setTag(getActivity());
				mQueue.add(stringRequest);
			}
		} else {
			rl_none.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Computed in the pull-up handler just before loadmore; only nextpage goes into the URL.
	 */
	private int currentpage, nextpage;

	// 上拉加载
	private void loadmore() {
		if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
			// Uses the userid read in the pull-up handler.
			final String url = APP + urls + USERID + userid + PAGE + nextpage
					+ GetKey.getkey();
			StringRequest stringRequest = new StringRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.getString("code");
								if (code.equals("000")) {
									String dd = json.getString("data");
									if (!TextUtils.isEmpty(dd)
											&& !dd.equals("null")
											&& !dd.equals("[]")) {
										// The current listItems is passed in so the new rows build
										// on it; the adapter is then only notified, not recreated.
										JSONResolve jr = new JSONResolve(dd,
												itemname1, itemname2, listItems);
										listItems = jr.getlistItems();
										myAdapter.notifyDataSetChanged();
										if (jr.numberofadd() < pagesize) {
											isover = true;
										}
									} else {
										showToast("没有更多了");
										// An empty page marks the end, so further pull-ups only
										// close the spinner.
										isover = true;
									}
								} else {
									// A code other than "000" shows the server message without
									// setting isover, so a later pull-up tries again.
									showToast(json.getString("message"));
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("返回值解析错误");
							}
							// Reset after every response so the next gesture may start a request.
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError e) {
							Log.d("error", "==>" + e.toString());
							showToast(getResources().getString(
									R.string.http_client_false));
							finish_load = true;
							mPullRefreshListView.onRefreshComplete();
						}
					});
			stringRequest.setTag(getActivity());
			mQueue.add(stringRequest);
		} else {
			// The same reset when no request is made, so the flag cleared by the pull-up handler
			// is not left false.
			finish_load = true;
			mPullRefreshListView.postDelayed(new Runnable() {
				public void run() {
					mPullRefreshListView.onRefreshComplete();
				}
			}, 500);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only when OrderActivity finishes with ORDERLIST as its result code too.
		if (requestCode == ORDERLIST && resultCode == ORDERLIST) {
			getdata();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueue != null) {
			mQueue.cancelAll(getActivity());
			mQueue.stop();
		}
		// 取消的加载不再回调,下次可重新加载
		finish_load = true;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding cancels pending requests but keeps the queue for later use.
		if (hidden && mQueue != null) {
			mQueue.cancelAll(getActivity());
		}
	}

	private Toast mToast;

	// 提醒 封装
	private void showToast(String msg) {
		// One lazily created Toast is reused, so a new message replaces the current text.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}
}
