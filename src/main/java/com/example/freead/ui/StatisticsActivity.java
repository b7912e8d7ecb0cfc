/*
 * Shows the user's statistics page in a WebView. It reads uid, channelId, username and publicId
 * from the "User" preferences, which SplashActivity.login writes, and sends them as query
 * parameters. Missing values become empty strings.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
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

public class StatisticsActivity extends Activity {

	private WebView webView;
	private TextView tv_title;
	private Button btn_back,btn_right;
	private SharedPreferences sharedPreferences;
	private String uid,channelId,username,publicId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datas);
		// 添加Activity到容器中
        ExitApplication.getInstance().addActivity(this);
        View topview=findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview=(RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		// The top bar and the translucent status bar appear only when gesSdkVersion returns
		// "success", while the bottom bar is always visible.
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion() =="success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}else{
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		sharedPreferences=getSharedPreferences("User", MODE_PRIVATE);
		uid = sharedPreferences.getString("uid", "");
		channelId = sharedPreferences.getString("channelId", "");
		username=sharedPreferences.getString("username","");
		publicId=sharedPreferences.getString("publicId","");
		
		findViews();
	}

	private void findViews() {
		tv_title =(TextView)findViewById(R.id.common_titlebar_tv_title);
		tv_title.setText("数据统计");		

		btn_back =(Button)findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 数据统计");
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		webView = (WebView) findViewById(R.id.activity_datas_webview);
		webView.setWebChromeClient(new WebChromeClient());
		// Each value is passed through Uri.encode so characters such as '&' or spaces in a
		// username cannot break the query string.
		webView.loadUrl("http://app3.apiserver.example/index.php?s=/Info/Stat/index&uid=" + Uri.encode(uid)+"&username="+Uri.encode(username)+"&publicId="+Uri.encode(publicId)+"&channelId="+Uri.encode(channelId));
	    webView.requestFocusFromTouch();  
		// Returning true after loading the URL in the same view keeps link navigation inside this
		// WebView rather than handing it to an external browser.
		webView.setWebViewClient(new WebViewClient(){
		    @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	view.loadUrl(url);
		    	return true;
            }
		}); 		
		WebSettings settings=webView.getSettings(); 				
		// JavaScript is enabled for the page, and overview mode fits the page width to the screen.
		settings.setJavaScriptEnabled(true);		
		settings.setLoadWithOverviewMode(true);				
	}
}
