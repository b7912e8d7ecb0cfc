package com.example.freead.view;

/**
 * 下拉刷新和上拉加载更多视图的接口
 */
public interface Pullable {
	/**
	 * 判断视图是否可以下拉 true表示可以下拉刷新，false表示不可以下拉刷新
	 */
    boolean canPullDown();
 
	/**
	 * 判断视图是否可以上拉 true表示可以上拉加载更多，false表示不可以上拉加载更多
	 */
    boolean canPullUp();
}
