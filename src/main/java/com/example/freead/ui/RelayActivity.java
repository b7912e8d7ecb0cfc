/*
 * Shows a forwarded ad page in a WebView and lets the user share it. onCreate reads uid, username
 * and publicId from the "freeAd" preferences and forward_id and forward_title from the intent,
 * then builds url. initView sets up and loads the WebView and installs a client that sends tel
 * links to the dialer. initLinster then attaches the share button. Share opens a SharePopupWindow,
 * and the platform the user picks is passed to FingerShare together with title and url.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.onekeyshare.finger.SharePopupWindow;

import com.example.freead.R;
import com.example.freead.util.ToastUtils;

import java.util.HashMap;

/** 
* @Description: 中继页
* @ClassName: RelayActivity 
*/
public class RelayActivity extends Activity {
	private TextView btn_back,btn_share;
	private WebView mWebView;
	/**
	 * Built once in onCreate, then loaded by initView and used as both share links in Share.
	 */
	private String url;
	private String id;
	private String title;
	private Intent intent;
	private SharedPreferences sharedPreferences;
	private String uid;
	private String username;
	private String publicId;
	/**
	 * Replaced with a new popup on every share click.
	 */
	private SharePopupWindow share;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_relay);
		ExitApplication.getInstance().addActivity(RelayActivity.this);
		// 将当前Activity添加到Activity管理栈中
		ExitApplication.getInstance().addActivity(this);
		// This screen reads the "freeAd" file, a different preferences file from the "User" file
		// read by RegisterActivity.
		sharedPreferences = getSharedPreferences("freeAd", Context.MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", "");
		username = sharedPreferences.getString("username", "");
		publicId = sharedPreferences.getString("publicId", "");
		
		intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("forward_id");
			title = intent.getStringExtra("forward_title");
			// uid, username and publicId are URI-encoded, so a username "a b" is sent as "a%20b".
			// The id from the intent is appended as given.
			url = "http://app3.freead.example/index.php?s=/Api/AppAd/forward&id=" + id
					+ "&uid=" + Uri.encode(uid) + "&username=" + Uri.encode(username) + "&publicId=" + Uri.encode(publicId);
			Log.d("wwww", url);
		}
	
		initView();
	}
	/**
	* 初始化控件
	*/ 
	private void initView() {
		btn_back = (TextView) findViewById(R.id.activity_relay_back);
		btn_share = (TextView)findViewById(R.id.activity_relay_share);
		mWebView = (WebView) findViewById(R.id.activity_relay_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.requestFocus();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// 将图片调整到适合webview的大小
		webSettings.setUseWideViewPort(true);
		// 缓存
		webSettings.setAppCacheEnabled(true);
		// 设置可以访问文件
		webSettings.setAllowFileAccess(true);
		// 支持缩放
		webSettings.setBuiltInZoomControls(true);

		// Both network images and other network loads are left unblocked, so the page's remote
		// content can load.
		webSettings.setBlockNetworkImage(false);

		webSettings.setBlockNetworkLoads(false);

		webSettings.setDomStorageEnabled(true);
		mWebView.loadUrl(url);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("tel:")
						|| url.startsWith("http://tel:")
						|| url.startsWith("https://tel:")) {
					if (url.startsWith("http://tel:")) {
						url = url.substring(7, url.length());
					}
					String str = null;
					if (url.startsWith("https://tel:")) {
						str = url.substring(8, url.length());
					} else {
						str = url;
					}
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call. Returning true stops the WebView from loading the link.
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(str));
					startActivity(intent);
					return true;
				} else
					return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

			}
		});

		// Back only finishes this activity; the WebView state is not saved.
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RelayActivity.this.finish();
			}
		});

		mWebView = (WebView) findViewById(R.id.activity_relay_webview);
		initLinster();
	}
	/**
	*事件监听器
	*/ 
	private void initLinster() {
		// Each tap on share builds and shows a new share popup through Share().
		btn_share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Share();
			}
		});

	}
	/** 
	* @Description: 分享给朋友
	*/
	private void Share() {
		// The popup passes back the chosen platform's name. The shared link and the second url
		// argument are both the forward url, and the image is a fixed placeholder picture.
		share = new SharePopupWindow(this, new OnSharedPlatformName() {
			@Override
			public void platName(String platName) {
				new FingerShare().zdOnekeyShare(RelayActivity.this, platName, title,
						url, url,
						"http://app3.freead.example/Application/User/Static/images/nopicture.png",
						new PlatformActionListener() {
							@Override
							public void onComplete(Platform arg0, int arg1,
									HashMap<String, Object> arg2) {
								// Success and cancel are reported through ToastUtils.toastError;
								// onError shows nothing.
								ToastUtils.toastError(RelayActivity.this, "分享成功");
							}

							@Override
							public void onError(Platform arg0, int arg1,
									Throwable arg2) {

							}

							@Override
							public void onCancel(Platform arg0, int arg1) {
								ToastUtils.toastError(RelayActivity.this, "分享取消");

							}

						});
			}
		});
		// 显示窗口
		share.showShareWindow();
		// The popup is anchored to root_layout at bottom centre with no offset.
		share.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
