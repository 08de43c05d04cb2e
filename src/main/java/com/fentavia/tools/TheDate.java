/*
 * Formats today's date moved by a number of days, using a SimpleDateFormat pattern; with
 * "yyyy-MM-dd" and -1 it gives yesterday.
 */
package com.fentavia.tools;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 说明:根据时间格式，得到偏移后的时间
 * 
 */
public class TheDate {
	/** 获得节点的时间 */
	@SuppressLint("SimpleDateFormat")
	public static String DayAdd(String mode, int dayNumber) {
		Date date = new Date();
		DateFormat dateFormat = new SimpleDateFormat(mode);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Negative counts move back, and month and year boundaries roll over.
		calendar.add(Calendar.DATE, (dayNumber));
		return dateFormat.format(calendar.getTime());
	}
}
