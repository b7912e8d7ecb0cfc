/*
 * Debug-only logging wrappers: messages reach Logcat only when BuildConfig.DEBUG is true, so
 * release builds log nothing through these methods.
 */
package com.example.freead.util;

import android.util.Log;

import com.example.freead.BuildConfig;

public class LLog {

	public static void d(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.d(tag, msg);
	}

	public static void v(String tag, String msg) {
		if (BuildConfig.DEBUG) Log.v(tag, msg);
	}
}
