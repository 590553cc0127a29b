/*
 * Static helpers that convert between epoch milliseconds, formatted date strings and
 * yyyyMMddHHmmss numbers, using SimpleDateFormat in the device's default time zone.
 */
package com.dalromex.phoneSdk.util;

import java.text.Format;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {
	/**
	 * Formats a count of seconds. For example, 3725 gives 62 minutes, which is at least 60, so
	 * 2分5秒 becomes 1时2分5秒, while 125 gives 2分5秒. Hours are not capped at 24.
	 */
	public static String getTime_S(int time) {
		// 计算秒
		int ss = time % 60;
		String ret = ss + "秒";
		// 计算分
		int num = time / 60;
		if (num < 60) {
			ret = num + "分" + ret;
		} else {
			// 计算时
			ss = num % 60;
			ret = ss + "分" + ret;
			num = num / 60;
			ret = num + "时" + ret;
		}
		return ret;
	}

	public static String format(long milliseconds, String pattern) {
		// Zero is treated as no time and yields an empty string.
		if (milliseconds == 0) {
			return "";
		}
		Format df = new SimpleDateFormat(pattern);
		return df.format(new Date(milliseconds));
	}

	public static String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Returns the local date and time as a digit string read as a number, so later times compare
	 * as larger values.
	 */
	public static long getTime_long(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return Long.parseLong(sdf.format(date));
	}

	public static String getTime_E(long time) {
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		return sdf.format(date);
	}

	/**
	 * True when the time falls on the same local calendar day as now.
	 */
	private static boolean isNow(long time) {
		Date now = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
		String nowDay = sf.format(now);
		Date date = new Date(time);
		String day = sf.format(date);
		return day.equals(nowDay);
	}

	public static long getNowTime() {
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		return Long.parseLong(sf.format(new Date()));
	}

	/**
	 * Returns the parsed epoch milliseconds, or the passed result unchanged when the text does not
	 * match the pattern.
	 */
	public static long getNowTime(String time, long result) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			result = date.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static long getNowDateTime(String time) {
		long time1;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			time1 = date.getTime();
		} catch (ParseException e) {

			// Falls back to date-only text, read as local midnight, and then to the current time.
			try {
				sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = sdf.parse(time);
				time1 = date.getTime();
			} catch (ParseException e1) {

				e1.printStackTrace();
				time1 = System.currentTimeMillis();
			}
		}
		return time1;
	}

	public static long getYYYYMMDDDateTime(String time) {
		long ret = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(time);
			sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String atime = sdf.format(date);
			ret = Long.parseLong(atime);
		} catch (ParseException e) {
			e.printStackTrace();
			// Zero marks text that does not parse.
			ret = 0;
		}
		return ret;
	}

	public static String getTime(String time) {
		// Expects epoch milliseconds as decimal text; a non-number throws NumberFormatException.
		Date date = new Date(Long.parseLong(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public static long getCustTime() {
		// Start of today at local midnight, in epoch milliseconds.
		Calendar currentDate = Calendar.getInstance();
		currentDate.setTimeInMillis(System.currentTimeMillis());
		currentDate.set(Calendar.HOUR_OF_DAY, 0);
		currentDate.set(Calendar.MINUTE, 0);
		currentDate.set(Calendar.SECOND, 0);
		currentDate.set(Calendar.MILLISECOND, 0);
		return currentDate.getTimeInMillis();

	}

}
