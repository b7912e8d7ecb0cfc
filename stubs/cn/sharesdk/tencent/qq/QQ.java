// Stand-in for the ShareSDK (outside SDK): the platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
