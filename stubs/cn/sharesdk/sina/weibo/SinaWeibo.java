// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
