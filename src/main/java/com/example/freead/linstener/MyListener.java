/*
 * Answers pull-to-refresh and load-more events by waiting five seconds and then reporting
 * completion with code 0 to the layout that raised the event. No data is fetched.
 */
package com.example.freead.linstener;

import android.os.Handler;
import android.os.Message;

import com.example.freead.view.PullToRefreshLayout;

/**
 * 下拉刷新/加载更多 回调事件 监听器.
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {	
		// The Handler binds to the calling thread's Looper, so refreshFinish runs on that thread
		// once the delayed empty message arrives.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {			   
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		new Handler() {
			@Override
			public void handleMessage(Message msg) {		
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
