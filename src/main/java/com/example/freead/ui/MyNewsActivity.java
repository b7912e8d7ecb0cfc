/*
 * Shows the user's messages as a web page inside a WebView. onCreate reads uid, channelId,
 * username and publicId from the "User" preferences, then findViews puts them into the page URL's
 * query string. JavaScript is on, links open inside the same WebView, and the back key walks the
 * WebView history before it closes the screen.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;

public class MyNewsActivity extends Activity {
	
	 private Button btn_back;
	 private Button btn_right;
	 private TextView tv_title;
	 private WebView webView;
	 private String channelId;
	 private String uid;
	 private String username;
	 private String publicId;
	 private SharedPreferences sharedPreferences;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_news);
		ExitApplication.getInstance().addActivity(this);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);
        // 只有版本检查通过才做半透处理
        if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){
           topview.setVisibility(View.VISIBLE);
     	   bottemview.setVisibility(View.VISIBLE);
     	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else{
             topview.setVisibility(View.GONE);
     	    bottemview.setVisibility(View.VISIBLE);
        }
		// Any missing key falls back to an empty string, so the URL still carries all four
		// parameters, some perhaps with empty values.
		sharedPreferences = getSharedPreferences("User", MODE_PRIVATE);
        uid = sharedPreferences.getString("uid", "");
        channelId = sharedPreferences.getString("channelId", "");
        username = sharedPreferences.getString("username", "");
        publicId = sharedPreferences.getString("publicId", "");
		findViews();
	}

	private void findViews(){
		tv_title = (TextView)findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText("我的消息");
		tv_title.setVisibility(View.VISIBLE);
		
		btn_back = (Button)findViewById(R.id.common_titlebar_btn_left);
	    btn_back.setVisibility(View.VISIBLE);
	    btn_back.setText("< 返回");
		// The title-bar button always closes the activity at once, without stepping back through
		// the WebView history as the back key does.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.activity_my_news_webview);
		webView.setWebChromeClient(new WebChromeClient());
		// Uri.encode escapes each value so special characters cannot break the query string. For
		// example, a username "a b&c" is sent as "a%20b%26c".
		webView.loadUrl("http://app3.service.example/index.php?s=/Info/Index/index&uid="+Uri.encode(uid)+"&username="+Uri.encode(username)+"&publicId="+Uri.encode(publicId)+"&channelId="+Uri.encode(channelId));
		webView.requestFocusFromTouch();
		// Loading the URL itself and returning true keeps clicked links inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
	}
	   @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (webView.canGoBack()) {
	                webView.goBack();
	                return true;
	            } else {
	                finish();
	                return false;
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	    }
}
