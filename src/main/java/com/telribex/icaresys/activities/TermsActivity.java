/*
 * Shows one server-hosted text page, picked by the "from" intent extra, by fetching it over HTTP
 * and rendering its HTML value with inline images. onCreate hides the action bar and calls init
 * before getdata, because init sets the title, the endpoint suffix and the image sizing that
 * getdata reads. The response handler shares the result field and the ToastUtils indicator with
 * the activity: onStart clears result and shows the indicator, and onFinish hides it and clears
 * result again. The back button and the back key both finish with the same slide-out animation.
 */
package com.telribex.icaresys.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.data.URLDATA;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.tools.HttpUtil;
import com.telribex.icaresys.tools.URLImageGetter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.fentavia.tools.DensityUtil;
import com.telribex.icaresys.views.ToastUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class TermsActivity extends Activity implements OnClickListener {
	private ImageButton ibtn_back;
	private TextView tv_content, tv_title;
	/**
	 * Pixel spacing and a 1:1 width-height pair set in init; both are handed to URLImageGetter
	 * when the HTML content is rendered.
	 */
	private int space;// 间距
	private int[] Aspect;// 宽高比

	private final String APP = URLDATA.APP;
	private final String Coding = URLDATA.Coding;
	/**
	 * Default endpoint suffix; init replaces it only when "from" matches one of its three values,
	 * so any other value keeps the user terms.
	 */
	private String urls = URLDATA.UserTerms;
	private String result = "";
	private ToastUtils tu;
	private Toast mToast;
	private String from = "terms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_terms);
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
		getdata();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_title = (TextView) findViewById(R.id.tv_title);

		// Each branch sets a fallback title and the endpoint suffix; on a successful reply the
		// title is replaced by the one from the server.
		from = getIntent().getStringExtra("from");
		if (from.equals("userterms")) {
			tv_title.setText("护工协议");
			urls = URLDATA.UserTerms;
		} else if (from.equals("about")) {
			tv_title.setText("关于我们");
			urls = URLDATA.AboutUs;
		} else if (from.equals("company")) {
			tv_title.setText("公司简介");
			urls = URLDATA.CompanyProfile;
		}
		space = DensityUtil.dip2px(this, 24f);
		Aspect = new int[2];
		Aspect[0] = 1;
		Aspect[1] = 1;
	}

	private void getdata() {
		// When either part of the address is empty no request is made and no message is shown.
		if (!TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP)) {
			String url = APP + urls + GetKey.getkey();
			// Created before the request because the handler's onStart and onFinish use it.
			tu = new ToastUtils(this);
			HttpUtil.get(url, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A success callback with any status other than 200 shows nothing.
					if (statusCode == 200) {
						try {
							// If decoding fails, result keeps the "" set in onStart, so the
							// empty-data message is shown below.
							result = new String(responseBody, Coding);
						} catch (UnsupportedEncodingException e) {
							Log.i("字节流编码输出", "-->失败" + e.toString());
						}
						if (!TextUtils.isEmpty(result) && !result.equals("null")) {
							try {
								JSONObject json = new JSONObject(result);
								String rcode = json.getString("code");
								// "000" means success; any other non-empty code shows the server's
								// message, and an empty code shows a generic status error.
								if (rcode.equals("000")) {
									JSONObject js = json.getJSONObject("data");
									String title = js.getString("title");
									// org.json returns a JSON null as the text "null" here, so it
									// is turned into an empty title.
									if (title.equals("null")) {
										title = "";
									}
									tv_title.setText(title);

									String data = js.getString("value");
									if (!TextUtils.isEmpty(data) && !data.equals("null")) {
										// Lets links inside the rendered HTML respond to taps.
										tv_content.setMovementMethod(LinkMovementMethod.getInstance());
										URLImageGetter ReviewImgGetter = new URLImageGetter(TermsActivity.this, tv_content, space, Aspect);
										// Html.fromHtml asks the image getter for each img tag;
										// with no tag handler, unknown tags get the default
										// treatment.
										Spanned sp = Html.fromHtml(data, ReviewImgGetter, null);
										tv_content.setText(sp);
									} else {
										showToast("数据为空");
									}
								} else if (!TextUtils.isEmpty(rcode)) {
									showToast(json.getString("message"));
								} else {
									showToast("返回状态错误");
								}
							} catch (JSONException e) {
								Log.e("json", "==>" + e.getMessage());
								showToast("数据解析错误");
							}
						} else {
							showToast("数据为空");
						}
					}
				}

				@Override
				public void onFailure(Throwable e) {
					Log.e("terms", "==>" + e.toString());
					showToast(getResources().getString(R.string.http_client_false));
				}

				@Override
				public void onFinish() {
					super.onFinish();
					tu.cancel();
					// Cleared so that a later request cannot read a stale body.
					result = "";
				}

				@Override
				public void onStart() {
					super.onStart();
					result = "";
					tu.showToastAlong();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A single Toast is reused, so a new message replaces the one on screen rather than queuing
	 * behind it.
	 */
	private void showToast(String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(msg);
		}
		mToast.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Returning false after finish still closes the page; other keys get the default
			// handling.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
