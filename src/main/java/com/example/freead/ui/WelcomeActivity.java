/*
 * Paged intro built on a HorizontalScrollView. Each page is widened to the screen width. When the
 * finger lifts, the view snaps to a page index and an indicator row dims every dot but the current
 * one. The start button saves isFirstIn=false in the freeAd preferences and opens LoginActivity;
 * both it and the back button finish this screen.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 首次启动的引导页，三页左右滑动
 */
public class WelcomeActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	private HorizontalScrollView vp;
	private LinearLayout ll, pages;
	private int page = 0, width;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		if (ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
		}
		findViewById(R.id.common_titlebar_bottem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_titlebar_tv_title)).setText(R.string.app_name);
		Button btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 返回");
		btn_back.setOnClickListener(this);
		findViewById(R.id.welcome_three_btn_start).setOnClickListener(this);
		vp = (HorizontalScrollView) findViewById(R.id.act_wecome_vp);
		vp.setOnTouchListener(this);
		ll = (LinearLayout) findViewById(R.id.act_wecome_ll);
		// pages is the scroll view's single child holding the page views; ll is a separate
		// indicator row whose child i is lit for page i.
		pages = (LinearLayout) vp.getChildAt(0);
		// 每页与屏幕同宽
		width = getResources().getDisplayMetrics().widthPixels;
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).getLayoutParams().width = width;
		}
		showPage();
	}

	// 松手时翻到相邻页（滑过五分之一屏宽）或回到当前页
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
			// Move and down events return false so the scroll view drags normally. Only release or
			// cancel is handled, and returning true there skips the view's own fling.
			return false;
		}
		// dx is the offset from the current page's left edge. With width 1080 on page 0, a scroll
		// of 300 gives dx 300 > 216 and moves to page 1; a scroll of 100 stays on page 0 and snaps
		// back.
		int dx = vp.getScrollX() - page * width;
		// The bounds checks keep page between 0 and the last page, so swiping past either end only
		// snaps back.
		if (dx > width / 5 && page < pages.getChildCount() - 1) {
			page++;
		} else if (dx < -width / 5 && page > 0) {
			page--;
		}
		showPage();
		return true;
	}

	private void showPage() {
		vp.smoothScrollTo(page * width, 0);
		for (int i = 0; i < ll.getChildCount(); i++) {
			// Current dot fully opaque, every other dot at 0.3.
			ll.getChildAt(i).setAlpha(i == page ? 1f : 0.3f);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.welcome_three_btn_start) {
			// commit() writes before LoginActivity starts, so the flag is already stored when the
			// next screen runs.
			getSharedPreferences("freeAd", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
			startActivity(new Intent(this, LoginActivity.class));
		}
		// Reached for both buttons, so back just closes the intro without saving the flag.
		finish();
	}
}
