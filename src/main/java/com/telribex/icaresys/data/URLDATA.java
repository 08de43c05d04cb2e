/*
 * Request building pieces: the base address, the response charset, and action query strings that
 * start with "?" and are appended to APP. The parameter prefixes start with "&" and follow an
 * action string. Actions ending in "orderid=" need the order id appended. TermsActivity builds its
 * address as APP + action + GetKey.getkey().
 */
package com.telribex.icaresys.data;

public class URLDATA {
	/** MD5密码私有串 */
	public final static String MD5PASS = "YOUR_MD5_SALT";

	/**
	 * Ends with "/" so that an action string gives "…example/?action=…".
	 */
	public final static String APP = "https://api.service.example/";

	/** 请求编码 */
	public final static String Coding = "utf-8";

	/** 请求登陆 */
	public final static String LOGIN = "?action=sys&do=login";
	/** 忘记密码 */
	public final static String FORGET = "?action=sys&do=getpwd";
	/** 请求验证码 */
	public final static String CODE = "?action=sys&do=code";
	/** 请求忘记密码验证码 */
	public final static String FORGET_CODE = "?action=sys&do=code&todo=getpwd";
	/** 服务协议 */
	public final static String UserTerms = "?action=sys&do=artile&todo=registration";
	/** 公司简介 */
	public final static String CompanyProfile = "";
	/** 关于我们 */
	public final static String AboutUs = "?action=sys&do=artile&todo=aboutus";
	/** 版本更新 */
	public final static String Version = "?action=sys&do=app";
	/** 订单列表 */
	public final static String OrderList = "?action=sys&do=orderlist";
	/** 订单详情 */
	public final static String OrderDetail = "?action=sys&do=orderdetail&orderid=";
	/** 开始订单请求 */
	public final static String OrderStart = "?action=sys&do=startmyorder&orderid=";
	/** 结束订单请求 */
	public final static String OrderEnd = "?action=sys&do=endmyorder&orderid=";
	/** 确认订单 */
	public final static String OrderConfirm = "?action=sys&do=onmyorder&orderid=";
	/** 意见反馈 */
	public final static String Feedback = "?action=sys&do=feedback";

	/** 请求用户ID */
	public final static String USERID = "&userid=";
	/** 分页 */
	public final static String PAGE = "&page=";
	/** 当前时间 */
	public final static String TIME = "&posttime=";
	/** 时间格式 */
	public final static String TIMETYPE = "yyyyMMddHHmmss";
	/** sign密匙 */
	public final static String KEY = "&sign=";
	/** Date */
	public final static String DATE = "&date=";
	/** 经度 */
	public final static String ATLON = "&lon=";
	/** 纬度 */
	public final static String ATLAT = "&lat=";

}
