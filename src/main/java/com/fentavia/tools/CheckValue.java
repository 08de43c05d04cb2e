/*
 * Validates a phone number by a whole-string regex match; for example 1380013800, with ten digits,
 * fails.
 */
package com.fentavia.tools;

import java.util.regex.Pattern;

/**
 * 说明:输入值的格式检查
 * 
 */
public class CheckValue {
	/** 手机号码:1开头的11位数字,第二位为3-9 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 判断是否为手机号码 */
	public static boolean isMobileNO(String mobiles) {
		return MOBILE.matcher(mobiles).matches();
	}
}
