/*
 * Picks a BitmapFactory sample size by doubling while one more halving still leaves both
 * dimensions at or above the request. For example, 4000x3000 with 1080x1080 gives 2, because
 * 4000/4 = 1000 is below 1080.
 */
package com.example.freead.util;

import android.graphics.BitmapFactory;

public class Utility {

	/** 图片宽高都不小于reqWidth/reqHeight时的最大2的幂采样率 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int size = 1;
		while (options.outWidth / (size * 2) >= reqWidth && options.outHeight / (size * 2) >= reqHeight) size *= 2;
		return size;
	}
}
