// Stand-in for the ShareSDK (outside SDK): a named platform that shares without network and
// reports the outcome (onComplete, with the shared params) to its listener on the main thread.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;

public class Platform {
	public static final int ACTION_SHARE = 9;
	private final Context context;
	private final String name;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.context = context;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(final HashMap<String, Object> params) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(Platform.this, ACTION_SHARE, params);
			}
		});
	}
}
