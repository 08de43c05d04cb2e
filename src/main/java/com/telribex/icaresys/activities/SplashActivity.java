/*
 * Launch screen that either auto-logs in with the phone number and password saved by LoginActivity
 * or, when either is missing, waits two seconds and opens LoginActivity. A successful auto-login
 * refreshes the stored userid and credentials and opens MainActivity on its order tab. Any other
 * outcome of the request, including error codes, parse failures and empty replies, shows a message
 * and then falls through to LoginActivity. The countdown is cancelled in onDestroy so it cannot
 * redirect after this screen is gone.
 */
package com.telribex.icaresys.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.tools.HttpUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

//延时跳转启动页
public class SplashActivity extends Activity {
	/**
	 * Sent as "to"; MainActivity treats 3 as its order tab.
	 */
	private final int ORDER=3;
	private final String APP="https://api.example/";
	private final String Coding="utf-8";
	private final String urls="?action=sys&do=login";
	private String result="";
	private final String SP_NAME="icaresys";//SharedPreferences
	private final String USERNAME="username";
	private final String PASSWORD="password";
	private final String USERid="userid";
	private String userid = "";
	private String username = "", password = "";
	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private Toast mToast;
	private TimeCount tc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		shared = getSharedPreferences(SP_NAME, MODE_PRIVATE);
		editor = shared.edit();
		username = shared.getString(USERNAME, "");
		password = shared.getString(PASSWORD, "");
		userid = shared.getString(USERid, "");
		// Both values are required; after MainActivity's exit path the password is empty, so the
		// timer path is taken.
		if(!TextUtils.isEmpty(username)&&!TextUtils.isEmpty(password)){
			//已经登录过的用户验证
			toLogin();
		}else{
			// Runs 2000 ms with 500 ms ticks; onTick is empty, so only onFinish matters.
			tc = new TimeCount(2000, 500);
			tc.start();	
		}
		

	}
	
	private void toLogin(){
		if(TextUtils.isEmpty(APP)||TextUtils.isEmpty(urls))
			return;
		RequestParams params=new RequestParams();
		params.put("mobile", username);
		params.put("password", password);
		String url=APP+urls+GetKey.getkey();
		HttpUtil.post(url,params,new AsyncHttpResponseHandler(){
			@Override
            public void onStart() {
                super.onStart();
                result="";//清空提交按钮结果
            }

            // All parsing happens here rather than in onSuccess, so the redirect check below runs
            // after every reply, whatever its outcome.
            @Override
            public void onFinish() {
                super.onFinish();
                if(!TextUtils.isEmpty(result)&&!result.equals("null")&&!result.equals("{}")){
            		try {
						JSONObject json=new JSONObject(result);//json解析
						String rcode=json.getString("code");
						if(rcode.equals("000")){
							//将用户输入用户名跟密码缓存起来
							JSONObject js = json.getJSONObject("data");
							userid = js.getString("userid");
							editor.putString(USERid, userid);
							editor.putString(USERNAME, username);
							editor.putString(PASSWORD, password);
							// commit writes synchronously, so the refreshed values are saved
							// before MainActivity starts.
							editor.commit();
							Intent it=new Intent(SplashActivity.this,
									MainActivity.class);
							it.putExtra("to", ORDER);// 声明默认订单模块					
							startActivity(it); // 启动一个新的Activity 
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							// finish is called here, so isFinishing below is true and the login
							// redirect is skipped.
							finish();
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
            		
            	}else{
					// Also reached when onSuccess got a non-200 status or failed to decode, since
					// result stays empty then.
					showToast("系统错误");
				}
                result="";//清空提交按钮结果
                //自动登录未成功时转到登录界面
                if(!isFinishing())
                	redirectto();
            }

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {


                // Only captures the body; a non-200 status leaves result empty for onFinish to
                // report.
                if (statusCode == 200) {
                    try {
                    	//获取服务器返回结果－json字符串
                        result = new String(responseBody,Coding);
                    } catch (UnsupportedEncodingException e) {

                        Log.i("字节流编码输出","-->失败"+e.toString());
                    }
                }
            	
			}

			@Override
			public void onFailure(Throwable e) {

				Log.e("登录", "-->登录失败" + e.toString());
				// If onFinish follows, its empty-body branch replaces this text in the same Toast
				// before redirecting.
				showToast(getResources().getString(R.string.http_client_false));
			}

		});
		

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending countdown so its onFinish cannot start LoginActivity after this activity
		// is destroyed.
		if(tc!=null)
			tc.cancel();
	}
	/*
	 * 定义一个倒计时的内部类 CountDownTimer类也是android内定的用于处理倒计时的类 
	 * 我们只需要写个类继承它 并实现onFinish()，onTick()方法即可 
	 * 其中onTick()，是在倒计时的过程中回调的方法
	 */
	private class TimeCount extends CountDownTimer {  
	    public TimeCount(long millisInFuture, long countDownInterval) {  
	        super(millisInFuture, countDownInterval);  
	    }  
	  
	    //计时过程
	    @Override        
	    public void onTick(long l) {  
	          
	    }  
	                  
	    //计时完毕时触发   
	    @Override        
	    public void onFinish() { 
	    	redirectto();    
	    }  
	} 


	/**
	 * 跳转登录界面
	 */
	private void redirectto() {
		// Shared by the countdown and a failed auto-login; finishing here removes the splash from
		// the back stack.
		Intent it = new Intent(SplashActivity.this, LoginActivity.class); 
		startActivity(it);
		overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
		finish();
	}
	private void showToast(String msg){
		// One Toast is reused, so a newer message replaces the shown one instead of queuing behind
		// it.
		if(mToast==null){
			mToast = Toast.makeText(this,msg, Toast.LENGTH_SHORT);		
			mToast.setGravity(Gravity.CENTER, 0, 0);
		}
		else
			mToast.setText(msg);
	
		mToast.show();
	}
}
