/*
 * Collects a phone number and password, checks them locally, and posts them to the login endpoint
 * through HttpUtil. A reply whose code is "000" stores the returned userid and both credentials in
 * the "icaresys" preferences, then opens MainActivity on its order tab. init fills both fields
 * from those same preferences, so a user sent back by MainActivity's exit path sees the phone
 * number kept and the password blank. Every error message goes through one reused centred Toast.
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

public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Sent as the "to" extra; MainActivity.selectTab treats 3 as its order tab, so the two values
	 * must stay equal.
	 */
	private final int ORDER=3;
	private final String APP="https://api.example/";
	private final String Coding="utf-8";
	private final String urls="?action=sys&do=login";
	private ToastUtils tu;
	private Toast mToast;
	private final String SP_NAME="icaresys";//SharedPreferences
	private final String USERNAME="username";
	private final String PASSWORD="password";
	private final String USERid="userid";
	/**
	 * result holds the decoded reply only between onStart and onFinish, which both reset it to
	 * empty, so one attempt never sees another's body.
	 */
	private String userid = "",result="";
	private Button btn_login;
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private String username = "", password = "";
	private EditText et_username,et_password;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		// 隐藏标题栏
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		
		init();

	}
	
	private void init(){
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(this);
		et_username=(EditText) findViewById(R.id.et_username);
		et_password=(EditText) findViewById(R.id.et_password);
		shared=getSharedPreferences(SP_NAME, MODE_PRIVATE);
		// The editor is created once here and reused by onSuccess, so init must have run before
		// any login reply arrives.
		editor=shared.edit();
		username=shared.getString(USERNAME, "");
		et_username.setText(username);
		password=shared.getString(PASSWORD, "");
		et_password.setText(password);
	}

	private void toLogin(){
		if(TextUtils.isEmpty(APP)||TextUtils.isEmpty(urls))
			return;
		RequestParams params=new RequestParams();
		params.put("mobile", username);
		params.put("password", password);
		// The key from GetKey is fetched again on every attempt rather than cached with the URL.
		String url=APP+urls+GetKey.getkey();
		// A new progress toast is made per attempt; onStart shows it and onFinish cancels it,
		// covering the whole request.
		tu=new ToastUtils(this,"正在登录");
		HttpUtil.post(url,params,new AsyncHttpResponseHandler(){
			@Override
            public void onStart() {
                super.onStart();
                result="";//清空提交按钮结果
                //显示提示栏
				tu.showToastAlong();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //关闭提示栏
               tu.cancel();
                result="";//清空提交按钮结果
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

                // A success callback with any other status leaves result empty and shows nothing,
                // but the progress toast still closes in onFinish.
                if (statusCode == 200) {
                    try {
                    	//获取服务器返回结果－json字符串
                        result = new String(responseBody,Coding);
                    } catch (UnsupportedEncodingException e) {

                        Log.i("字节流编码输出","-->失败"+e.toString());
                    }
            	
	            	// Empty, literal "null" and "{}" bodies are reported as a system error without
	            	// parsing.
	            	if (result != null && !result.equals("")&& !result.equals("null")&&!result.equals("{}")){
	            		try {
							JSONObject json=new JSONObject(result);//json解析
							String rcode=json.getString("code");
							// A "000" reply missing "data" or "userid" throws JSONException and
							// ends in the parse-error toast, storing nothing.
							if(rcode.equals("000")){
								//将用户输入用户名跟密码缓存起来
								JSONObject js = json.getJSONObject("data");
								userid = js.getString("userid");
								editor.putString(USERid, userid);
								editor.putString(USERNAME, username);
								editor.putString(PASSWORD, password);
								// commit writes synchronously, so the values are saved before
								// MainActivity starts and before a later SplashActivity auto-login
								// reads them.
								editor.commit();
								Intent it=new Intent(LoginActivity.this,
										MainActivity.class);
								it.putExtra("to", ORDER);
								startActivity(it);
								finish();
								overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
							}
							else if(!TextUtils.isEmpty(rcode)){
								showToast(json.getString("message"));
							}else{
								showToast("返回状态错误");
							}
	            		} catch (JSONException e) {
	            			Log.e("json", "==>"+e.getMessage());
	            			showToast("数据解析错误");
	            		}
	            		
	            	}
	            	else{
						showToast("系统错误");
					}
                }
			}

			@Override
			public void onFailure(Throwable e) {

				Log.e("登录", "-->登录失败" + e.toString());
				// Network or transport failures show a fixed string resource instead of the
				// exception text.
				showToast(getResources().getString(R.string.http_client_false));
			}

		});
		

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_login:
			username = et_username.getText().toString();
			password=et_password.getText().toString();
			// Checks run in order and stop at the first failure: an empty phone with an empty
			// password reports only the phone.
			if(TextUtils.isEmpty(username))
			{
				showToast("请输入手机号码");
			}
			else if(!CheckValue.isMobileNO(username))
			{
				showToast("手机号码格式错误");
			}
			else if(TextUtils.isEmpty(password))
			{
				showToast("请输入密码");
			}
			else
			{
				// 异步httpclient提交接口
				toLogin();
			}
			break;

		default:
			break;
		}
	
	}


	//单一toast显示
	private void showToast(String msg){
		// One Toast is kept and its text swapped, so quick repeated messages replace each other
		// instead of queuing.
		if(mToast==null){
			mToast = Toast.makeText(this,msg, Toast.LENGTH_SHORT);		
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else
			mToast.setText(msg);
	
		mToast.show();
	}
	
	// 返回键直接关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen at once; returning false tells the system the key was not
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
