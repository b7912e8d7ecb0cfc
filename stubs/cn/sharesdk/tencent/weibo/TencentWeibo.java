// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.tencent.weibo;

public class TencentWeibo {
	public static final String NAME = "TencentWeibo";
}
