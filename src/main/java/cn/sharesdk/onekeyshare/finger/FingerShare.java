/*
 * Packs title, link, text and image link into a map under fixed keys, builds a ShareSDK Platform
 * for the given platform name, attaches the caller's listener and starts the share; the result
 * comes back only through that listener.
 */
package cn.sharesdk.onekeyshare.finger;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 一键分享：交给同名平台分享，结果回调给listener
 */
public class FingerShare {

	public void zdOnekeyShare(Context context, String platform, String title, String url, String text,
			String imageUrl, PlatformActionListener listener) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("title", title);
		params.put("url", url);
		params.put("text", text);
		params.put("imageUrl", imageUrl);
		Platform plat = new Platform(context, platform);
		plat.setPlatformActionListener(listener);
		plat.share(params);
	}
}
