// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.tencent.qzone;

public class QZone {
	public static final String NAME = "QZone";
}
