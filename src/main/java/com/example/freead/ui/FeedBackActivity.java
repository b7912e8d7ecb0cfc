/*
 * Feedback screen. It sets up the shared title bar, accepts a non-empty trimmed message and posts
 * it together with user fields read from the User preferences. The server's msg is toasted, and a
 * status of 1 closes the screen. A tap on the root layout hides the soft keyboard.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends Activity implements View.OnClickListener {

	private EditText edt_content;
	private View ll_root;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// Registered so ExitApplication.exit can finish this screen along with the others.
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		// The top bar view is shown and the status bar made translucent only when gesSdkVersion()
		// returns "success"; otherwise the top view is hidden.
		if (ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
		}
		findViewById(R.id.common_titlebar_bottem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_titlebar_tv_title)).setText("意见反馈");
		Button btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 返回");
		btn_back.setOnClickListener(this);
		ll_root = findViewById(R.id.activity_feedback_ll_root);
		ll_root.setOnClickListener(this);
		edt_content = (EditText) findViewById(R.id.activity_feedback_edt_content);
		findViewById(R.id.feedback_btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_titlebar_btn_left:
			finish();
			break;
		case R.id.activity_feedback_ll_root:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// Uses the root view's window token, so a tap anywhere on the background closes the
			// keyboard.
			imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
			break;
		case R.id.feedback_btn_commit:
			// Trimmed so that input made only of spaces counts as empty and is rejected before any
			// request.
			String content = edt_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "反馈内容不能为空!");
				break;
			}
			commit(content);
			break;
		}
	}

	private void commit(String content) {
		SharedPreferences sp = getSharedPreferences("User", MODE_PRIVATE);
		RequestParams params = new RequestParams();
		// Missing preference keys are sent as empty strings rather than left out.
		params.put("uid", sp.getString("uid", ""));
		params.put("username", sp.getString("username", ""));
		params.put("publicId", sp.getString("publicId", ""));
		params.put("channelId", sp.getString("channelId", ""));
		params.put("content", content);
		ZApplication.getHttpClient().post("http://app3.apiserver.example/index.php?s=/Api/User/post_feedback", params,
				new AsyncHttpResponseHandler() {
					// A network or HTTP failure only shows a toast; the screen stays open with the
					// text, so it can be sent again.
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常，反馈提交失败!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decoded with the platform default charset.
						String result = new String(responseBody);
						LLog.d("post_feedback", result);
						try {
							JSONObject response = new JSONObject(result);
							ToastUtils.ToastShortMessage(getApplicationContext(), response.optString("msg"));
							// optInt gives 0 when status is missing or not numeric, so only an
							// explicit 1 closes the screen.
							if (response.optInt("status") == 1) {
								finish();
							}
						} catch (Exception e) {
							// A reply that is not valid JSON is only logged; no message is shown
							// and the screen stays open.
							LLog.d("post_feedback", e.toString());
						}
					}
				});
	}
}
