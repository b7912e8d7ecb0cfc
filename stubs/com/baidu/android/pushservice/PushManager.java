// Stand-in for the Baidu push SDK (outside SDK): startWork records the key push was started with
// in the SharedPreferences "pushservice" (api_key, login_type).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
		context.getSharedPreferences("pushservice", Context.MODE_PRIVATE).edit()
				.putString("api_key", apiKey).putInt("login_type", loginType).commit();
	}
}
