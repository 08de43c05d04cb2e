/*
 * Wraps one shared AsyncHttpClient behind static GET and POST helpers. Every call, and any caller
 * of getClient, uses this same instance and its 2000 ms timeout, set once when the class loads.
 */
package com.telribex.icaresys.tools;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * 说明:http请求类(get or post 封装类)
 * 
 */
public class HttpUtil {
	private static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(2000);// 请求超时时间
	}

	public static void get(String urlString, AsyncHttpResponseHandler res) // 用一个完整url获取一个string对象
	{
		client.get(urlString, res);
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) // url里面带参数
	{
		client.get(urlString, params, res);
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) // 带参数的post请求
	{
		client.post(urlString, params, res);
	}

	/**
	 * 不带参数，获取流
	 */
	public static void get(String uString, BinaryHttpResponseHandler bHandler) {
		client.get(uString, bHandler);

	}

	/**
	 * Settings changed on the returned client apply to all later requests made through this class.
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

}
