/*
 * Gives a file's length in bytes, or 0 when the file does not exist.
 */
package com.dalromex.phone.util;

import java.io.File;

public class FileSizeUtil {

	/** 文件字节数,不存在时为 0 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}
}
