/*
 * Presents a phone and password login form prefilled from the "freeAd" preferences and, on a login
 * tap, validates the fields, checks connectivity and posts the credentials with a channelId to the
 * login endpoint. The response callback parses JSON, copies the returned account fields into the
 * "User" and "freeAd" preference files and the static AppHolder fields, then passes the status and
 * message to myHandler. myHandler either shows the message or records the successful login and
 * opens StartActivity. A "reLogin" extra first raises a blocking warning dialog whose only button
 * clears the saved password and exits, and onSizeChange swaps between two logo layouts when the
 * form's size changes.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.baidu.android.pushservice.PushManager;
import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.util.Utils;
import com.example.freead.view.CustomProgressDialog;
import com.example.freead.view.InputMethodRelativeLayout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		InputMethodRelativeLayout.OnSizeChangedListenner {

	/**
	 * boot is the register/forget-password row; the vertical and horizontal logo layouts are shown
	 * one at a time by onSizeChange.
	 */
	private LinearLayout boot,login_logo_layout_h,login_logo_layout_v;
	private InputMethodRelativeLayout layout;
	private LinearLayout ll_root;// 登录框整个LinearLayout
	private CustomProgressDialog progressDialog;
	/**
	 * sharedPreferences is the "freeAd" file (saved form values, login flag) and sp is the "User"
	 * file (channelId and account fields); both are assigned in initView, so nothing may read them
	 * before initView runs.
	 */
	private SharedPreferences sharedPreferences, sp;
	/**
	 * editor is created once in onCreate and shared by login and myHandler; the puts queued in
	 * onSuccess are only written when myHandler's status-1 branch commits.
	 */
	private SharedPreferences.Editor editor,editor2;
	/**
	 * Shared client from ZApplication; MainActivity cancels requests made through it, so its
	 * settings are not local to this screen.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private EditText edt_phone, edt_pwd;// 账号、密码
	private Button btn_register, btn_login, btn_forget_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ExitApplication.getInstance().addActivity(this);
		// 初始化进度条
		progressDialog = new CustomProgressDialog(LoginActivity.this, "拼命登录中", R.anim.frame);
		// 初始化View
		initView();
		// 初始化保存的账号和密码
		String pwd = sharedPreferences.getString("password", "");
		// initView has already assigned sharedPreferences; both fields default to an empty string
		// when nothing was saved.
		edt_pwd.setText(pwd);
		String user_ame = sharedPreferences.getString("username", "");
		edt_phone.setText(user_ame);
		
		//程序已经登录过
		editor = sharedPreferences.edit();
		// The extras are null when the activity is started without any, hence the null check
		// before reading "reLogin".
		Bundle mbb = this.getIntent().getExtras();
		if (mbb != null && "reLogin".equals(mbb.getString("reLogin"))) {
			// The dialog has only a negative button and is made non-cancellable below, so the
			// user's only way out is the exit button.
			AlertDialog metorialDialog  = new AlertDialog.Builder(this)
					.setMessage("您的账号在其他设备登陆,如非本人操作,则密码可能已泄露,建议修改密码或紧急冻结账号")
					.setNegativeButton("退出",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Blanking the password and setting Login_success to false
									// means the next launch shows an empty password field and
									// reads the login flag as false.
									editor2 = sharedPreferences.edit();// 创建一个编辑器用于修改sp的实力对象
									editor2.putString("password", "");
									editor2.putBoolean("Login_success", false);
						    		editor2.commit();
									// Exits through ExitApplication, with which this activity
									// registered itself in onCreate.
									ExitApplication.getInstance().exit(
											LoginActivity.this);
								}
							}).show();
			//点击其它区域不消失，如果按钮有监听事件，则按钮优先执行
			metorialDialog.setCanceledOnTouchOutside(false);
			//点击其它区域是否消失
			metorialDialog.setCancelable(false);
		}

	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// 查找父布局
		layout = (InputMethodRelativeLayout) findViewById(R.id.loginpage);
		// From here on, onSizeChange is called back whenever the root layout reports a size
		// change.
		layout.setOnSizeChangedListenner(this);
		login_logo_layout_v = (LinearLayout) findViewById(R.id.login_logo_layout_v);
		login_logo_layout_h = (LinearLayout) findViewById(R.id.login_logo_layout_h);
		// 注册和忘记密码按钮以及下边的布局
		boot = (LinearLayout) findViewById(R.id.reg_and_forget_password_layout);
		// 保存的账号和密码
		sharedPreferences = getSharedPreferences("freeAd", Activity.MODE_PRIVATE);
		// "User" is also read by MainActivity for channelId, uid, username and publicId.
		sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
		
		// 手机、密码的EditText
		edt_phone = (EditText) findViewById(R.id.activity_login_edt_phone);
		edt_pwd = (EditText) findViewById(R.id.activity_login_edt_pwd);
		btn_register = (Button) findViewById(R.id.activity_login_btn_res);
		// The register button is forced visible whatever the layout file sets.
		btn_register.setVisibility(View.VISIBLE);
		btn_login = (Button) findViewById(R.id.activity_login_btn_login);
		btn_forget_pwd = (Button) findViewById(R.id.activity_login_btn_forget_pwd);

		initListener();
	}

	private void initListener() {
		btn_register.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the id of the tapped view; only the three buttons wired in initListener
		// reach this method from this screen.
		switch (v.getId()) {
		// 注册
		case R.id.activity_login_btn_res:
			Intent intentResgister = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intentResgister);
			break;
		case R.id.activity_login_btn_login:
			// Both checks use trimmed text, so a field of only spaces, such as "   ", counts as
			// empty and stops the login.
			if (TextUtils.isEmpty(edt_phone.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "登陆账号不能为空!");
				break;
			}
			if (TextUtils.isEmpty(edt_pwd.getText().toString().trim())) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "登陆密码不能为空!");
				break;
			}
			// 获取当前状态
			ZApplication.NetState stateCode = ZApplication.isConnected(getApplicationContext());
			// 没有网络
			if (stateCode.equals(ZApplication.NetState.NET_NO)) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "没有网络，请检查网络!");
				break;

			} else {
				// 执行登陆请求
				login();
				// login() returns as soon as the request is queued, so the dialog shown here stays
				// up while the request runs; both response callbacks dismiss it.
				progressDialog.show();
				break;
			}

		case R.id.activity_login_btn_forget_pwd:
			Intent intentFoeget = new Intent(LoginActivity.this,
					ForgetPwdActivity.class);
			startActivity(intentFoeget);
			break;
		case R.id.common_titlebar_btn_left:
			finish();
		default:
			break;
		}
	}
	//Handler
	Handler myHandler = new Handler() {
		// msg.what carries the server status and msg.obj its message; status 0 shows the message,
		// 1 finishes the login, and any other value is ignored.
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int status = msg.what;
			switch (status) {
			case 0:
				ToastUtils.ToastShortMessage(getApplicationContext(), result);
				progressDialog.dismiss();
				break;
			case 1:
				progressDialog.dismiss();
					// This commit also writes the uid, username, publicId, exit flag and password
					// that onSuccess queued on the same editor.
					editor.putBoolean("Login_success", true);
		    		editor.commit();
				Intent intent = new Intent(getApplicationContext(),
						StartActivity.class);
				startActivity(intent);
					finish();
				break;
			}
		}
	};

	/**
	 * description Http请求登录
	 */
	private void login() {
		// When no channelId is saved, 19 random digits are built, each from
		// (int)(10*Math.random()) in 0..9; for example the digits 4, 0, 7… give "407…", so a
		// leading zero is kept because the value stays a string.
		String channelId = sp.getString("channelId", "");//量值号
		if(channelId == ""|| channelId.equals("")){
			// 没有保存的channelId时随机生成19位数字
			int[] digits = new int[19];
			for( int i = 0;i < digits.length; i++){
				digits[i] = (int)(10*Math.random());
				channelId += digits[i];
			}
		}
		//保存channelId
		SharedPreferences.Editor usereditor = sp.edit();// 创建一个编辑器用于修改sp的实力对象
		// The channelId is written to both files on every login, even when it was read back
		// unchanged.
		usereditor.putString("channelId",channelId);
		usereditor.commit();
		editor.putString("channelId",channelId);
		editor.commit();
		// 初始化请求参数
		RequestParams params = new RequestParams();
		params.put("username", edt_phone.getText().toString().trim());
		params.put("password", edt_pwd.getText().toString().trim());
		params.put("channelId", channelId);
		// Username and password are sent trimmed, matching the validation in onClick; deviceType
		// is always 1.
		params.put("deviceType", 1);
		// 开始请求

		mClient.post("http://app3.sample-host.example/index.php?s=/Api/Public/login", params,
				new AsyncHttpResponseHandler() {
					// HTTP请求失败返回的一段字符串
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						// Called for a network error or a non-success HTTP status; only a toast is
						// shown and myHandler receives nothing.
						ToastUtils.ToastShortMessage(getApplicationContext(),
								"服务器异常，登陆失败!");
						progressDialog.dismiss();
					}

					// HTTP请求成功返回的数据信息
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Decodes the body with the platform default charset.
						String result = new String(responseBody);
						progressDialog.dismiss();
						LLog.d("result", result);
						try {
							// 创建json解析对象
							JSONObject response = new JSONObject(result);
							// 获取返回status和msg值
							int status = response.optInt("status");
							// optInt yields 0 when "status" is missing or not numeric, so such a
							// reply takes the handler's message path, with an empty message if
							// "msg" is missing too.
							String msg = response.optString("msg");
							// Only status 1 stores account data; the push registration that
							// follows runs for every reply that parses, whatever its status.
							if (status == 1) {
								// 用户ID，充值，推荐码
								SharedPreferences.Editor usereditor = sp.edit();// 创建一个编辑器用于修改sp的实力对象
								// The "User" file gets uid, share, score, publicId and username
								// and is committed at once, while the "freeAd" editor below is
								// left for myHandler to commit.
								usereditor.putString("uid", response.optString("uid"));
								usereditor.putString("share",
										response.optString("share"));
								usereditor.putString("score",
										response.optString("score"));
								usereditor.putString("publicId",
										response.optString("publicId"));
								usereditor.putString("username",
										response.optString("username"));
								usereditor.commit();
								editor.putString("uid",
										response.optString("uid"));
								editor.putString("username",
										response.optString("username"));
								editor.putString("publicId",
										response.optString("publicId"));
								editor.putBoolean("exit", false);
								editor.putString("password",
										edt_pwd.getText().toString().trim());
								// AppHolder's static fields make the account available in memory
								// to other screens without reading preferences.
								AppHolder.USER_ID = response.optString("uid");
								AppHolder.USERNAME = response.optString("username");
								AppHolder.PUBLIC_ID = response.optString("publicId");
								LLog.d("user", AppHolder.USER_ID+"||"+AppHolder.USERNAME+"||"+AppHolder.PUBLIC_ID);
							}
							// 创建消息信息对象
							Message message = Message.obtain();
							// 设置消息内容
							message.obj = msg;
							// 设置消息CODE
							message.what = status;
							// 发送消息
							myHandler.sendMessage(message);

							// 注册百度推送
							PushManager.startWork(getApplicationContext(),
									0,
									Utils.getMetaValue(LoginActivity.this,
											"api_key"));
						} catch (Exception e) {
							// Reached when the body is not valid JSON or a later step throws; the
							// push registration after the message is then skipped.
							progressDialog.dismiss();
							ToastUtils.ToastShortMessage(getApplicationContext(),
									"服务器异常，登陆失败!");
						}

					}
				});

	}

	private void closeKeyboard() {
		// Hides the soft keyboard attached to ll_root's window.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
	}

	@Override
	public void onStop() {
		// The progress dialog is dismissed both when the activity pauses and when it stops, so it
		// is not left showing once the activity leaves the foreground.
		progressDialog.dismiss();
		super.onStop();
	}

	@Override
	public void onPause() {
		progressDialog.dismiss();
		super.onPause();
	}

	@Override
	public void onSizeChange(boolean flag, int w, int h) {
		// When flag is true the form is compacted: 10 pixels of negative top padding, the register
		// row and vertical logo hidden, the horizontal logo shown; false restores the default.
		if (flag == true) {
			layout.setPadding(0, -10, 0, 0);
			boot.setVisibility(View.GONE);
			login_logo_layout_v.setVisibility(View.GONE);
			login_logo_layout_h.setVisibility(View.VISIBLE);
		} else {
			layout.setPadding(0, 0, 0, 0);
			boot.setVisibility(View.VISIBLE);
			login_logo_layout_v.setVisibility(View.VISIBLE);
			login_logo_layout_h.setVisibility(View.GONE);
		}
	}
	

}
