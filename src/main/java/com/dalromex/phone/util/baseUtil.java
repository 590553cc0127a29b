/*
 * Adds static helpers to the SDK's baseUtil: digit and Chinese-character checks, a runtime
 * permission check, file deletion, great-circle distance, and clean-up of a recording file name.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.io.File;

/** 常用判断与文件工具;isNullString 来自 SDK 的 baseUtil */
public class baseUtil extends com.dalromex.phoneSdk.util.baseUtil {

	/** 全部是数字(空串与 null 为假) */
	public static boolean isNumeric(String value) {
		return value != null && value.matches("[0-9]+");
	}

	/** 权限是否已授予 */
	public static boolean checkPermission(Context ctx, String permission) {
		return ContextCompat.checkSelfPermission(ctx, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean deleteFile(String aFile) {
		// The String overload delegates to the File one, so both give false for null, a missing
		// file or a failed delete.
		return aFile != null && deleteFile(new File(aFile));
	}

	public static boolean deleteFile(File aFile) {
		return aFile != null && aFile.exists() && aFile.delete();
	}

	/** 两个经纬度之间的球面距离,单位公里 */
	public static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		// Haversine formula on a sphere of radius 6371 km; for example, points one degree of
		// latitude apart give about 111.2 km.
		return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** 录音文件名:没有可用的名字时为 "" */
	public static String getRightFileName(String recordFile) {
		// The literal text "null", in any case and with surrounding spaces, counts as no name, as
		// does anything isNullString rejects.
		if (isNullString(recordFile) || "null".equalsIgnoreCase(recordFile.trim())) {
			return "";
		}
		// Trims the name and turns backslashes into forward slashes; for example, " a\b.amr "
		// gives "a/b.amr".
		return recordFile.trim().replace('\\', '/');
	}

	/** 含有汉字 */
	public static boolean isChineseChar(String value) {
		// True when any character falls in U+4E00–U+9FA5, the main CJK Unified Ideographs block.
		return value != null && value.matches(".*[\\u4e00-\\u9fa5].*");
	}
}
