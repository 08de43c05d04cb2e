/*
 * Builds time-based signature parameters for requests and a JSON string that identifies the
 * device; the two methods share no state.
 */
package com.telribex.icaresys.tools;

import android.content.Context;
import android.text.TextUtils;

import com.fentavia.tools.TOMD5;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类说明:获取key的类
 */
public class GetKey {
	/** 密钥 */
	private static final String MD5HEAD="YOUR_SIGN_SECRET";
	/** 密钥头 */
	private static final String KEY="&sign=";
	/** 时间头 */
	private static final String TIME="&posttime=";

	private static String mode="yyyyMMddHHmmss";

	public  static String getkey() {
		//获得当前时间
		SimpleDateFormat matter=   new   SimpleDateFormat(mode);   
		Date  nowDate  =  new  Date();
		// One timestamp string, to the second, goes into both the signed text and posttime, so the
		// two always match.
		String date  =  matter.format(nowDate);   
		
		//获得MD5签名
		String md5=date+MD5HEAD;
		md5=TOMD5.MD5Test(md5);
		
		// The result has the form "&posttime=<yyyyMMddHHmmss>&sign=<digest>", ready to append
		// after an existing query parameter.
		md5=TIME+date+KEY+md5;
		return md5;
	}
	
	/**  
	 * 获取设备的基本信息,如 mac地址,设备ID.
	 * @param ctx 上下文（Application Context）
	 * @return Device information in String format.
	 */
	public static String getDeviceInfo(Context ctx) {  
	    try {
	        org.json.JSONObject json = new org.json.JSONObject();
	        android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) ctx
	                .getSystemService(Context.TELEPHONY_SERVICE);  
	  
	        String device_id = tm.getDeviceId();  
	  
	        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);  
	  
	        String mac = wifi.getConnectionInfo().getMacAddress();  
	        json.put("mac", mac);  
	  
	        // The device ID falls back to the Wi-Fi MAC and then to ANDROID_ID, each time only if
	        // the earlier value is null or empty; only the MAC is stored under "mac".
	        if( TextUtils.isEmpty(device_id) ){  
	            device_id = mac;  
	        }  
	  
	        if( TextUtils.isEmpty(device_id) ){  
	            device_id = android.provider.Settings.Secure.getString(ctx.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);   
	        }  
	  
	        json.put("device_id", device_id);  
	  
	        return json.toString();  
	    }catch(Exception e){  
	        e.printStackTrace();  
	    }  
	  
	    // Any exception along the way, such as a null manager, is printed, and null is returned
	    // instead of JSON.
	    return null;  
	}

}
