/*
 * Feedback screen that posts the user's text and an optional contact to the service, with the
 * stored user id in the query string. onClick reads both fields, rejects empty feedback and calls
 * toFb. toFb opens LoginActivity instead when no userid is saved in preferences. A response "code"
 * of "000" closes the screen, and any other non-empty code shows the server's message. The result
 * field holds one request's decoded body and is cleared when the request starts and ends.
 */
package com.telribex.icaresys.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.tools.HttpUtil;
import com.telribex.icaresys.views.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private ImageButton ibtn_back;
	// 确认提交按钮
	private Button btn_ok;
	// 意见反馈信息
	private EditText et_fb,et_phone;
	// 提示Toast
	private Toast mToast;
	private ToastUtils tu;

	/**
	 * Decoded response body, cleared at the start and end of each request.
	 */
	private String result = "";

	private final String APP = "http://api.service.example/";
	private final String Coding = "utf-8";
	/**
	 * Placed between the query and the id; for example, urls + "&userid=" + id + GetKey.getkey().
	 */
	private final String USERID = "&userid=";
	private final String urls = "?action=sys&do=feedback";
	private final String SP_NAME = "icaresys";
	/**
	 * Preference key for the logged-in user's id, whose presence toFb treats as being logged in.
	 */
	private final String USERid = "userid";

	/**
	 * fb and tel are filled in onClick just before toFb reads them.
	 */
	private String userid = "", fb = "",tel="";

	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		// 取消标题
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
	}

	private void init() {
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		et_fb = (EditText) findViewById(R.id.et_fb);
		et_phone=(EditText) findViewById(R.id.et_phone);
		shared=getSharedPreferences(SP_NAME, MODE_PRIVATE);
	}

	/*
	 * 提交反馈
	 */
	private void toFb() {
		if (TextUtils.isEmpty(urls))
			return;
		// Read on every submit rather than in init, so a login completed in LoginActivity is
		// picked up on the next press.
		userid=shared.getString(USERid, "");
		// 未登录时先跳转到登录界面
		if(TextUtils.isEmpty(userid))
		{
			Intent it=new Intent(FeedbackActivity.this,LoginActivity.class);
			startActivity(it);
			overridePendingTransition(R.anim.push_buttom_in,
					R.anim.push_buttom_out);
			// Nothing is sent, and the typed feedback stays in the fields so it can be submitted
			// again after login.
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("feedback", fb);
		// tel may be empty, since onClick only requires the feedback text.
		params.put("contact", tel);

		// 拼接用户id和key值
		String key = urls + USERID + userid + GetKey.getkey();
		final String url = APP + key;

		// 网络异步请求前显示提示
		tu=new ToastUtils(this,"正在提交");

		// onFinish runs after success or failure, so the notice shown in onStart is always
		// cancelled.
		HttpUtil.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				result = "";
				tu.showToastAlong();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A non-200 success returns without any message.
				if (statusCode == 200) {
					try {
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("feedback error", "-->" + e.toString());
					}
				} else {
					return;
				}

				// 解析数据并作相应处理
				try {
					// There is no empty-body check here, so an empty body throws JSONException and
					// shows the parse-error toast.
					JSONObject json = new JSONObject(result);
					// 分别处理返回状态码
					String code = json.getString("code");
					// Success closes the screen with the same slide-right animation as the back
					// button.
					if (code.equals("000")) {
						showToast("提交成功，谢谢您的支持");
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}else if(!TextUtils.isEmpty(code)){
						// A non-empty, non-"000" code shows the server's "message" text, and the
						// form stays open for another try.
						showToast(json.getString("message"));
					}else {
						showToast("返回状态值错误");
					}

				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("数据解析错误");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e("feedback", "==>" + e.toString());
				// Network failures show the shared http_client_false message.
				showToast(getResources().getString(R.string.http_client_false));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				tu.cancel();
				// 在网络请求结束后，清空result
				result = "";
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_back:
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_ok:
			fb = et_fb.getText().toString();
			tel=et_phone.getText().toString();
			// Empty feedback stops here before the login check or any request.
			if (TextUtils.isEmpty(fb)) {
				showToast("说点什么吧");
				return;
			}
			toFb();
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
	 * One Toast is reused, so a new message replaces the visible one.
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

	// 按返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen like ibtn_back and consumes the key; other keys get the default
		// handling.
		boolean flag = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			flag = false;
			break;
		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}
}
