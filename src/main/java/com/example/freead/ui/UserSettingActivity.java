/*
 * Lets the signed-in user view and edit their username, nickname, email and password. onCreate
 * sets up the title bar and then calls three methods in order. initView binds the widgets and
 * opens the preferences and the cache. getUserDatas fetches the profile and fills the fields, or
 * falls back to a cached copy. initLinster wires the submit button, which posts the edits and
 * passes the server's status and message to myHandler as a Message.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.ACache;
import com.example.freead.util.Constant;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserSettingActivity extends Activity{

	private EditText edt_username;
	private EditText edt_nickname;
	private EditText edt_pwd;
	private EditText edt_pwd2;
	private EditText edt_email;
	private Button btn_commit;
	private LinearLayout ll_root;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_right;
	private CustomProgressDialog progressDialog;// 加载动画
	private SharedPreferences sharedPreferences;
	/**
	 * Shared client from ZApplication.getHttpClient(), taken when the instance is built, so both
	 * requests here go through it.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();// http请求
	private ACache mCache;// 用于对数据进行缓存处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_setting_activity);
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);
		// When gesSdkVersion() returns "success", the top placeholder is shown and the status bar
		// made translucent; otherwise the top view is removed from layout, and the bottom bar
		// stays visible either way.
		if (ZApplication.gesSdkVersion().equals("success") || ZApplication.gesSdkVersion() == "success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		// initView must run first because it assigns sharedPreferences and mCache, which
		// getUserDatas and the submit listener read.
		initView();
		//显示用户信息
		getUserDatas();
		initLinster();
	}

	/*
	 * 显示用户信息:用户名|昵称|邮箱
	 */
	private void getUserDatas() {
		// The three identifiers come from the preferences, and a missing key is sent as an empty
		// string.
		RequestParams params = new RequestParams();
		params.put("uid",sharedPreferences.getString("uid", ""));
		params.put("username", sharedPreferences.getString("username", ""));
		params.put("publicId", sharedPreferences.getString("publicId", ""));
		
		mClient.get("http://app3.freead.example/index.php?s=/Api/User/get_user_info", params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				LLog.d("data_user", result);
				try {
					JSONObject object = new JSONObject(result);
					// The raw reply is stored under "user" for 30 * 24 * 60 * 60 = 2,592,000, i.e.
					// 30 days counted in seconds, and only after it parses as JSON, so a later
					// failed fetch can still fill the form.
					mCache.put("user", result, 30 * 24 * 60 * 60);
					edt_username.setText(object.optString("username"));
					String username = object.optString("username");
					LLog.d("username", username);
					String nickname = object.optString("nickname");
					edt_nickname.setText(nickname);
					LLog.d("nickname", object.optString("nickname"));
					edt_email.setText(object.optString("email"));
				} catch (Exception e) {
					// A parse or widget error goes to onFailure, so the user sees the network
					// toast and the cached copy is used instead.
					onFailure(arg0, arg1, arg2, e);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接失败，请检查网络!");
				// Text cached by an earlier success; if it is absent or not valid JSON, the
				// exception is swallowed and the fields keep what they held.
				String result = mCache.getAsString("user");
				try {
					JSONObject jsonObject = new JSONObject(result);
					edt_username.setText(jsonObject.optString("username"));
					edt_nickname.setText(jsonObject.optString("nickname"));
					edt_email.setText(jsonObject.optString("email"));
				}catch(Exception e) {
					
				}
			}
			
		});
	}

	protected void initLinster() {
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Confirmation is checked only when a new password was typed: "abc" with "" stops
				// at the empty-confirmation toast, "abc" with "abd" at the mismatch toast, and "
				// abc" with "abc" passes because both are trimmed. An empty password skips both
				// checks and is still sent.
				if(!TextUtils.isEmpty(edt_pwd.getText().toString().trim())){
					if(TextUtils.isEmpty(edt_pwd2.getText().toString().trim())){
						ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码不能为空!");
						return;
					}else{
						if(!edt_pwd2.getText().toString().trim().equals(edt_pwd.getText().toString().trim())){
							ToastUtils.ToastShortMessage(getApplicationContext(), "两次密码输入不一致，请重新输入!");
							return;
						}
					}
				}
				// Dismissed later by onFailure, by a parse error, or by myHandler.
				progressDialog.show();
				RequestParams params = new RequestParams();
				params.put("uid",sharedPreferences.getString("uid", ""));
				params.put("username", sharedPreferences.getString("username", ""));
				params.put("publicId", sharedPreferences.getString("publicId", ""));
				params.put("password", edt_pwd.getText().toString().trim());
				params.put("email", edt_email.getText().toString().trim());
				params.put("nickname", edt_nickname.getText().toString().trim());
				
				
				mClient.post("http://app3.freead.example/index.php?s=/Api/User/post_edit_update", params,new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						String result = new String(arg2);
						LLog.d("data_user2", result);
						try {
							JSONObject object = new JSONObject(result);
							// optInt yields 0 when "status" is missing or not a number, so such a
							// reply is handled as status 0.
							int status = object.optInt("status");
							String msg = object.optString("msg");
							Message message = Message.obtain();
							message.obj = msg;
							message.what = status;
							myHandler.sendMessage(message);
						} catch (Exception e) {
							progressDialog.dismiss();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常,修改个人信息失败!");
						progressDialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to that looper
	 * and handleMessage runs there; statuses 0 and 1 both toast the server's msg and close the
	 * dialog.
	 */
	Handler myHandler = new Handler(){
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int status = msg.what;
			switch (status) {
			case 0:
				ToastUtils.ToastShortMessage(getApplicationContext(), result);
				progressDialog.dismiss();
				break;

			case 1:
				ToastUtils.ToastShortMessage(getApplicationContext(), result);
				progressDialog.dismiss();
				break;
			}
		}
	};
	private void initView() {
		progressDialog = new CustomProgressDialog(this, "提交等待中...",
				R.anim.frame);
		mCache = ACache.get(getApplicationContext());
		sharedPreferences = getSharedPreferences(Constant.PREFERENCES_NAME, Context.MODE_PRIVATE);
		
		tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText("个人设置");
		btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 个人设置");
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserSettingActivity.this.finish();
			}
		});
		btn_right = (Button) findViewById(R.id.common_titlebar_btn_right);
		btn_right.setVisibility(View.GONE);
		
		ll_root = (LinearLayout) findViewById(R.id.activity_change_pwd_ll_root);
		// Touching the root closes the soft keyboard; returning false leaves the event unconsumed,
		// so the view's own touch handling still runs.
		ll_root.setOnTouchListener(new  View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				closeKeyboard();
				return false;
			}
		});
		//初始化控件
		edt_email = (EditText) findViewById(R.id.user_setting_activity_edt_email);
		edt_username = (EditText) findViewById(R.id.user_setting_activity_edt_username);
		edt_nickname = (EditText) findViewById(R.id.user_setting_activity_edt_nikename);
		edt_pwd = (EditText) findViewById(R.id.user_setting_activity_edt_pwd);
		edt_pwd2 = (EditText) findViewById(R.id.user_setting_activity_edt_pwd2);
		btn_commit = (Button) findViewById(R.id.user_setting_activity_btn_commit);
	}
	//使软键盘关闭
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
	}
}
