/*
 * Hashes the string's UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lowercase
 * hex digits; any failure becomes IllegalStateException.
 */
package com.fentavia.tools;

import java.security.MessageDigest;

/**
 * 说明:字符串转MD5(32位小写)
 * 
 */
public class TOMD5 {
	/** 返回字符串的MD5值 */
	public static String MD5Test(String s) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(s.getBytes("utf-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
