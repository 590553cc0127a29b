/*
 * Decodes a local image file at reduced size and shows it in an ImageView, falling back to a
 * placeholder resource when nothing decodes.
 */
package com.dalromex.phone.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class ImageViewUtils {

	/** 显示本地图片(缩小到约 800 像素内);读不到时显示占位图 */
	public static void loadImage(Context context, String path, int placeholderRes, ImageView view) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// This bounds-only pass fills outWidth and outHeight without allocating pixels.
		BitmapFactory.decodeFile(path, opt);
		opt.inSampleSize = 1;
		// Doubles the sample size until the longer side fits 800: a 3000-pixel side goes 2 (1500),
		// then 4 (750), and stops at 4; if the bounds pass failed, the sizes are negative and the
		// loop never runs.
		while (Math.max(opt.outWidth, opt.outHeight) / opt.inSampleSize > 800) {
			opt.inSampleSize *= 2;
		}
		opt.inJustDecodeBounds = false;
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path, opt);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(placeholderRes);
		}
	}
}
