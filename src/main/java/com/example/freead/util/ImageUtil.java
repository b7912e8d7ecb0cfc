/*
 * Loads an image from a content Uri scaled down toward the screen's shorter side. It uses two
 * passes that share one Options object: a bounds-only decode, then a real decode with a
 * power-of-two sample size.
 */
package com.example.freead.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {

	/** 按屏幕短边缩小读取图片, 读不了时返回null */
	public static Bitmap compressImage2(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass fills only outWidth and outHeight; no bitmap is allocated.
			options.inJustDecodeBounds = true;
			decode(context, uri, options);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = Math.min(dm.widthPixels, dm.heightPixels);
			// For example, a 4000x3000 photo on a screen with a 1080-pixel short side gets a
			// sample size of 2, so it decodes to 2000x1500.
			options.inSampleSize = Utility.calculateInSampleSize(options, side, side);
			options.inJustDecodeBounds = false;
			return decode(context, uri, options);
		} catch (IOException e) {
			// A Uri that cannot be opened yields null instead of an exception.
			return null;
		}
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}
}
