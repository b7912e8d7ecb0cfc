/*
 * Lets a logged-in user set a new password. The commit button checks the two entries in order:
 * neither is blank after trimming, both are equal, and the network is connected. It then shows a
 * progress dialog and calls changePwd, which posts the trimmed password with the identity read
 * from the "User" preferences in initView. The response's status and msg are forwarded as a
 * Message to myHandler. myHandler dismisses the dialog and, on status 1, opens LoginActivity and
 * closes this screen.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.LLog;
import com.example.freead.util.NetUtils;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class ChangePwdActivity extends Activity {

	private EditText edt_new_pwd, edt_new_pwd2;
	private Button btn_change, btn_back, btn_right;
	private TextView tv_title;
	private LinearLayout ll_root;
	/**
	 * Shown before each request and dismissed by the failure path, the parse-error path or
	 * myHandler.
	 */
	private CustomProgressDialog progressDialog;

	private String channelId;
	private String uid;
	private String username;
	private String publicId;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		ExitApplication.getInstance().addActivity(this);
		View topview =findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		// When this reports "success", the top bar view is shown and the status bar is made
		// translucent; otherwise only the bottom bar is visible.
		if((ZApplication.gesSdkVersion().equals("success")) 
				|| ZApplication.gesSdkVersion() == "success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		} else {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		initView();
	}

	private void initView() {
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// 取得通道ID
		channelId = sp.getString("channelId", "");
		// 取得用户ID
		uid = sp.getString("uid", "");
		// 取得用户名
		username = sp.getString("username", "");
		// 取得公众号Id
		publicId = sp.getString("publicId", "");
		// Created once and reused for every attempt.
		progressDialog = new CustomProgressDialog(this, "密码修改中...", R.anim.frame);

		tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText("密码修改");
		btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 密码修改");
		btn_right = (Button) findViewById(R.id.common_titlebar_btn_right);
		btn_right.setVisibility(View.GONE);
		ll_root = (LinearLayout) findViewById(R.id.activity_change_pwd_ll_root);
		edt_new_pwd = (EditText) findViewById(R.id.activity_change_pwd_edt_new_pwd);
		edt_new_pwd2 = (EditText) findViewById(R.id.activity_change_pwd_edt_new_pwd2);
		btn_change = (Button) findViewById(R.id.activity_change_pwd_btn_commit);

		initListener();
	}

	private void initListener() {
		ll_root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				closeKeyboard();
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击改变密码
				if (TextUtils.isEmpty(edt_new_pwd.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "新密码输入不能为空！");
					return;

				}
				if (TextUtils.isEmpty(edt_new_pwd2.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码输入不能为空！");
					return;
				}
				// The comparison uses trimmed text, so "abc " and "abc" match, and the trimmed
				// value is what gets sent.
				if (!edt_new_pwd2.getText().toString().trim().equals(edt_new_pwd.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "两次密码输入不一致！");
					return;
				}
				// 判断网络连接
				if (!NetUtils.isNetworkConnected(getApplicationContext())) {
					// The network check comes after the field checks, so input errors are reported
					// even when offline.
					ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接不正常!");
					return;
				}
				// 密码修改
				progressDialog.show();
				changePwd();
			}
		});
	}

	/**
	 * 改变密码
	 */
	protected void changePwd() {

		// 连接加载数据
		AsyncHttpClient mClient = ZApplication.getHttpClient();
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("username", username);
		params.put("publicId", publicId);
		params.put("channelId", channelId);
		// Only the first field is sent; the second exists only for the match check.
		params.put("password", edt_new_pwd.getText().toString().trim() + "");
		// 以post的方式提交
		mClient.post("http://app3.adserver.example/index.php?s=/Api/User/post_edit_update", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
						// On a network or HTTP failure the dialog is dismissed, so the user can
						// tap again to retry.
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常,密码修改失败!");
						progressDialog.dismiss();
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// 得到返回的数据
						String result = new String(arg2);
						LLog.d("data_user2", result);
						try {
							JSONObject jsonData = new JSONObject(result);
							// optInt yields 0 when status is absent or not numeric, and myHandler
							// treats that the same as status 0.
							final int status = jsonData.optInt("status");
							final String msg = jsonData.optString("msg");
							// The status travels in what and the message text in obj.
							Message message = Message.obtain();
							message.obj = msg;
							message.what = status;
							myHandler.sendMessage(message);

						} catch (Exception e) {
							ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常,密码修改失败!");
							progressDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Only codes 0 and 1 have branches. Both show msg and dismiss the dialog; code 1 also returns
	 * to LoginActivity and finishes this screen. Any other code leaves the dialog shown.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			int code = msg.what;
			switch (code) {
			case 0:
				ToastUtils.ToastShortMessage(getApplicationContext(), str);
				progressDialog.dismiss();
				break;
			case 1:
				ToastUtils.ToastShortMessage(getApplicationContext(), str);
				progressDialog.dismiss();
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	};

	// 点击空白区域关闭键盘
	private void closeKeyboard() {
		// Uses ll_root's window token, so the keyboard is hidden whichever field has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
	}
}
