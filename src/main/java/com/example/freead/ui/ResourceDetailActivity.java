/*
 * Shows an article page in a WebView. onCreate picks the title bar layout from
 * ZApplication.gesSdkVersion and reads id, title, img and articleClassId from the intent. It then
 * turns img into a path relative to the site root. initView binds the views and listeners and must
 * run before setWebView. setWebView builds url from id, wires the share image to a ShareDialog,
 * loads the page and installs a client for tel links and load errors. onPause reloads the page.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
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

import com.example.freead.R;
import com.example.freead.dialog.ShareDialog;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CustomProgressDialog;

import java.util.HashMap;

/** 
* @Description: 文章详情页
* @ClassName: ResourceDetailActivity 
*/
public class ResourceDetailActivity extends Activity {
	private Button btn_back, btn_close ,btn_share;
	private Intent intent;
	/**
	 * The defaults for img and articleClassId are overwritten by getStringExtra, which returns
	 * null for a missing extra, so img is checked again after the intent is read.
	 */
	private String id , img = "", articleClassId ="0";
	private String url;
	private WebView mWebView;
	private ImageView mButtonShare;
	private ShareDialog shareDialog;
    private TextView loadRetry;
    /**
     * Hidden until the WebView reports a load error; its loadRetry text restores the page.
     */
    private LinearLayout viewError;

	private TextView tv_title;
	private String title;
	private static final String URL = "http://app3.freead.example/index.php?s=/Api/Article/detail&id=";
	private CustomProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resource_detail);
		ExitApplication.getInstance().addActivity(ResourceDetailActivity.this);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);
		// If gesSdkVersion is not "success", the top bar is hidden. Otherwise both bars are shown
		// and the status bar is made translucent.
		if (!ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);

		} else {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		intent = getIntent();
		if (intent != null) {
			id = intent.getStringExtra("id");
			title = intent.getStringExtra("title");
			img = intent.getStringExtra("img");
			articleClassId = intent.getStringExtra("articleClassId");
		}
		
		// A null img or one shorter than 5 characters becomes the placeholder path. A leading
		// slash is then dropped, so "/uploads/a.png" becomes "uploads/a.png" and joins cleanly
		// after the site root in the share image URL.
		if(img == null || img.length()<5){
			img="Application/User/Static/images/nopicture.png";
		}
		if(img.startsWith("/")){
			img=img.substring(1,img.length());
		}

		// This order matters: setWebView uses mWebView, mButtonShare, viewError and loadRetry,
		// which are only found in initView.
		initView();
		setWebView();
	}



	private void setWebView() {
		mWebView.setWebChromeClient(new WebChromeClient());
		// Built from id alone. The same url is loaded in the WebView and sent as the shared link.
		url = "http://app3.freead.example/index.php?s=/User/Index/index/&id="+id;
		mButtonShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareDialog.setMark(1);
				shareDialog = new ShareDialog(ResourceDetailActivity.this, new OnSharedPlatformName() {

					@Override
					public void platName(String platName) {

						// The share image is the site root followed by the relative img path
						// prepared in onCreate. Each share outcome is reported with a long toast.
						new FingerShare().zdOnekeyShare(getApplicationContext(), platName, title, url, url, "http://app3.freead.example/"+img, new PlatformActionListener() {
							
							@Override
							public void onError(Platform arg0, int arg1, Throwable arg2) {
								ToastUtils.ToastLongMessage(getApplicationContext(), "分享失败");
							}
							
							@Override
							public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
								ToastUtils.ToastLongMessage(getApplicationContext(), "分享成功");
							}
							
							@Override
							public void onCancel(Platform arg0, int arg1) {
								ToastUtils.ToastLongMessage(getApplicationContext(), "取消分享");
							}
						});
					}

				});

				shareDialog.showShareDialog();
			}
		});

		// The page starts loading before the WebViewClient and the settings below are applied.
		mWebView.loadUrl(url);
		LLog.d("zzz", url);
		mWebView.requestFocusFromTouch();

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
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(str));
					startActivity(intent);
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// On a load error the WebView is hidden and the error view shown. Each error sets
				// a new retry listener, which shows the WebView again and reloads the page.
				mWebView.setVisibility(View.GONE);
                viewError.setVisibility(View.VISIBLE);
                loadRetry.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        mWebView.setVisibility(View.VISIBLE);
                        viewError.setVisibility(View.GONE);
                        mWebView.reload();
                    }
                });
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		WebSettings set = mWebView.getSettings();
		// JavaScript and overview mode are enabled only on this WebView's own settings.
		set.setJavaScriptEnabled(true);
		set.setLoadWithOverviewMode(true);
		

	}

	

	private void initView() {
		tv_title = (TextView) findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText(title);
		btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("返回");
		
		btn_share = (Button) findViewById(R.id.common_titlebar_btn_right);
		btn_share.setVisibility(View.VISIBLE);
		mWebView = (WebView) findViewById(R.id.activity_resource_detail_webview);
		mButtonShare = (ImageView) findViewById(R.id.activity_resource_detail_share);
		btn_close = (Button) findViewById(R.id.activity_resource_detail_close);
        viewError = (LinearLayout) findViewById(R.id.activity_resource_view_error);
        loadRetry = (TextView)findViewById(R.id.load_retry);
		initListener();
	}

	private void initListener() {
		// Returning true consumes every long press, so the WebView's own long-press handling, such
		// as text selection, never starts.
		mWebView.setOnLongClickListener(new View.OnLongClickListener(){
		     @Override
		     public boolean onLongClick(View v) {
		      return true;
		     }
		}); 
		// Both the close and back buttons just finish the activity.
		btn_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ResourceDetailActivity.this.finish();
			}
		});
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ResourceDetailActivity.this.finish();
			}
		});
		
		btn_share.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

	}
	
	/**
	 * The page is reloaded every time the activity is paused.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    mWebView.reload();
	}
}
