/*
 * A single helper that tests whether a string is null or blank.
 */
package com.dalromex.phoneSdk.util;

public class baseUtil {

	/** null 或只有空白时为真 */
	public static boolean isNullString(String value) {
		return value == null || value.trim().length() == 0;
	}
}
