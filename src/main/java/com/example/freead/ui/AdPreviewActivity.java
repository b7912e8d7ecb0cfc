/*
 * Shows a web preview of an ad page picked by the "id" extra and lets the user share it through
 * ShareSDK, either from a platform chooser dialog or directly to WeChat Moments. onCreate reads
 * the extras and normalizes the image URL. initView then builds the page URL, loads the WebView,
 * installs a client that sends tel: links to the dialer and shows an error panel with retry, and
 * calls initListen to wire the buttons. Both share paths call FingerShare.zdOnekeyShare with the
 * same title, url and img fields. They report cancel or error with a toast, and success with a
 * dialog that can open MainActivity. The finish image closes this screen together with the
 * AdEditActivity and PreviewActivity instances held in static fields.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.freead.R;
import com.example.freead.dialog.ShareDialog;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;

import java.util.HashMap;

public class AdPreviewActivity extends Activity implements OnClickListener {
	private TextView titleView;
	private Button backBtn;
	private TextView loadRetry;
	private LinearLayout viewError;
	private Button nextBtn;
	private WebView webView;
	private String id;
	private ImageView one_share;
	private ShareDialog shareDialog;
	private ImageView btn_share,btn_finsh;
	/**
	 * title, url and img start empty. title and img are replaced from the extras, and url is built
	 * in initView, where it serves both as the loaded page and as the shared link.
	 */
	private String title = "";
	private String url = "";
	private String img = "";
	private CustomProgressDialog dialog;
	private String contentCanEdit = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_look_article);
		View topview=findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview=(RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){//显示头部并使用透明状态栏和导航栏
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}else{
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		Bundle extras = this.getIntent().getExtras();
		// All view setup and listeners depend on the extras. Without them the layout is shown, but
		// no page is loaded and no button responds.
		if (extras != null) {
			id = extras.getString("id");
			img = extras.getString("img");
			title = extras.getString("title");
			// Values shorter than five characters, such as "" or "abc", are replaced with the
			// host's placeholder image. That URL starts with "http", so the next check leaves it
			// unchanged.
			if (img.length() < 5) {
				img = "http://app3.adhost.example/Application/User/Static/images/nopicture.png";
			}
			// A root-relative path becomes absolute. For example, "/img/a.png" turns into the host
			// prefix plus "img/a.png", and substring(1) drops the slash because the prefix already
			// ends with one.
			if (img.startsWith("/")) {
				img = "http://app3.adhost.example/"
						+ img.substring(1, img.length());
			}
			initView();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	private void initView() {
		// String concatenation turns a null id into the text "null" in the page URL.
		url = "http://app3.adhost.example/_uaid=" + id;
		LLog.d("保存预览", url);
		titleView = (TextView) findViewById(R.id.common_titlebar_tv_title);
		titleView.setText("预览链接内容");
		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("<返回");
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.GONE);
		viewError = (LinearLayout) findViewById(R.id.activity_look_article_view_error);
		loadRetry = (TextView) findViewById(R.id.load_retry);
		webView = (WebView) findViewById(R.id.activity_look_article_webview);
		webView.loadUrl(url);
		
		webView.requestFocusFromTouch();
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean ret = true;
				if (url.startsWith("tel:") || url.startsWith("http://tel:")
						|| url.startsWith("https://tel:")) {

					if (url.startsWith("http://tel:"))
						url = url.substring(7, url.length());
					if (url.startsWith("https://tel:"))
						url = url.substring(8, url.length());

					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);
					// The dialer takes the link, so the WebView does not load it.
					return true;
				} else {
					// Any other URL gets the default client behaviour, so the WebView loads it
					// itself.
					ret = super.shouldOverrideUrlLoading(view, url);

				}

				return ret;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any reported load error hides the page and shows the error panel. The retry
				// listener is set again on each error, and clicking it restores the page view and
				// reloads.
				webView.setVisibility(View.GONE);
				viewError.setVisibility(View.VISIBLE);
				loadRetry.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						webView.setVisibility(View.VISIBLE);
						viewError.setVisibility(View.GONE);
						webView.reload();
					}
				});
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);// 使用WebView推荐的宽视口
		settings.setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
		settings.setDomStorageEnabled(true);// 开启 DOM storage API 功能

		// When offline, cached copies are used if present. Otherwise normal caching applies.
		if (ZApplication.isConnected(AdPreviewActivity.this) == ZApplication.NetState.NET_NO) {// 判断网络，无网络时优先使用缓存
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		settings.setLoadWithOverviewMode(true);// 两个方法合用才能让网页自适应手机屏幕
		
		// nextBtn was hidden earlier, so this label shows only if its visibility is changed later.
		// btn_share offers the same chooser.
		nextBtn.setText("分享");
		one_share=(ImageView)findViewById(R.id.activity_look_aeticle_one_share);
		btn_finsh=(ImageView)findViewById(R.id.activity_preview_center_finsh);
		btn_share=(ImageView)findViewById(R.id.activity_look_aeticle_share);
		
		initListen();
	}

	private void initListen() {
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		
		one_share.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				weiXinShare();
				
				
			}
			
		});
		btn_finsh.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// AEA and PA are static instance fields. The null checks let this work when those
				// screens are not open.
				if(AdEditActivity.AEA!=null)AdEditActivity.AEA.finish();
				if(PreviewActivity.PA!=null)PreviewActivity.PA.finish();
				finish();
				
			}
		});
		// Returning true consumes the long press, so the WebView's own long-press handling does
		// not start.
		webView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_titlebar_btn_left:
			finish();
			break;
		// The title-bar right button and the share image both open the platform chooser.
		case R.id.common_titlebar_btn_right:
			Share();
			break;
		case R.id.activity_look_aeticle_share:
			Share();
			break;
		}
	}

	/**
	 * ShareDialog asks the user for a platform and returns its name. That name goes to
	 * zdOnekeyShare together with title (passed twice), url and img.
	 */
	private void Share() {
		LLog.d("分享图标", img);
		shareDialog = new ShareDialog(this,
				new OnSharedPlatformName() {

					@Override
					public void platName(String platName) {
						new FingerShare().zdOnekeyShare(getApplicationContext(), platName, title, url, title, img,
								new PlatformActionListener() {

									@Override
									public void onError(Platform arg0,
											int arg1, Throwable arg2) {
										ToastUtils.ToastLongMessage(
												getApplicationContext(), "分享失败");

									}

									@Override
									public void onComplete(Platform arg0,
											int arg1,
											final HashMap<String, Object> arg2) {
										// The success dialog cannot be dismissed by the back key
										// or an outside touch, so the user must pick one button.
										// "返回首页" opens MainActivity, and "继续分享" only closes the
										// dialog.
										AlertDialog dialog = new AlertDialog.Builder(
												AdPreviewActivity.this)
												.setMessage("分享成功")
												.setPositiveButton(
														"返回首页",
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																Intent intent = new Intent(
																		getApplicationContext(),
																		MainActivity.class);
																startActivity(intent);
															}

														})
												.setNegativeButton("继续分享",
														null).show();
										dialog.setCanceledOnTouchOutside(false);
										dialog.setCancelable(false);

									}

									@Override
									public void onCancel(Platform arg0, int arg1) {
										ToastUtils.ToastLongMessage(
												getApplicationContext(), "取消分享");

									}
								});

					}
				});
		shareDialog.showShareDialog();

	}

	/**
	 * Uses the same callbacks as Share but skips the chooser, always sharing to
	 * WechatMoments.NAME.
	 */
	private void weiXinShare() {
		LLog.d("分享图标", img);
					new FingerShare().zdOnekeyShare(getApplicationContext(), WechatMoments.NAME, title, url, title, img,
							new PlatformActionListener() {

								@Override
								public void onError(Platform arg0,
										int arg1, Throwable arg2) {
									ToastUtils.ToastLongMessage(
											getApplicationContext(), "分享失败");

								}

								@Override
								public void onComplete(Platform arg0,
										int arg1,
										final HashMap<String, Object> arg2) {
									AlertDialog dialog = new AlertDialog.Builder(
											AdPreviewActivity.this)
											.setMessage("分享成功")
											.setPositiveButton(
													"返回首页",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface arg0,
																int arg1) {
															Intent intent = new Intent(
																	getApplicationContext(),
																	MainActivity.class);
															startActivity(intent);
														}

													})
											.setNegativeButton("继续分享",
													null).show();
									dialog.setCanceledOnTouchOutside(false);
									dialog.setCancelable(false);

								}

								@Override
								public void onCancel(Platform arg0, int arg1) {
									ToastUtils.ToastLongMessage(
											getApplicationContext(), "取消分享");

								}
							});
		
	}


	
	@Override
	public void onPause() {
		super.onPause();
		// The page reloads every time the activity is paused, including while a share target is in
		// front. Without extras no page was set up.
		if (webView != null) webView.reload();
	}
}
