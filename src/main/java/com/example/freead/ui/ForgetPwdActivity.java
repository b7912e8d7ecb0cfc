/*
 * Password recovery in two requests. get_code sends the phone number and only shows the server's
 * reply. check_code sends the phone plus the code, and on status 1 it stores uid, publicId and
 * username in the User preferences, opens ChangePwdActivity and closes this screen. Both requests
 * go through one post method keyed by the api name.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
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
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 忘记密码：手机验证码校验通过后进入密码修改
 */
public class ForgetPwdActivity extends Activity implements View.OnClickListener {

	private EditText edt_phone, edt_code;
	private View ll_root;
	/**
	 * Fetched once from ZApplication when the activity is created and used for both requests.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		if (ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
		}
		findViewById(R.id.common_titlebar_bottem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_titlebar_tv_title)).setText("忘记密码");
		Button btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 返回");
		btn_back.setOnClickListener(this);
		ll_root = findViewById(R.id.activity_forget_pwd_ll_root);
		ll_root.setOnClickListener(this);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_code = (EditText) findViewById(R.id.edt_code);
		findViewById(R.id.getcode_btn).setOnClickListener(this);
		findViewById(R.id.activity_forget_pwd_btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read on every click, even for the back or keyboard taps, so each branch
		// sees the current trimmed text.
		String phone = edt_phone.getText().toString().trim();
		String code = edt_code.getText().toString().trim();
		switch (v.getId()) {
		case R.id.common_titlebar_btn_left:
			finish();
			break;
		case R.id.activity_forget_pwd_ll_root:
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
			break;
		case R.id.getcode_btn:
			// Only emptiness is checked here; no phone format rule is applied before sending.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "手机号不能为空!");
				break;
			}
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			post("get_code", params);
			break;
		case R.id.activity_forget_pwd_btn_commit:
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "手机号不能为空!");
				break;
			}
			// The code request needs both a phone and a code; the phone is checked first, so an
			// empty phone shows only the phone message.
			if (TextUtils.isEmpty(code)) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "验证码不能为空!");
				break;
			}
			RequestParams params2 = new RequestParams();
			params2.put("phone", phone);
			params2.put("code", code);
			post("check_code", params2);
			break;
		}
	}

	/**
	 * get_code 只提示msg；check_code 成功时像登录一样保存用户并进入密码修改
	 */
	private void post(final String api, RequestParams params) {
		// The api name is appended to a fixed path; onClick passes only get_code or check_code.
		mClient.post("http://app3.apiserver.example/index.php?s=/Api/Public/" + api, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常，请稍后再试!");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String result = new String(responseBody);
						LLog.d(api, result);
						try {
							JSONObject response = new JSONObject(result);
							ToastUtils.ToastShortMessage(getApplicationContext(), response.optString("msg"));
							// Only check_code with status 1 changes stored data; a get_code reply
							// never does, even when its status is 1.
							if (api.equals("check_code") && response.optInt("status") == 1) {
								SharedPreferences.Editor usereditor = getSharedPreferences("User", MODE_PRIVATE).edit();
								usereditor.putString("uid", response.optString("uid"));
								usereditor.putString("publicId", response.optString("publicId"));
								usereditor.putString("username", response.optString("username"));
								// commit() writes synchronously, so the stored ids are in place
								// before ChangePwdActivity starts.
								usereditor.commit();
								startActivity(new Intent(ForgetPwdActivity.this, ChangePwdActivity.class));
								// Finishing removes this screen from the back stack, so leaving
								// the change screen does not return here.
								finish();
							}
						} catch (Exception e) {
							// A reply that is not valid JSON is only logged under the api name;
							// the screen stays as it was.
							LLog.d(api, e.toString());
						}
					}
				});
	}
}
