// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
	public static final String NAME = "Wechat";
}
