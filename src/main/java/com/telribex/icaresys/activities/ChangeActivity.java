/*
 * Password reset screen where the user enters a mobile number, requests a verification code, and
 * then submits that code with a new password typed twice. onClick checks the fields and stores
 * them in the username, code and password fields, which toCode and toChange read to build form
 * posts to APP plus a query and GetKey's value. Both requests share the result field and show a
 * ToastUtils notice while running. A server code of "000" either starts the 60-second TimeCount
 * that locks the code button or closes the screen after a change. The "from" extra decides whether
 * the account is prefilled and whether MainActivity is opened afterward.
 */
package com.telribex.icaresys.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.fentavia.tools.CheckValue;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangeActivity extends Activity implements View.OnClickListener {
	// 返回按钮
	private ImageButton ibtn_back;
	// 确认修改按钮
	private Button btn_ok;
	// 验证码
	private Button btn_code;
	// 输入框
	private EditText et_username, et_password, et_again,et_code;
	// 提示Toast
	private Toast mToast;
	/**
	 * Holds the decoded body of the current request, and is reset in onStart and onFinish so one
	 * request never starts with another's text.
	 */
	private String result = "";

	private ToastUtils tu;
	/**
	 * Kept as a field so onDestroy can cancel it, because its ticks update btn_code.
	 */
	private TimeCount time;

	/**
	 * Sent as the "to" extra to MainActivity after a successful change made from the settings
	 * screen.
	 */
	private final int EXIT = 0x11;
	private final String APP = "https://api.service.example/";
	private final String Coding = "utf-8";
	private final String urls = "?action=sys&do=getpwd";
	private final String url1 = "?action=sys&do=code&todo=getpwd";
	private final String SP_NAME = "icaresys";
	/**
	 * Preference key whose stored account number prefills et_username when the screen is opened
	 * from settings.
	 */
	private final String USERNAME = "username";

	private String username = "", password = "", again = "",code="";

	private String from="";//启动此界面时的标记，判断是从设置界面还是登录界面进入的
	private SharedPreferences shared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change);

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
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_code.setOnClickListener(this);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_again = (EditText) findViewById(R.id.et_again);
		et_code = (EditText) findViewById(R.id.et_code);

		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);

		// Callers must pass the "from" extra, because it is compared with equals here and again
		// after a successful change.
		from=getIntent().getStringExtra("from");
		//若从设置界面进入，直接填写账号，并不可编辑
		if(from.equals("set")){
			String tel=shared.getString(USERNAME, "");
			et_username.setText(tel);
			// Disabling the field means the number sent is always the stored account.
			et_username.setEnabled(false);
		}
	}

	/*
	 * 验证码获取
	 */
	private void toCode() {
		if (TextUtils.isEmpty(url1) || TextUtils.isEmpty(APP)) {
			return;
		}

		RequestParams params = new RequestParams();
		// username has already been checked as non-empty and in mobile format in onClick.
		params.put("mobile", username);

		// 拼接key值
		String key = url1 + GetKey.getkey();
		final String url = APP + key;

		// 网络异步请求前显示提示
		tu=new ToastUtils(this,"正在获取验证码");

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
				// A non-200 success returns with result still empty, and onFinish still cancels
				// the notice.
				if (statusCode == 200) {
					try {
						// If decoding fails, result stays empty and the check below reports a
						// failed send.
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				} else {
					return;
				}

				// 解析数据前检验数据
				if (TextUtils.isEmpty(result) || result.equals("null")
						|| result.equals("{}")
				) {
					showToast("发送失败，请再次获取验证");
					return;
				}
				// 解析数据并作相应处理
				try {
					JSONObject json = new JSONObject(result);
					// 分别处理返回状态码
					String rcode = json.getString("code");
					if (rcode.equals("000")) {
						// 开始60秒倒计时，期间不可再次获取
						time = new TimeCount(1000 * 60, 1000,
								btn_code);
						time.start();
					}else if(!TextUtils.isEmpty(rcode)){
						showToast(json.getString("message"));
					}else {
						showToast("返回状态错误");
					}

				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("数据解析错误");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e("验证码", "==>" + e.toString());
				// Network failures show the shared http_client_false message.
				showToast(getResources().getString(R.string.http_client_false));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// 在网络请求结束后，清空result
				tu.cancel();
				result = "";
			}
		});
	}
	
	/*
	 * 真正修改密码
	 */
	private void toChange() {
		if (TextUtils.isEmpty(urls) || TextUtils.isEmpty(APP)) {
			return;
		}

		RequestParams params = new RequestParams();
		// onClick has already required all three values, a password of at least 6 characters, and
		// a matching repeat.
		params.put("mobile", username);
		params.put("code", code);
		params.put("password", password);

		// 拼接key值
		String key = urls + GetKey.getkey();
		final String url = APP + key;

		// 网络异步请求前显示提示
		tu=new ToastUtils(this,"正在修改密码");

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
				if (statusCode == 200) {
					try {
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				} else {
					return;
				}

				// 解析数据前检验数据
				if (TextUtils.isEmpty(result) || result.equals("null")
						|| result.equals("{}")
				) {
					// An empty, "null" or "{}" body is reported before any parsing is tried.
					showToast("系统错误");
					return;
				}
				// 解析数据并作相应处理
				try {
					JSONObject json = new JSONObject(result);
					// 分别处理返回状态码
					String rcode = json.getString("code");
					if (rcode.equals("000")) {
						showToast("密码修改成功");
						// 从设置界面进入时跳转到主界面
						if(from.equals("set")){
							Intent it=new Intent(ChangeActivity.this, MainActivity.class);
							it.putExtra("to", EXIT);
							startActivity(it);
						}
						finish();
						// Uses the same slide-right animation as the back button, so every exit
						// looks the same.
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						
					}else if(!TextUtils.isEmpty(rcode)){
						showToast(json.getString("message"));
					}else {
						showToast("返回状态错误");
					}

				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("数据解析错误");
				}
			}

			@Override
			public void onFailure(Throwable e) {
				Log.e("change", "==>" + e.toString());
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
		case R.id.btn_code:
			username = et_username.getText().toString();
			if (TextUtils.isEmpty(username)) {
				showToast("请输入手机号码");
				return;
			}
			// A number that fails CheckValue.isMobileNO never reaches toCode.
			if (!CheckValue.isMobileNO(username)) {
				showToast("手机号码格式错误");
				return;
			}
			toCode();
			break;
		case R.id.btn_ok:
			// All four fields are read again on each press, so toChange always sends the current
			// text.
			username = et_username.getText().toString();
			code=et_code.getText().toString();
			password=et_password.getText().toString();
			again=et_again.getText().toString();
			
			// The checks stop at the first failure, so only one message appears; for example, a
			// 5-character password that also differs from its repeat reports only the length.
			if (TextUtils.isEmpty(username)) {
				showToast("请输入手机号码");
				return;
			}else if(TextUtils.isEmpty(code))
			{
				showToast("请输入验证码");
				return;
			}else if(TextUtils.isEmpty(password))
			{
				showToast("请输入新密码");
				return;
			}else if(password.length()<6)
			{
				showToast("密码长度小于6");
				return;
			}else if(!password.equals(again))
			{
				showToast("新密码不一致");
				return;
			}
			toChange();
			break;
		}
	}

	/**
	 * One Toast is reused, so a new message replaces the visible one instead of queueing after it.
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
		// Back finishes with the same animation as ibtn_back and consumes the key; other keys get
		// the default handling.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// time is only set after a successful code request, and cancelling it stops ticks on the
		// button of a destroyed screen.
		if (time != null) {
			time.cancel();
		}
	}
	
	/* 定义一个倒计时的内部类 */
	private class TimeCount extends CountDownTimer {
		/**
		 * The button whose text and clickability this timer controls.
		 */
		private Button bt;

		public TimeCount(long millisInFuture, long countDownInterval, Button btn) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
			bt = btn;
		}

		@Override
		public void onFinish() {
			// Makes the button usable again once the countdown ends, so a new code can be
			// requested.
			bt.setText("重新验证");
			bt.setClickable(true);// 重新获得点击
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt.setClickable(false);// 防止重复点击
			// Shows the whole seconds left; for example, 45300 ms remaining displays as 45.
			bt.setText(millisUntilFinished / 1000 + "秒");
		}

	};
}
