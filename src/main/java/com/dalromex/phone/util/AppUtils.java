/*
 * Reads the installed package's version name from PackageManager, giving an empty string when the
 * lookup fails.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

	/** 应用的版本名 */
	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
