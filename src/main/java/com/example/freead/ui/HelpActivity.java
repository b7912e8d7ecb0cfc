/*
 * Static help page. It loads activity_help, registers with ExitApplication, fills the shared title
 * bar and makes its back button finish the screen.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 帮助中心
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		// Registered so ExitApplication.exit can finish it along with the other screens.
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		// The top bar view and translucent status bar appear only when gesSdkVersion() returns
		// "success"; otherwise the top view is hidden.
		if (ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
		}
		findViewById(R.id.common_titlebar_bottem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_titlebar_tv_title)).setText("帮助中心");
		Button btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 返回");
		// Back only finishes this activity; it does not start another screen.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
