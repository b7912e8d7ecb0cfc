/*
 * Reads a string meta-data entry from the application's manifest. It returns null when the
 * application has no meta-data, when the key is absent, or when the package lookup fails.
 */
package com.example.freead.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Utils {

	/** AndroidManifest中application的meta-data */
	public static String getMetaValue(Context context, String key) {
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return meta == null ? null : meta.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
