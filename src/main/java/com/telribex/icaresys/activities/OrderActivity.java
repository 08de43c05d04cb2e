/*
 * Shows one care-service order, loaded by the id passed in the launching Intent, and lets the user
 * move it through its stages. onCreate binds the views in init, then getdata sends a Volley
 * request whose JSON fills the header, fee, carer and cared-for sections and sets the status and
 * mode fields; showStatus then paints a four-step progress bar from status. The single status
 * button dispatches on that status to toConfirm, toStart or toEnd. Each of these sends an HttpUtil
 * GET whose handler callbacks share the result field; the first two reload through getdata on
 * success, while toEnd returns the ORDERLIST result code and closes. Leaving by the back button or
 * back key returns ORDERLIST only when isChange was set by a successful accept or start.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telribex.icaresys.R;
import com.telribex.icaresys.tools.GetKey;
import com.telribex.icaresys.tools.HttpUtil;
import com.telribex.icaresys.views.ToastUtils;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.image.SmartImageView;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 此类作用说明：订单的界面处理
 *
 */
public class OrderActivity extends Activity implements OnClickListener {

	/**
	 * Result code handed back to the caller when the order changed; set in onClick, in onKeyDown
	 * and after a successful end of service.
	 */
	private final int ORDERLIST = 18;
	/**
	 * Passed as the "to" extra to MainActivity when no user id is stored.
	 */
	private final int EXIT = 17;
	//接口
	private final String APP="http://service.example/";
	/**
	 * Query fragment placed between the order id and the stored user id in every request URL.
	 */
	private final String USERID="&userid=";
	/**
	 * Charset used to turn the HttpUtil response bytes into the result string.
	 */
	private final String Coding="utf-8";
	/**
	 * Detail query; getdata appends the order id, then USERID, the user id and GetKey.getkey().
	 * The three queries below are completed the same way for accept, start and end.
	 */
	private final String urls="?action=sys&do=orderdetail&orderid=";
	private final String url1="?action=sys&do=onmyorder&orderid=";
	private final String url2="?action=sys&do=startmyorder&orderid=";
	private final String url3="?action=sys&do=endmyorder&orderid=";
	/**
	 * Preferences file and key from which the user id is read again before every request.
	 */
	private final String SP_NAME ="icaresys";
	private final String USERid ="userid";
	/**
	 * Current user id; when it is empty, getdata redirects to MainActivity instead of loading.
	 */
	private String userid ="";
	private SharedPreferences shared;

	/**
	 * Progress indicator that each request method replaces with a new instance and cancels when
	 * that request ends; only the newest instance is held.
	 */
	private ToastUtils tu;
	/**
	 * Single Toast reused by showToast, so a new message replaces the visible one instead of
	 * queueing.
	 */
	private Toast mToast;
	/**
	 * Created in init and stopped in onDestroy; only the detail request goes through it, tagged
	 * with this activity.
	 */
	private RequestQueue mQueue; // volley请求队列

	// 声明控件
	private ImageButton ibtn_back;
	/**
	 * Empty/error overlay: GONE after a successful load, INVISIBLE after a server or parse error,
	 * VISIBLE with the retry button after a network error.
	 */
	private RelativeLayout rl_none;
	/**
	 * btn_none retries getdata; btn_status performs the next step for the current status.
	 */
	private Button btn_none, btn_status;
	/**
	 * Dots and connector bars between the four step labels; showStatus recolours all of them on
	 * every load.
	 */
	private ImageView image1, image2, image3;
	private View view1, view2, view3, view4, view5, view6;
	/**
	 * tv_status1-4 are the step icons and tv_statustext1-4 their captions, both driven by
	 * showStatus.
	 */
	private TextView tv_order, tv_time, tv_status1, tv_status2, tv_status3,
			tv_status4, tv_statustext1, tv_statustext2, tv_statustext3,
			tv_statustext4, tv_none;
	private LinearLayout ll_safe;
	private TextView tv_safe_price, tv_price, tv_total, tv_pay, tv_carename,
			tv_date, tv_careinfor, tv_caretype, tv_caresign, tv_careprice,
			tv_area, tv_becarename, tv_becareage, tv_becareaddress;
	/**
	 * iv_avatar1 shows the carer image from the avatar URL; iv_avatar2 is hidden in init and not
	 * set anywhere else.
	 */
	private SmartImageView iv_avatar1, iv_avatar2;

	// 数据变量
	private final String mode2 = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Display pattern for the service period: month, day, hour and minute, without the year and
	 * seconds that mode2 parses from the server's sdate and edate.
	 */
	private final String mode1 = "MM月dd号HH:mm";
	/**
	 * Created once in init and reused on every load; only the main-thread Volley callback uses
	 * them.
	 */
	private SimpleDateFormat matter1, matter2;
	/**
	 * status starts at "1", so btn_status maps to toConfirm until the first load replaces it;
	 * result holds the raw body of the latest HttpUtil call.
	 */
	private String result = "", id = "", storeid = "", status = "1", mode = "";
	/**
	 * Set after a successful accept or start, so that leaving returns ORDERLIST to the caller.
	 */
	private boolean isChange = false;

	/**
	 * init must run before getdata, because the request callbacks write to the views and getdata
	 * reads the preferences and the queue that init sets up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		ActionBar actionbar = getActionBar();
		actionbar.hide();
		init();
		getdata();
	}

	/*****
	 * 初始化将所需的资源统一获得初始化函数
	 */
	private void init() {
		// Registers this activity as click listener for back, retry, the status button and
		// ll_safe; clicks on ll_safe reach onClick but match no case there.
		ibtn_back = (ImageButton) findViewById(R.id.ibtn_back);
		ibtn_back.setOnClickListener(this);
		rl_none = (RelativeLayout) findViewById(R.id.rl_none);
		btn_none = (Button) findViewById(R.id.btn_none);
		btn_none.setOnClickListener(this);
		btn_status = (Button) findViewById(R.id.btn_status);
		btn_status.setOnClickListener(this);
		tv_none = (TextView) findViewById(R.id.tv_none);
		tv_order = (TextView) findViewById(R.id.tv_order);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_status1 = (TextView) findViewById(R.id.tv_status1);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		image1 = (ImageView) findViewById(R.id.image1);
		tv_status2 = (TextView) findViewById(R.id.tv_status2);
		view3 = findViewById(R.id.view3);
		view4 = findViewById(R.id.view4);
		image2 = (ImageView) findViewById(R.id.image2);
		tv_status3 = (TextView) findViewById(R.id.tv_status3);
		view5 = findViewById(R.id.view5);
		view6 = findViewById(R.id.view6);
		image3 = (ImageView) findViewById(R.id.image3);
		tv_status4 = (TextView) findViewById(R.id.tv_status4);
		tv_statustext1 = (TextView) findViewById(R.id.tv_statustext1);
		tv_statustext2 = (TextView) findViewById(R.id.tv_statustext2);
		tv_statustext3 = (TextView) findViewById(R.id.tv_statustext3);
		tv_statustext4 = (TextView) findViewById(R.id.tv_statustext4);
		ll_safe = (LinearLayout) findViewById(R.id.ll_safe);
		ll_safe.setOnClickListener(this);
		tv_safe_price = (TextView) findViewById(R.id.tv_safe_price);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_total = (TextView) findViewById(R.id.tv_total);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		iv_avatar1 = (SmartImageView) findViewById(R.id.iv_avatar1);
		tv_carename = (TextView) findViewById(R.id.tv_carename);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_careinfor = (TextView) findViewById(R.id.tv_careinfor);
		tv_caretype = (TextView) findViewById(R.id.tv_caretype);
		tv_caresign = (TextView) findViewById(R.id.tv_caresign);
		tv_careprice = (TextView) findViewById(R.id.tv_careprice);
		tv_area = (TextView) findViewById(R.id.tv_area);
		iv_avatar2 = (SmartImageView) findViewById(R.id.iv_avatar2);
		// Hidden here and not shown again, so only iv_avatar1 displays a picture.
		iv_avatar2.setVisibility(View.GONE);
		tv_becarename = (TextView) findViewById(R.id.tv_becarename);
		tv_becareage = (TextView) findViewById(R.id.tv_becareage);
		tv_becareaddress = (TextView) findViewById(R.id.tv_becareaddress);
		// The user id is not read here; each request method reads it from these preferences at the
		// time it builds its URL.
		shared = this.getSharedPreferences(SP_NAME, MODE_PRIVATE);
		mQueue = Volley.newRequestQueue(this);
		matter1 = new SimpleDateFormat(mode1);
		matter2 = new SimpleDateFormat(mode2);
		// 从别的地方将数据传过来
		id = this.getIntent().getStringExtra("id");
	}

	/*****
	 * 从服务器获取数据
	 */
	private void getdata() {
		// With the constants as shown this branch is not taken; it shows a no-interface message
		// and skips the request.
		if (TextUtils.isEmpty(urls) ||TextUtils.isEmpty(APP)) {
			tv_none.setText("没有开放本界面接口");
			btn_none.setVisibility(View.GONE);
			rl_none.setVisibility(View.GONE);
			return;
		} else {
			// With no stored user id, MainActivity is started with to=EXIT and the method returns
			// without a request; this activity itself is not finished.
			userid=shared.getString(USERid, "");
			if (TextUtils.isEmpty(userid)) {
				Intent it=new Intent(this,MainActivity.class);
				it.putExtra("to", EXIT);
				startActivity(it);
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
				return;
			}
		}
		// URL layout: APP, the detail query, the order id, "&userid=", the user id, then the
		// GetKey.getkey() text, all joined as plain strings.
		String url = APP+urls+id+USERID+userid+GetKey.getkey();
		tu = new ToastUtils(this);
		// A fresh ToastUtils is created for each load and cancelled at the end of both the success
		// and error callbacks.
		tu.showToastAlong();
		// Volley delivers both callbacks on the main thread, so they update views directly.
		StringRequest stringRequest = new StringRequest(url,
				new Listener<String>() {
					@Override
					public void onResponse(String result) {
						try {
							JSONObject json = new JSONObject(result);
							// A getString on a missing key throws JSONException, which abandons
							// the rest of the fill and shows the parse-error toast; fields set
							// before that point keep their new values.
							String code = json.getString("code");
							if (code.equals("000")) {
								// 头部订单号
								JSONObject js = json.getJSONObject("data");
								String order = js.getString("order_sn");
								// org.json's getString returns the text "null" for a JSON null,
								// hence the equals("null") checks throughout.
								if (order.equals("null"))
									order = "";
								tv_order.setText(order);
								// 获取状态值与模式值与门店值
								mode = js.getString("otype");
								storeid = js.getString("store_id");
								// showStatus must come after these assignments, since it reads
								// status and mode.
								status = js.getString("status");
								// 设置界面的状态值
								showStatus();
								if (storeid.equals("null"))
									storeid = "";
								// 下单时间
								String time = js.getString("add_time");
								if (time.equals("null"))
									time = "";
								tv_time.setText(time);

								// 支付金额信息
								// 天数/保险
								String day=js.getString("quantity");
								// quantity is the count shown against the carer price and days the
								// count shown against insurance; a null or empty count becomes
								// "0".
								if (day.equals("null")||TextUtils.isEmpty(day)) {
									day="0";
								}
								String sday=js.getString("days");
								if (sday.equals("null")||TextUtils.isEmpty(sday)) {
									sday="0";
								}
								String safeprice = js.getString("insurance");
								if (safeprice.equals("null")||TextUtils.isEmpty(safeprice))
									safeprice = "0";
								// Display only, no arithmetic: insurance "5" with days "3" shows
								// ¥5x3; the totals come from goods_amount and pay_amount instead.
								tv_safe_price.setText("¥"+ safeprice+ "x"+sday);
								// 护理费/护工价格
								String price = js.getString("price");
								if (price.equals("null")||TextUtils.isEmpty(price))
									price = "0";
								tv_price.setText("¥"+ price + "x"+ day);
								// tv_careprice gets the bare price, without the ¥ sign or the
								// count.
								tv_careprice.setText(price);
								// 应付金额goods_amount
								String total = js.getString("goods_amount");
								if (total.equals("null")||TextUtils.isEmpty(total))
									total = "0";
								tv_total.setText("¥"+total);
								// 实付金额
								String pay = js.getString("pay_amount");
								if (pay.equals("null")||TextUtils.isEmpty(pay))
									pay = "0";
								tv_pay.setText("¥"+pay);
								// 护工基本信息
								String carepic = js.getString("avatar");
								// An empty or null avatar clears the image, so a reload does not
								// keep an earlier picture.
								if (!(TextUtils.isEmpty(carepic) || carepic.equals("null")))
									iv_avatar1.setImageUrl(carepic);
								else
									iv_avatar1.setImageBitmap(null);
								String carename = js.getString("store_name");
								if (carename.equals("null"))
									carename = "";
								tv_carename.setText(carename);

								// 日期
								String st = js.getString("sdate");
								String et = js.getString("edate");
								try {
									// sdate and edate must both match mode2; if either fails to
									// parse, tv_date keeps its previous text and only a log line
									// is written.
									Date sd = matter2.parse(st);
									Date ed = matter2.parse(et);
									String stime = matter1.format(sd);
									String etime = matter1.format(ed);
									tv_date.setText(stime + "-" + etime);
								} catch (ParseException e) {
									Log.e("date", "==>" + e.getMessage());
								}

								// 护工类型
								String carer = js.getString("cate_name");
								String caretype = js.getString("goods_name");
								if (carer.equals("null"))
									carer = "";
								if (caretype.equals("null"))
									caretype = "";
								// Joins category and goods name with a dash only when both exist:
								// "A" and "B" give A-B, and a missing one leaves just the other.
								if (!TextUtils.isEmpty(caretype)&&!TextUtils.isEmpty(carer))
									tv_caretype.setText(carer+"-"+ caretype);
								else
									tv_caretype.setText(carer+caretype);
								// 特长
								String caresign = js.getString("impression");
								if (caresign.equals("null"))
									caresign = "";
								tv_caresign.setText(caresign);
								// 简介
								String hometown = js.getString("hometown");
								// Each present part carries its own suffix and tab separator; for
								// example an empty hometown, birthdate "35" and careday "4" give
								// 35岁\t护龄4年.
								if (!(hometown.equals("null")||TextUtils.isEmpty(hometown))) {
									hometown+="人"+"\t";
								}else {
									hometown="";
								}
								String careage = js.getString("birthdate");
								if (!(careage.equals("null")||TextUtils.isEmpty(careage))) {
									careage+="岁"+"\t";
								}else {
									careage="";
								}
								String workyear = js.getString("careday");
								if (!(workyear.equals("null")||TextUtils.isEmpty(workyear))) {
									workyear="护龄"+workyear+"年";
								}else {
									workyear="";
								}

								tv_careinfor.setText(hometown+careage+workyear);
								// 地址
								String arealist = js.getString("region");
								if (arealist.equals("null"))
									arealist = "";
								tv_area.setText(arealist);
								// 被护理者基本信息
								String becarename = js.getString("real_name");
								if (becarename.equals("null"))
									becarename = "";
								tv_becarename.setText(becarename);
								String becareage = js.getString("age");
								// An age of "70" is shown as 70岁; a null or empty age leaves the
								// field blank.
								if (!(becareage.equals("null")||TextUtils.isEmpty(becareage))) {
									becareage+="岁";
								}else {
									becareage="";
								}
								tv_becareage.setText(becareage);
								String becareaddress = js.getString("address");
								if (becareaddress.equals("null"))
									becareaddress = "";
								tv_becareaddress.setText(becareaddress);

								// Success hides the overlay entirely; the error branches below
								// leave it INVISIBLE instead.
								rl_none.setVisibility(View.GONE);
							} else if (!TextUtils.isEmpty(code)) {
								// code不为空时显示服务器返回的Message
								showToast(json.getString("message"));
								// Failure reported by the server: its message field is shown as it
								// is.
								rl_none.setVisibility(View.INVISIBLE);
							} else {
								showToast("返回状态值错误");
								rl_none.setVisibility(View.INVISIBLE);
							}
						} catch (JSONException e) {
							Log.e("json", "==>" + e.getMessage());
							showToast("返回值解析错误");
							rl_none.setVisibility(View.INVISIBLE);
						}
						// Placed after the try, so the indicator is cancelled on success, server
						// error and parse error alike.
						tu.cancel();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP failure: the overlay appears with its retry button,
						// whose click calls getdata again.
						Log.d("error", "==>" + error.toString());
						tv_none.setText(getResources().getString(
								R.string.http_client_false));
						btn_none.setVisibility(View.VISIBLE);
						rl_none.setVisibility(View.VISIBLE);
						tu.cancel();
					}
				});
		// The tag lets onDestroy cancel this request if it is still pending.
		stringRequest.setTag(this);
		mQueue.add(stringRequest);
	}

	/****
	 * 手动确认受理订单
	 */
	private void toConfirm() {
		// Returns without a message when the constants are empty; unlike getdata it does not check
		// whether the user id is empty.
		if (TextUtils.isEmpty(APP) || TextUtils.isEmpty(url1)) {
			return;
		}
		userid=shared.getString(USERid, "");
		// Same URL layout as getdata, using the accept query.
		String url = APP + url1+ id+USERID+userid+GetKey.getkey();
		tu = new ToastUtils(this, "提交受理");
		// The callbacks share the result field: onStart clears it, onSuccess stores the body, and
		// onFinish, which runs after onSuccess or onFailure, parses and clears it.
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only a 200 body is kept; with any other code result stays empty, and parsing it
				// in onFinish throws, which leads to the parse-error toast.
				if (statusCode == 200) {
					try {
						// 应答为可读字符串
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("confirm", "-->" + error.toString());
				showToast(getResources().getString(R.string.http_client_false));
			}

			@Override
			public void onFinish() {
				// Parsing sits in onFinish rather than onSuccess, so the outcome toast and the
				// indicator cancel happen once per call whatever the result.
				super.onFinish();
				tu.cancel();
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("000")) {
						showToast("受理成功");
						// Marks the order as changed and reloads it, so the server's new status
						// decides what btn_status does next.
						isChange = true;
						getdata();
					} else if (!TextUtils.isEmpty(code)) {
						// code不为空时显示服务器返回的Message
						showToast(json.getString("message"));
					} else {
						showToast("返回状态值错误");
					}
				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("返回值解析错误");
				}
				// Cleared so that a later call does not parse an earlier body.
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

	/****
	 * 手动开始服务登记
	 */
	private void toStart() {
		// Same structure as toConfirm, using the start query; on success the order is reloaded and
		// the screen stays open.
		if (TextUtils.isEmpty(APP) || TextUtils.isEmpty(url2)) {
			return;
		}
		userid=shared.getString(USERid, "");
		String url =APP+url2+ id+USERID+userid+GetKey.getkey();
		tu = new ToastUtils(this, "正在登记");
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					try {
						// 应答为可读字符串
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("start", "-->" + error.toString());
				showToast(getResources().getString(R.string.http_client_false));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				tu.cancel();
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("000")) {
						showToast("开始服务登记成功");
						isChange = true;
						getdata();
					} else if (!TextUtils.isEmpty(code)) {
						// code不为空时显示服务器返回的Message
						showToast(json.getString("message"));
					} else {
						showToast("返回状态值错误");
					}
				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("返回值解析错误");
				}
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

	/****
	 * 手动服务结束登记
	 */
	private void toEnd() {
		// Same structure again, using the end query, but success closes the screen instead of
		// reloading.
		if (TextUtils.isEmpty(APP) || TextUtils.isEmpty(url3)) {
			return;
		}
		userid=shared.getString(USERid, "");
		String url = APP +url3+ id+USERID+userid+GetKey.getkey();
		tu = new ToastUtils(this, "正在登记");
		HttpUtil.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					try {
						// 应答为可读字符串
						result = new String(responseBody, Coding);
					} catch (UnsupportedEncodingException e) {
						Log.i("字节流编码输出", "-->失败" + e.toString());
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				Log.e("end", "-->" + error.toString());
				showToast(getResources().getString(R.string.http_client_false));
			}

			@Override
			public void onFinish() {
				super.onFinish();
				tu.cancel();
				try {
					JSONObject json = new JSONObject(result);
					String code = json.getString("code");
					if (code.equals("000")) {
						showToast("服务结束登记成功");
						// Ending the service returns ORDERLIST whether or not isChange is set,
						// then closes with the same slide animation as the back path.
						Intent it = getIntent();
						setResult(ORDERLIST, it);
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					} else if (!TextUtils.isEmpty(code)) {
						// code不为空时显示服务器返回的Message
						showToast(json.getString("message"));
					} else {
						showToast("返回状态值错误");
					}
				} catch (JSONException e) {
					Log.e("json", "==>" + e.getMessage());
					showToast("返回值解析错误");
				}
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

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; views without a matching case fall through to default and do
		// nothing.
		switch (v.getId()) {
		case R.id.ibtn_back:
			// Without a successful accept or start, the caller receives the default result instead
			// of ORDERLIST.
			if (isChange) {
				Intent it = getIntent();
				setResult(ORDERLIST, it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.btn_none:
			// Retry runs only when the Intent supplied a non-empty order id.
			if (!TextUtils.isEmpty(id)) {
				getdata();
			}
			break;
		case R.id.btn_status:
			// "1", "2" and "3" map to accept, start and end; any other status does nothing, and
			// showStatus hides the button for those values.
			if (status.equals("1")) {
				toConfirm();
			} else if (status.equals("2")) {
				toStart();
			} else if (status.equals("3")) {
				toEnd();
			}
		default:
			break;
		}
	}

	/****
	 * 根据返回的状态值，决定按钮显示状态
	 */
	private void showStatus() {
		// Every branch sets each step icon, dot, bar and caption, so a reload fully repaints the
		// bar from the new status.
		if (status.equals("0")) {
			tv_status1.setBackgroundResource(R.drawable.icon_todo);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view2.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view3.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view4.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			if (mode.equals("0")) {
			} else {
			}
			// Status "0" draws the same all-pending bar as "1" but hides the button.
			btn_status.setVisibility(View.GONE);
		} else if (status.equals("1")) {
			tv_status1.setBackgroundResource(R.drawable.icon_todo);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view2.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view3.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view4.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			// Status "1": no step is done yet; the button offers acceptance, which onClick routes
			// to toConfirm.
			btn_status.setText("确认受理");
			btn_status.setVisibility(View.VISIBLE);
		} else if (status.equals("2")) {
			// Status "2": only the first step icon and caption are marked done, while dots and
			// bars stay pending; the button offers the start of service.
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view2.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view3.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view4.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			btn_status.setText("开始服务");
			btn_status.setVisibility(View.VISIBLE);
		} else if (status.equals("3")) {
			// Status "3": icons 1-2, dot 1, bars view1-view2 and captions 1-2 use the done look,
			// and the button offers the end of service.
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view3.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view4.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			btn_status.setText("服务结束");
			btn_status.setVisibility(View.VISIBLE);
		} else if (status.equals("4")) {
			// Status "4": three step icons, two dots and bars view1-view4 are done; the button is
			// hidden.
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_done);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_done);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view3.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view4.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			btn_status.setVisibility(View.GONE);
		} else if (status.equals("5")) {
			// Status "5": every step icon, dot, bar and caption is done; the button is hidden.
			tv_status1.setBackgroundResource(R.drawable.icon_done);
			tv_status2.setBackgroundResource(R.drawable.icon_done);
			tv_status3.setBackgroundResource(R.drawable.icon_done);
			tv_status4.setBackgroundResource(R.drawable.icon_done);
			image1.setImageResource(R.drawable.icon_point_done);
			image2.setImageResource(R.drawable.icon_point_done);
			image3.setImageResource(R.drawable.icon_point_done);
			view1.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view2.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view3.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view4.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view5.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			view6.setBackgroundColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_purple));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_purple));
			btn_status.setVisibility(View.GONE);
		} else {
			// Any other value, including a "null" text from the server, draws the all-pending bar
			// and hides the button.
			tv_status1.setBackgroundResource(R.drawable.icon_todo);
			tv_status2.setBackgroundResource(R.drawable.icon_todo);
			tv_status3.setBackgroundResource(R.drawable.icon_todo);
			tv_status4.setBackgroundResource(R.drawable.icon_todo);
			image1.setImageResource(R.drawable.icon_point_todo);
			image2.setImageResource(R.drawable.icon_point_todo);
			image3.setImageResource(R.drawable.icon_point_todo);
			view1.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view2.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view3.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view4.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view5.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			view6.setBackgroundColor(getResources()
					.getColor(R.color.color_green));
			tv_statustext1.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext2.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext3.setTextColor(getResources().getColor(
					R.color.color_green));
			tv_statustext4.setTextColor(getResources().getColor(
					R.color.color_green));
			btn_status.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only the Volley requests tagged with this activity; the HttpUtil calls from the
		// action methods do not go through this queue.
		if (mQueue != null) {
			mQueue.cancelAll(this);
			mQueue.stop();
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
	 * 显示信息方法 showToast
	 * 
	 * @param str 显示的文字
	 */
	private void showToast(String str) {
		// The Toast is created once and centered; later calls only swap its text and show it
		// again.
		if (mToast == null) {
			mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(str);
		}
		mToast.show();
	}

	/**
	 * 重写的按下键盘事件
	 * 
	 * @param keyCode
	 * @param event
	 * @return boolean 返回类型
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button in onClick: ORDERLIST is returned only when isChange is set,
		// then the activity finishes with the slide animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isChange) {
				Intent it = getIntent();
				setResult(ORDERLIST, it);
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return false;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

}
