/*
 * Service-center screen that shows a back button and a feedback entry and routes both clicks
 * through its single onClick. It registers with ExitApplication, and it shows the top bar only
 * when gesSdkVersion returns "success", while the bottom bar stays visible either way.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.freead.R;

public class ServersCenterActivitry extends Activity implements
		View.OnClickListener {

	private Button btnBack;

	private LinearLayout feedBackLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_center);
		// 添加Activity到容器中
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);
		if (ZApplication.gesSdkVersion().equals("success")
				|| ZApplication.gesSdkVersion() == "success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		findViews();
	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.common_titlebar_btn_left);
		// The back button doubles as the screen title, so its label carries the page name.
		btnBack.setText("< 服务中心");

		feedBackLinearLayout = (LinearLayout) findViewById(R.id.center_ll_feedback);
		setLinster();
	}

	private void setLinster() {
		btnBack.setOnClickListener(this);
		feedBackLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// Views are told apart by ID. The back button closes the screen and the feedback row opens
		// FeedBackActivity, while any other ID does nothing.
		switch (arg0.getId()) {
		case R.id.common_titlebar_btn_left:
			finish();
			break;
		case R.id.center_ll_feedback:
			startActivity(new Intent(getApplicationContext(),
					FeedBackActivity.class));
			break;
		default:
			break;
		}
	}

}
