/*
 * Shows short or long toasts. The two direct methods run on the calling thread, while toastError
 * posts to the main looper so that it can be called from a background callback.
 */
package com.example.freead.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	public static void ToastShortMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastLongMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** 可在任意线程调用(如分享回调) */
	public static void toastError(final Context context, final String msg) {
		// Posting to the main looper makes the toast run on the UI thread, whatever thread the
		// caller is on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ToastShortMessage(context, msg);
			}
		});
	}
}
