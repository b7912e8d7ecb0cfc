/*
 * Runs the sign-up screen for a new account. initView reads the "User" preferences, binds the
 * views and hides the sn field, then calls initListener to wire the buttons. The register button
 * checks the form, the agreement flag and the network, shows progressDialog and calls register().
 * register posts the form through the shared AsyncHttpClient, and onSuccess sends the server's
 * status and msg to myHandler as one Message. The handler chooses the next step from that status.
 * isChecked is written by onCheckedChanged and read by the register click handler.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.ui.ZApplication.NetState;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CircularImage;
import com.example.freead.view.CustomProgressDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements OnCheckedChangeListener {
	private LinearLayout ll_root;
	private Button btn_back;
	private Button btn_login;
	private TextView tv_title;
	private Button btn_register;
	private CircularImage cim_logo;
	private EditText edt_phone;
	private EditText edt_pwd;
	private EditText edt_pwd2;
	private EditText edt_sn;
	/**
	 * One client obtained from ZApplication, so this screen's requests go through the same
	 * AsyncHttpClient instance the application hands out.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Created in initView and shown just before register(). It is dismissed by myHandler for
	 * status 0 or 1, or by the catch and onFailure paths in register().
	 */
	private CustomProgressDialog progressDialog = null;

	private SharedPreferences sp;
	private String uid, username;
	private String publicId;
	private String channelId;

	private TextView tvAgreement;
	private CheckBox checkBoxAgreement;
	
	/**
	 * 判断是否同意协议
	 */
	private Boolean isChecked = true;

	/**
	 * Created on the main thread, so the network callbacks reach the UI through it. msg.what
	 * carries the server's status and msg.obj carries its msg text.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			int status = msg.what;
			Intent intent = null;
			switch (status) {
			// Status 0 shows the server's message and closes the dialog, leaving the form filled
			// in so the user can correct it and try again.
			case 0:
				ToastUtils.ToastShortMessage(getApplicationContext(), result);
				progressDialog.dismiss();
				break;
			// Status 1 means the account was created. The server message is shown, then the user
			// is moved on to LoginActivity.
			case 1:
				ToastUtils.ToastShortMessage(getApplicationContext(), result);
				intent = new Intent(getApplicationContext(), LoginActivity.class);
				progressDialog.dismiss();
				try {
					// Waits 500 ms before opening LoginActivity. finish() then removes this
					// screen, so Back from the login screen does not return to the form.
					Thread.sleep(500);
					startActivity(intent);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds this activity to the ExitApplication instance's list before the layout is set.
		ExitApplication.getInstance().addActivity(this);

		setContentView(R.layout.activity_register);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Reads from the private "User" preferences file, with "" as the default for every missing
		// key.
		sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		channelId = sp.getString("channelId", "");
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		publicId = sp.getString("publicId", "");
		tvAgreement = (TextView) findViewById(R.id.tv_agreement);
		checkBoxAgreement = (CheckBox) findViewById(R.id.checkbax_arragment);
		// 下划线
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		progressDialog = new CustomProgressDialog(this, "拼命注册中", R.anim.frame);
		edt_phone = (EditText) findViewById(R.id.activity_register_edt_phone);
		edt_pwd = (EditText) findViewById(R.id.activity_register_edt_pwd);
		edt_pwd2 = (EditText) findViewById(R.id.activity_register_edt_confirm_pwd);
		btn_login = (Button) findViewById(R.id.activity_register_btn_login);
		tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText("牛人注册");
		btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("返回");
		btn_register = (Button) findViewById(R.id.activity_register_btn_register);
		cim_logo = (CircularImage) findViewById(R.id.activity_register_cim_logo);
		cim_logo.setImageResource(R.drawable.ic_launcher);
		ll_root = (LinearLayout) findViewById(R.id.activity_register_ll_root);
		edt_sn = (EditText) findViewById(R.id.activity_register_edt_sn);
		// The sn field stays hidden; register() always sends an empty sn instead of reading this
		// field.
		edt_sn.setVisibility(View.GONE);
		initListener();
	}

	/**
	* 初始化监听器
	*/ 
	private void initListener() {
		// Any touch on the root layout hides the keyboard. Returning false leaves the touch
		// unconsumed, so normal touch handling continues.
		ll_root.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				return false;
			}
		});

		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Sends the user to LoginActivity and finishes, so this form is not left on the back
		// stack.
		btn_login.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		// The checkbox reports to this activity's onCheckedChanged, which keeps isChecked in step
		// with it.
		checkBoxAgreement.setOnCheckedChangeListener(this);
		
        // 协议内容
		tvAgreement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(), ProtocolActivity.class);
				startActivity(intent);
			}
		});

		btn_register.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 点击注册，先判断：手机号不能为空，密码不能为空，两次输入的密码必须一致，
				// 判断是否勾选同意协议
				if (TextUtils.isEmpty(edt_phone.getText().toString().trim())) {
					// Checks run in order, and only the first failing one shows a toast. Values
					// are trimmed first, so a password "abc " and a confirmation "abc" count as
					// equal and are both sent as "abc".
					ToastUtils.ToastShortMessage(getApplicationContext(), "申请账号不能为空!");
				} else if (TextUtils.isEmpty(edt_pwd.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "申请密码不能为空!");
				} else if (TextUtils.isEmpty(edt_pwd2.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "确认密码不能为空!");
				} else if (!edt_pwd.getText().toString().trim()
						.equals(edt_pwd2.getText().toString().trim())) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "两次密码输入不一致!");
				} else if(!isChecked){
					ToastUtils.ToastShortMessage(getApplicationContext(), "请阅读并同意乐享协议条款!");
				}
				else {
	                // 判断网络是否开启
					NetState stateCode = ZApplication.isConnected(getApplicationContext());
					// With no network the request is never sent and the dialog is never shown.
					if (stateCode.equals(NetState.NET_NO)) {
						ToastUtils.ToastShortMessage(getApplicationContext(),
								"没有网络，请检查网络!");
					} else {
						// The dialog is shown before the request starts, so every callback path in
						// register() has a dialog to dismiss.
						progressDialog.show();
						register();
					}
				}
			}
		});
	}

	/**
	 * Posts the trimmed phone as username, plus both trimmed passwords and an empty sn. Results
	 * arrive through the handler's onSuccess or onFailure callbacks.
	 */
	protected void register() {
		RequestParams params = new RequestParams();
		params.put("username", edt_phone.getText().toString().trim());
		params.put("password", edt_pwd.getText().toString().trim());
		params.put("repassword", edt_pwd2.getText().toString().trim());
		params.put("sn", "");

		mClient.post("http://app3.freead.example/index.php?s=/Api/Public/register", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The body is decoded with the platform default charset before JSON
						// parsing.
						String result = new String(responseBody);
						Log.d("result", result);
						try {
							JSONObject response = new JSONObject(result);
							// optInt gives 0 when "status" is missing, so such a reply takes the
							// handler's failure branch. optString gives "" when "msg" is missing,
							// which makes an empty toast.
							int status = response.optInt("status");
							String msg = response.optString("msg");
							Log.d("msg", msg);
							// Message.obtain takes a message from the shared pool instead of
							// allocating a new one.
							Message message = Message.obtain();
							message.obj = msg;
							message.what = status;
							myHandler.sendMessage(message);
						} catch (Exception e) {
							ToastUtils.ToastShortMessage(getApplicationContext(),
									"服务器连接异常，注册失败!");
							progressDialog.dismiss();
						}
					}

					// Covers connection errors and non-2xx responses. Nothing is retried; the user
					// has to press register again.
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						ToastUtils.ToastShortMessage(getApplicationContext(),
								"服务器连接异常，注册失败!");
						progressDialog.dismiss();
					}
				});

	}
/**
 *  关闭软件盘 
 */
	private void closeKeyboard() {
		// Uses the root layout's window token, so the keyboard is hidden whichever field has
		// focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ll_root.getWindowToken(), 0);
	}

	/**
	 * isChecked starts as true, so registration is allowed until the box is unchecked. After that
	 * it mirrors each check change.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean Checked) {
		if (Checked) {  
			isChecked = true;
        }else {  
        	isChecked = false;
        }  
	}
}
