// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
	public static final String NAME = "WechatMoments";
}
