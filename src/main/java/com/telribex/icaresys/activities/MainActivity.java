/*
 * Hosts the order and personal-centre fragments behind a two-tab bottom bar, choosing the tab from
 * the "to" extra of whatever intent started or re-delivered it. The same extra can carry EXIT,
 * which clears the stored userid and password and returns to LoginActivity. On the first creation
 * per MyApp state, a Volley request compares the installed versionName with the server's and
 * offers a download dialog when they differ. That request is tagged with this activity and
 * cancelled in onDestroy, and Back needs two presses within three seconds to close.
 */
package com.telribex.icaresys.activities;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.icaresys.MyApp;
import com.telribex.icaresys.R;
import com.telribex.icaresys.fragments.MineFragment;
import com.telribex.icaresys.fragments.OrderFragment;
import com.telribex.icaresys.tools.GetKey;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	//标签对应序号
	private final int ORDER=3;
	private final int MINE=4;
	/**
	 * Not a tab: selectTab routes this value to toExit.
	 */
	private final int EXIT=0x11;
	private final String APP="https://api.example/";
	private final String urls="?action=sys&do=app";
	private final String SP_NAME="icaresys";//SharedPreferences
	private final String PASSWORD="password";
	private final String USERid="userid";
	/**
	 * Overwritten from MyApp in init, so the update check runs only while the application object
	 * still reports first use, even if this activity is recreated.
	 */
	private boolean isFirst = true;// 首次登录
	private Toast mToast;
	// 底部tab主控件
	private LinearLayout ll_order,ll_mine;
	// 底部导航标签图片、标签文字
	private ImageView iv_order,iv_mine;
	private TextView tv_order,tv_mine;
	//定义 Fragment 变量
	private OrderFragment order;
	private MineFragment mine;
	//RequestQueue对象
	private RequestQueue mQueue;

	private SharedPreferences shared;
	private SharedPreferences.Editor editor;
	private MyApp app;
	private Dialog dialog=null;
	private String appversion = "";
	private boolean isExit = false;
	/**
	 * Tracks the shown tab so onClick can skip replacing a fragment that is already visible.
	 */
	private int num=ORDER;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 隐藏标题栏
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		init();
	}
	
	private void init(){
		// 底部标签初始化
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_order.setOnClickListener(this);
		tv_order = (TextView) findViewById(R.id.tv_order);
		iv_order = (ImageView) findViewById(R.id.iv_order);
		ll_mine = (LinearLayout) findViewById(R.id.ll_mine);
		ll_mine.setOnClickListener(this);
		tv_mine = (TextView) findViewById(R.id.tv_mine);
		iv_mine = (ImageView) findViewById(R.id.iv_mine);
		mQueue = Volley.newRequestQueue(this);//RequestQueue对象		
		/**
		 * 检测更新
		 */
		app = (MyApp)getApplication();
		isFirst = app.getFirst();
		// The flag is cleared in MyApp before the request is sent, so a failed or ignored check is
		// not retried on recreation.
		if(isFirst && !TextUtils.isEmpty(urls) && !TextUtils.isEmpty(APP))
		{
			isFirst = false;
			app.setFirst(isFirst);
			// If the version lookup throws, appversion stays "" and any non-empty server version
			// triggers the prompt.
			try {
				appversion = getVersionName();//获取当前版本号
			} catch (Exception e) {
				Log.e("getversion", "==>"+e.toString());
			}
			String url=APP+urls+GetKey.getkey();
			StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
						@Override
						public void onResponse(String result) {
							//检测服务器是否有更新的版本
							if(result==null||result.equals("")||result.equals("null")||result.equals("{}"))
								return;
							try {
								JSONObject json = new JSONObject(result);
								String rcode=json.getString("code");
								if(rcode.equals("000")){
									JSONObject js=json.getJSONObject("data");
									String serveVersion = js.getString("app_version");
									final String vurl= js.getString("app_url");
									if(!TextUtils.isEmpty(serveVersion)&& !serveVersion.equals("null")){	
										// Plain string inequality, not an ordering: installed
										// "1.2" against server "1.1" still prompts.
										if(!appversion.equals(serveVersion))
										// 版本号不一样,检测服务器是否有更新，提示dialog
											Dialog(vurl);
									}
								}
								else if(!TextUtils.isEmpty(rcode))
									showToast(json.getString("message"));
								else
									showToast("返回状态错误");
							} catch (JSONException e) {
								Log.e("json", "-->失败" + e.getMessage());
								showToast("数据解析错误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("error", "==>"+error.toString());
						}
					});
			// Tagging with the activity lets onDestroy cancel just this request.
			stringRequest.setTag(this);
			mQueue.add(stringRequest);

		}
		
		selectTab();
		
	}
	
	//选择展示的fragment
	private void selectTab() {
		// 获取跳转过来的值,启动时默认显示订单列表		
		int f = getIntent().getIntExtra("to", ORDER);
		// Set before the switch, so num also holds EXIT when logging out.
		num=f;
		switch (f) {
		case ORDER:
			OnTabSelected(ORDER);
			break;
		case MINE:
			OnTabSelected(MINE);
			break;
		case EXIT:
			toExit();
			break;
		default:
			OnTabSelected(ORDER);
			break;
		}
	}
		
	/**
	 * Fragment instances are created once and reused; replace swaps the container content, then
	 * the chosen tab's icon and label are highlighted and the other's reset. Values other than
	 * ORDER and MINE change nothing.
	 */
	private void OnTabSelected(int n) {
		//订单
		if (n == ORDER) {
			if (order == null)
				order = new OrderFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container,order);
			transaction.commit();
			num=ORDER;
			iv_order.setImageResource(R.drawable.icon_order_on);
			tv_order.setTextColor(getResources().getColor(R.color.color_green));
			iv_mine.setImageResource(R.drawable.icon_mine);
			tv_mine.setTextColor(getResources().getColor(R.color.word_bottom));
		} 
		//个人中心
		else if (n == MINE) {
			//fragment持久化
			if (mine == null)
				mine = new MineFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.fragment_container, mine);
			transaction.commit();
			num=MINE;
			iv_order.setImageResource(R.drawable.icon_order);
			tv_order.setTextColor(getResources().getColor(R.color.word_bottom));
			iv_mine.setImageResource(R.drawable.icon_mine_on);
			tv_mine.setTextColor(getResources().getColor(R.color.color_green));		
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//将新的 Intent保存
		setIntent(intent);
		selectTab();//再执行上面的方法
	}
	
	/**
	 * Clears userid and password but keeps username, so LoginActivity pre-fills the phone, and
	 * SplashActivity, finding no password, skips auto-login.
	 */
	private void toExit() {
		shared=getSharedPreferences(SP_NAME, MODE_PRIVATE);
		editor=shared.edit();
		editor.putString(USERid, "");
		editor.putString(PASSWORD, "");
		editor.commit();
		Intent it = new Intent(this, LoginActivity.class); 
		startActivity(it);
		finish();
		
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_order:
			if (!(num==ORDER))
				OnTabSelected(ORDER);
			break;
		case R.id.ll_mine:
			if (!(num==MINE))
				OnTabSelected(MINE);
			break;
		default:
			break;
		}
	
	
	}

	/**
	 * Builds a fresh dialog on each call; the positive button hands vurl to whatever app handles
	 * ACTION_VIEW for it.
	 */
	protected void Dialog(final String vurl) {
		dialog = new AlertDialog.Builder(this)
				.setTitle("更新提示").setMessage("是否立刻更新？")
				.setPositiveButton("立刻更新", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(vurl));
						
						startActivity(i);
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();//创建对话框
		
		dialog.show();
	

	}

	/**
	 * Returns the installed package's versionName; a lookup failure propagates to the caller in
	 * init.
	 */
	private String getVersionName() throws Exception
	{
		//获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		//getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),0);
		String version = packInfo.versionName;
		return version;
	}


	@Override
	protected void onDestroy() {

		super.onDestroy();
		// 删除请求队列中带tag的请求，针对全部请求用mQueue.cancelAll()
		if(mQueue!=null){
			mQueue.cancelAll(this);
			mQueue.stop();
		}

		}

	//单一toast显示
	private void showToast(String msg){
		if(mToast==null){
			mToast = Toast.makeText(this,msg, Toast.LENGTH_SHORT);		
		}
		else
			mToast.setText(msg);
	
		mToast.show();
	}
	
	/**
	 * Receives the delayed message from onKeyDown and re-arms the double-press exit.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			isExit = false;
		};
	};
	
	// 拦截返回键为双击后再返回
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: Back at 0 s warns and starts the 3000 ms timer; Back at 2 s finishes; Back
			// at 4 s would only warn again.
			if (isExit == false) {
				isExit = true;
				String exit=getBaseContext().getResources().getString(R.string.again_exit);
				showToast(exit);
				handler.sendEmptyMessageDelayed(0, 3000);
				return true;
			} else {
				finish();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);

	}
	
	
}
