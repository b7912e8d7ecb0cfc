/*
 * Callback that hands back the name of the share platform the user picked.
 */
package cn.sharesdk.onekeyshare.finger;

/**
 * 选中分享平台的回调
 */
public interface OnSharedPlatformName {
	void platName(String platName);
}
