/*
 * Splash screen that counts down from 3, one tick per second, using a Handler. When the count runs
 * out or the label is tapped, it opens MainActivity and finishes.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 登录成功后的启动图，倒计时结束或点击跳过后进入首页
 */
public class StartActivity extends Activity {

	private TextView tv_time;
	private int count = 3;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Pre-decrement: starting at 3, the ticks show 2 and then 1, and the third tick (count
			// 0) opens the main screen about three seconds after onCreate.
			if (--count > 0) {
				tv_time.setText("跳过 " + count);
				sendEmptyMessageDelayed(0, 1000);
			} else {
				goMain();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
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
		tv_time = (TextView) findViewById(R.id.avtivity_start_tv);
		tv_time.setText("跳过 " + count);
		tv_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMain();
			}
		});
		handler.sendEmptyMessageDelayed(0, 1000);
	}

	private void goMain() {
		// Prevents a double start when a tap and the last tick both arrive. The first call's
		// finish() makes isFinishing true, so the second call returns early.
		if (isFinishing()) {
			return;
		}
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Drops any pending tick so the handler cannot open the main screen after this one is
		// destroyed.
		handler.removeMessages(0);
		super.onDestroy();
	}
}
