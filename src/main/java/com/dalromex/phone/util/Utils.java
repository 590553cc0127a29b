/*
 * Small static checks for empty or digit-only strings, plus a formatter that renders the current
 * time with a SimpleDateFormat pattern in the default locale.
 */
package com.dalromex.phone.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/** null 或空串 */
	public static boolean CheckStringIsNull(String value) {
		return value == null || value.length() == 0;
	}

	/** 只含数字(空串为真,null 为假) */
	public static boolean IsNumBer(String value) {
		// The * quantifier is why an empty string passes here, unlike baseUtil.isNumeric, which
		// uses +.
		return value != null && value.matches("[0-9]*");
	}

	/** 当前时间按格式输出,如 "yyyy" */
	public static String FormatDateShort(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}
}
