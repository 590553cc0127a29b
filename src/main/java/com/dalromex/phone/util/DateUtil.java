/*
 * Static helpers that print millisecond timestamps in fixed patterns, parse "yyyy-MM-dd HH:mm:ss"
 * text back to milliseconds with different fallbacks on failure, and label a second count with
 * hours, minutes and seconds. Each call builds its own SimpleDateFormat, which uses the default
 * time zone and locale.
 */
package com.dalromex.phone.util;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 得到大概时间
	 */
	public static String getTime_S(int time) {
		String ret = "";
		// The seconds part is the remainder. For 3725 it is 5, and num becomes 62 whole minutes.
		int ss = time % 60;
		ret = ss + "秒";
		int num = time / 60;
		// Under an hour only minutes are prefixed, so 125 gives "2分5秒" and 0 gives "0分0秒".
		// Otherwise 3725 splits 62 minutes into 2 minutes and 1 hour, giving "1时2分5秒", with hours
		// not capped at a day.
		if (num < 60) {
			ret = num + "分" + ret;
		} else {
			ss = num % 60;
			ret = ss + "分" + ret;
			num = num / 60;
			ret = num + "时" + ret;
		}
		return ret;
	}

	public static String format(long milliseconds, String config) {
		String s = "";
		// Zero counts as no time and yields an empty string, not the epoch.
		if (milliseconds == 0)
			s = "";
		else {
			Format df = new SimpleDateFormat(config);
			Date d = new Date(milliseconds);
			s = df.format(d);
		}
		return s;
	}

	/**
	 * 得到时间
	 */
	public static String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
	/**
	 * 得到时间
	 */
	public static String getTime_date(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}
	
	public static String getTime_E(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * 判断是否为今天
	 */
	private static boolean isNow(long time) {
		Date now = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String nowDay = sf.format(now);
		Date date = new Date(time);
		String day = sf.format(date);
		// The check is for the same calendar day, done by comparing yyyyMMdd text, so the time of
		// day is ignored.
		return day.equals(nowDay);
	}

	/**
	 * 解析时间字符串为毫秒，失败时返回result
	 */
	public static long getNowTime(String time, long result) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			// On a ParseException the caller's fallback in result is returned unchanged.
			Date date = sdf.parse(time);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 解析时间字符串为毫秒，失败时返回当前时间
	 */
	public static long getNowDateTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long result = 0;
		try {
			Date date = sdf.parse(time);
			result = date.getTime();
		} catch (ParseException e) {
			// A full timestamp that fails is retried as a date alone, which gives midnight of that
			// day. If both parses fail, the current time is returned instead of 0.
			try {
				SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf1.parse(time);
				result = date.getTime();
			} catch (ParseException e1) {
				e1.printStackTrace();
				result = System.currentTimeMillis();
			}
		}
		return result;
	}

	/**
	 * 得到YYYYMMDDHHMMSS格式时间
	 */
	public static long getYYYYMMDDDateTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long ret = 0;
		try {
			Date date = sdf.parse(time);
			// The parsed instant is reprinted as yyyyMMddHHmmss digits and read as a long. Text
			// that fails to parse gives 0.
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
			String atime = sdf1.format(date);
			ret = Long.parseLong(atime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 毫秒字符串转为时间
	 */
	public static String getTime(String time) {
		// The argument must be a decimal millisecond count, or Long.parseLong throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}
}
