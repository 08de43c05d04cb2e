/*
 * Settings-style screen that hides the action bar, routes taps on five rows and an exit button
 * through one click handler, and sends each tap to another activity, a version check or a logout.
 * Login state is read from the "icaresys" shared preferences. A missing user id hides the exit
 * button and sends the care row to MainActivity with the "to" extra instead of ChangeActivity. The
 * version check fetches app_version through a Volley queue and compares it with the installed
 * versionName, then shows either an info dialog or an update prompt that opens app_url. Requests
 * are tagged with the host activity so they can be cancelled on hide or view destruction.
 */
package com.telribex.icaresys.fragments;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.activities.ChangeActivity;
import com.telribex.icaresys.activities.FeedbackActivity;
import com.telribex.icaresys.activities.MainActivity;
import com.telribex.icaresys.activities.TermsActivity;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.views.ToastUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
	/**
	 * Created in onCreateView and stopped in onDestroyView, so each view lifetime gets its own
	 * queue.
	 */
	private RequestQueue mQueue;
	private ToastUtils tu;
	private LinearLayout ll_becare, ll_about, ll_fb, ll_version, ll_terms;
	private Button btn_exit;
	/**
	 * Sent as the "to" extra to MainActivity both on logout and when the care row is tapped with
	 * no stored user id.
	 */
	private final int EXIT = 17;
	private final String APP = "https://api.server.example/";
	private final String urls = "?action=sys&do=app";

	private final String SP_NAME = "icaresys";
	private final String USERid = "userid";
	private String userid = "";
	private SharedPreferences shared;

	public MineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View mainView = inflater
				.inflate(R.layout.fragment_mine, container, false);
		ActionBar actionbar = getActivity().getActionBar();
		actionbar.hide();
		ll_becare = (LinearLayout) mainView.findViewById(R.id.ll_becare);
		ll_becare.setOnClickListener(this);
		ll_about = (LinearLayout) mainView.findViewById(R.id.ll_about);
		ll_about.setOnClickListener(this);
		ll_fb = (LinearLayout) mainView.findViewById(R.id.ll_fb);
		ll_fb.setOnClickListener(this);
		ll_version = (LinearLayout) mainView.findViewById(R.id.ll_version);
		ll_version.setOnClickListener(this);
		ll_terms = (LinearLayout) mainView.findViewById(R.id.ll_terms);
		ll_terms.setOnClickListener(this);
		btn_exit = (Button) mainView.findViewById(R.id.btn_exit);
		btn_exit.setOnClickListener(this);
		mQueue = Volley.newRequestQueue(getActivity());
		shared = getActivity().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// An empty default means no user is logged in.
		userid = shared.getString(USERid, "");
		// The exit button is shown only when a user id is stored.
		if (TextUtils.isEmpty(userid)) {
			btn_exit.setVisibility(View.GONE);
		} else {
			btn_exit.setVisibility(View.VISIBLE);
		}
		return mainView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_becare:// 宝贝照护
			// Read again at click time because the stored id may have changed since the view was
			// created.
			userid = shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent ACTnext = new Intent(getActivity(), MainActivity.class);
				ACTnext.putExtra("to", EXIT);
				startActivity(ACTnext);
			} else {
				Intent ACTnext = new Intent(getActivity(), ChangeActivity.class);
				ACTnext.putExtra("from", "set");
				startActivity(ACTnext);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			break;
		case R.id.ll_about:// 关于我们
			Intent ACTnext3 = new Intent(getActivity(), TermsActivity.class);
			ACTnext3.putExtra("from", "about");
			startActivity(ACTnext3);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_fb:// 意见反馈
			Intent ACTnext4 = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(ACTnext4);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.ll_version:// 版本信息
			if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
				toVersion();
			}
			break;
		case R.id.ll_terms:// 用户协议
			Intent ACTnext2 = new Intent(getActivity(), TermsActivity.class);
			ACTnext2.putExtra("from", "userterms");
			startActivity(ACTnext2);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_exit:
			toExit();
			break;
		}
	}

	/**
	 * 登出
	 */
	private void toExit() {
		// Logout only opens MainActivity with the EXIT code; nothing in the preferences is cleared
		// here.
		Intent ACTnext = new Intent(getActivity(), MainActivity.class);
		ACTnext.putExtra("to", EXIT);
		startActivity(ACTnext);
	}

	/**
	 * 检查版本
	 */
	private void toVersion() {
		// A failure is only logged, so appversion keeps its previous value, initially an empty
		// string, which then differs from any server version.
		try {
			appversion = getVersionName();
		} catch (Exception e) {
			Log.e("getversion", "==>" + e.toString());
		}
		// The query string is appended to the base address, followed by whatever GetKey.getkey()
		// returns.
		final String url = APP + urls + GetKey.getkey();
		// Long toast shown while the request runs; both listeners cancel it.
		tu = new ToastUtils(getActivity(), "正在检查版本");
		tu.showToastAlong();
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				tu.cancel();
				// An empty body, the literal "null" or an empty object all count as already up to
				// date and lead to the info dialog below.
				if (!TextUtils.isEmpty(result) && !result.equals("null") && !result.equals("{}")) {
					try {
						JSONObject json = new JSONObject(result);
						String rcode = json.getString("code");
						// Code "000" means success; any other non-empty code shows the server's
						// message, and an empty code shows a generic status error.
						if (rcode.equals("000")) {
							JSONObject js = json.getJSONObject("data");
							final String serveVersion = js.getString("app_version");
							final String vurl = js.getString("app_url");
							// A blank or "null" app_version shows neither dialog nor toast.
							if (!TextUtils.isEmpty(serveVersion) && !serveVersion.equals("null")) {
								// Plain string equality, so "1.0" installed against "1.0.0" on the
								// server counts as different and opens the update prompt.
								if (appversion.equals(serveVersion)) {
									dialog("已是最新版本");
								} else {
									Dialog(vurl);
								}
							}
						} else if (!TextUtils.isEmpty(rcode)) {
							showToast(json.getString("message"));
						} else
							showToast("返回状态错误");
					} catch (JSONException e) {
						Log.e("json", "-->失败" + e.getMessage());
						showToast("数据解析错误");
					}
				} else {
					dialog("已是最新版本");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError e) {
				Log.e("error", "==>" + e.toString());
				tu.cancel();
				showToast(getResources().getString(R.string.http_client_false));
			}
		});
		// The activity tag lets cancelAll(getActivity()) drop this request when the view is
		// destroyed or the fragment hidden.
		stringRequest.setTag(getActivity());
		mQueue.add(stringRequest);
	}

	/**
	 * Confirm dialog stored in the dialog field; the positive button opens the given URL with
	 * ACTION_VIEW so the system picks a handler, and the negative button only dismisses.
	 */
	protected void Dialog(final String s) {
		dialog = new AlertDialog.Builder(getActivity()).setTitle("更新提示").setMessage("是否立刻更新？").setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(s));
				startActivity(i);
			}
		}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}

	protected void dialog(String msg) {
		dialog = new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(msg).setPositiveButton("确定", new Dialog.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				dialog.dismiss();
			}
		}).create();
		// Not cancelable, so back or an outside tap cannot close it; only the button does.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Holds the most recent dialog built by either Dialog(String) or dialog(String).
	 */
	private Dialog dialog = null;
	private String appversion = "";

	private String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = getActivity().getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getActivity()
				.getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueue != null) {
			// Cancelling before stop means requests tagged with this activity deliver no callbacks
			// to a view that is gone.
			mQueue.cancelAll(getActivity());
			mQueue.stop();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Only hiding cancels requests; the queue stays usable for when the fragment is shown
		// again.
		if (hidden && mQueue != null) {
			mQueue.cancelAll(getActivity());
		}
	}

	private Toast mToast;

	// 提醒 封装
	private void showToast(String msg) {
		// One Toast is created lazily and reused, so a new message replaces the current text
		// instead of queuing another toast.
		if (mToast == null) {
			mToast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

}
