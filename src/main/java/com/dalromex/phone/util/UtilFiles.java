/*
 * Resolves a Uri to a file path in up to three steps, each tried only when the one before gives
 * nothing. Callers get null for a null Uri or a failed copy. They may receive a copy in the cache
 * directory instead of the original file.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UtilFiles {

	/**
	 * 选取的文件在文件系统中的路径:file: 直接取路径,content: 先查 _data 列,
	 * 查不到时复制到应用缓存目录。
	 */
	public static String getFileAbsolutePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cur = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
		if (cur != null) {
			try {
				int col = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
				// The column may be missing (index -1), the cursor empty or the value null; each
				// of these falls through to the copy below.
				if (col >= 0 && cur.moveToFirst() && cur.getString(col) != null) {
					return cur.getString(col);
				}
			} finally {
				// finally closes the cursor on the early return as well.
				cur.close();
			}
		}
		try {
			// Characters other than letters, digits, underscore, dot and hyphen become
			// underscores; a later copy with the same name overwrites the earlier one.
			File file = new File(context.getCacheDir(), uri.getLastPathSegment().replaceAll("[^\\w.\\-]", "_"));
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// Copies in 8 KB chunks until read returns -1 at end of stream.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
