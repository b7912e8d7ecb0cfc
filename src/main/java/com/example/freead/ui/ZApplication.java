/*
 * Sets up the shared image loader when the process starts and offers static helpers used across
 * the app. The helpers are one shared async HTTP client, a check that sorts the active network
 * into none, Wi-Fi or mobile, an SDK-level check, and an image-binding helper. setImage relies on
 * onCreate having run first, because it uses the ImageLoader singleton that onCreate configures
 * with default settings.
 */
package com.example.freead.ui;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;

import com.example.freead.util.Constant;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ZApplication extends Application {

	/**
	 * Result of isConnected.
	 */
	public enum NetState { NET_NO, NET_WIFI, NET_MOBILE }

	/**
	 * A single client for the whole process; getHttpClient hands the same instance to every
	 * caller.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	@Override
	public void onCreate() {
		super.onCreate();
		// This must happen before any setImage call, since the ImageLoader singleton needs a
		// configuration before displayImage can be used.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static AsyncHttpClient getHttpClient() {
		return client;
	}

	public static NetState isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// Having no active network and having one that is not connected both count as NET_NO.
		if (info == null || !info.isConnected()) return NetState.NET_NO;
		// Any connected type other than Wi-Fi, such as mobile data or ethernet, is reported as
		// NET_MOBILE.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NetState.NET_WIFI : NetState.NET_MOBILE;
	}

	/** 4.4起支持透明状态栏 */
	public static String gesSdkVersion() {
		// Callers compare the returned string: "success" means API 19 or higher.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? "success" : "fail";
	}

	/** uri: 完整地址、接口返回的相对路径(图片服务器) 或 "drawable://资源名"; cache: 内存和磁盘缓存 */
	public static void setImage(String uri, ImageView iv, boolean cache, ImageLoadingListener listener) {
		ImageLoader loader = ImageLoader.getInstance();
		if (uri.startsWith("drawable://")) {
			loader.cancelDisplayTask(iv);
			iv.setImageResource(iv.getResources().getIdentifier(uri.substring(11).replaceFirst("\\..*", ""), "drawable", iv.getContext().getPackageName()));
			return;
		}
		// A relative path such as "/a/b.jpg" loses its leading slash and is prefixed with
		// Constant.URL_IMAGE; anything that contains "://" is used unchanged.
		if (!uri.contains("://")) uri = Constant.URL_IMAGE + (uri.startsWith("/") ? uri.substring(1) : uri);
		// One flag turns both memory and disk caching on or off.
		loader.displayImage(uri, iv, new DisplayImageOptions.Builder().cacheInMemory(cache).cacheOnDisk(cache).build(), listener);
	}
}
