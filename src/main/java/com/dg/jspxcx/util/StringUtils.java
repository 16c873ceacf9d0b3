/*
 * Static string helpers that stand alone and share no state except the character pool used for
 * random strings. They convert text to numbers with a fallback value, format a count of seconds as
 * a clock, and pull the millisecond digits out of a JSON date literal so they can be formatted as
 * a local date-time.
 */
package com.dg.jspxcx.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 字符串工具
 */
public class StringUtils {
	private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * 生成指定长度的随机字符串
	 */
	public static String getRandomString(int length) {
		Random random = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 in CHARS. A length of zero or less
			// gives an empty string.
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static int toInt(String str, int defValue) {
		try {
			// Surrounding whitespace is trimmed first, so " 42 " gives 42. Null, empty or
			// out-of-range text throws here and returns defValue instead.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static double toDouble(String str, double defValue) {
		try {
			return Double.parseDouble(str.trim());
		} catch (Exception e) {
			return defValue;
		}
	}

	public static boolean isInt(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 秒数转为 时:分:秒
	 */
	public static String secToTime(int time) {
		// For example, 3725 seconds gives 3725/3600 = 1 hour, 125/60 = 2 minutes and 5 seconds,
		// shown as 01:02:05.
		return String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
	}

	/**
	 * 取出/Date(1438765432000)/中的毫秒数
	 */
	public static String getJsonDateMillis(String jsonDate) {
		// Reads digits from just after the first '(' up to the first non-digit. With no '(' at
		// all, indexOf gives -1, so start is 0 and any leading digits are taken.
		int start = jsonDate.indexOf("(") + 1;
		int end = start;
		while (end < jsonDate.length() && Character.isDigit(jsonDate.charAt(end))) {
			end++;
		}
		return jsonDate.substring(start, end);
	}

	/**
	 * 毫秒数转为 年-月-日 时:分:秒
	 */
	public static String ConvertJsonDateToDateString(String time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(time)));
	}
}
