/*
 * Previews a link in a WebView framed by a top and a bottom ad image. onCreate reads url, type and
 * an ads JSON string from the intent, pulls the article ids from the url's query, saves the
 * article details to the freeAd preferences and seeds the two ad slots in AppHolder. onResume
 * redraws both slots from AppHolder, so values changed while this screen was hidden show on
 * return. Buttons clear or re-pick a slot, open the editor, or share the url through FingerShare,
 * either to a chosen platform or straight to WechatMoments.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.finger.FingerShare;
import cn.sharesdk.onekeyshare.finger.OnSharedPlatformName;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.freead.R;
import com.example.freead.dialog.ShareDialog;
import com.example.freead.util.AppHolder;
import com.example.freead.util.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 链接预览：顶部/底部广告位、编辑文章、分享
 */
public class PreviewActivity extends Activity implements View.OnClickListener {

	/**
	 * Static handle to the live instance. onDestroy clears it only if it still points here, so a
	 * newer instance keeps its reference.
	 */
	public static Activity PA;
	private WebView webView;
	private ImageView topAd, bottomAd;
	private String url, type, id, articleId, contentCanEdit, title, img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		ExitApplication.getInstance().addActivity(this);
		PA = this;
		View topview = findViewById(R.id.common_titlebar_top);
		if (ZApplication.gesSdkVersion().equals("success")) {
			topview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			topview.setVisibility(View.GONE);
		}
		findViewById(R.id.common_titlebar_bottem).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.common_titlebar_tv_title)).setText("预览链接内容");
		Button btn_back = (Button) findViewById(R.id.common_titlebar_btn_left);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setText("< 返回");

		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		type = intent.getStringExtra("type");
		JSONObject ads;
		try {
			// A missing or malformed ads extra falls back to an empty object, so every opt call
			// below returns its default instead of throwing.
			ads = new JSONObject(intent.getStringExtra("ads"));
		} catch (Exception e) {
			ads = new JSONObject();
		}
		// 文章信息供ShareDialog/SharePopupWindow的编辑入口使用
		id = urlParam("_uaid");
		articleId = urlParam("_aid");
		// contentCanEdit defaults to "0" when absent; title and img default to empty strings.
		contentCanEdit = ads.optString("contentCanEdit", "0");
		title = ads.optString("title");
		img = ads.optString("img");
		// Written before the page loads so the stored article matches the one on screen.
		getSharedPreferences("freeAd", MODE_PRIVATE).edit().putString("id", id).putString("articleId", articleId)
				.putString("contentCanEdit", contentCanEdit).putString("articleClassId", ads.optString("articleClassId"))
				.putString("img", img).putString("title", title).commit();
		// 已有的顶部(1)/底部(3)广告
		AppHolder.ABOVE_URL = "";
		// Both slots are reset first, so an article with no matching ad does not keep the previous
		// article's image.
		AppHolder.BELOW_URL = "";
		JSONArray list = ads.optJSONArray("ads");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject ad = list.optJSONObject(i);
			// Position "1" fills the top slot and "3" the bottom one; other positions are ignored,
			// and a later ad with the same position replaces an earlier one.
			if (ad.optString("position").equals("1")) {
				AppHolder.ABOVE_URL = ad.optString("img");
			} else if (ad.optString("position").equals("3")) {
				AppHolder.BELOW_URL = ad.optString("img");
			}
		}

		topAd = (ImageView) findViewById(R.id.activity_preview_top_ad);
		bottomAd = (ImageView) findViewById(R.id.activity_preview_bottom_ad);
		webView = (WebView) findViewById(R.id.preview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		// All nine buttons share onClick, which switches on the view id.
		for (int v : new int[] { R.id.common_titlebar_btn_left, R.id.activity_preview_back, R.id.activity_preview_top_edit,
				R.id.activity_preview_top_del, R.id.activity_preview_one_share, R.id.activity_preview_share,
				R.id.activity_preview_center_edit, R.id.activity_preview_bottom_edit, R.id.activity_preview_bottom_del }) {
			findViewById(v).setOnClickListener(this);
		}
	}

	// url中的 _uaid / _aid 值（_aid='' 视为空）
	private String urlParam(String key) {
		// Example: for a url ending ?_uaid=12&_aid=7, _uaid gives "12" and _aid gives "7". The
		// class [^&']* stops at the next & or at a quote, and no match gives an empty string.
		Matcher m = Pattern.compile("[?&]" + key + "=([^&']*)").matcher(url);
		return m.find() ? m.group(1) : "";
	}

	// 广告选择页返回后显示所选图片
	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate and again on every return to this screen, so the images always
		// follow the current AppHolder values.
		showAd(topAd, AppHolder.ABOVE_URL);
		showAd(bottomAd, AppHolder.BELOW_URL);
	}

	private void showAd(ImageView iv, String path) {
		// Paths shorter than two characters, including the value left by a cleared slot, blank the
		// image instead of loading it.
		if (path.length() < 2) {
			iv.setImageDrawable(null);
		} else {
			ZApplication.setImage(fullUrl(path), iv, true, null);
		}
	}

	private String fullUrl(String path) {
		// A path starting with / gets the ad server host put in front; anything else, such as a
		// full link, passes through unchanged.
		return path.startsWith("/") ? "http://api.adserver.example" + path : path;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_titlebar_btn_left:
		case R.id.activity_preview_back:
			finish();
			break;
		case R.id.activity_preview_top_edit:
			chooseAd("1");
			break;
		case R.id.activity_preview_bottom_edit:
			chooseAd("3");
			break;
		case R.id.activity_preview_top_del:
			// AppHolder is cleared as well as the view, so onResume does not bring the image back.
			AppHolder.ABOVE_URL = "";
			showAd(topAd, "");
			break;
		case R.id.activity_preview_bottom_del:
			AppHolder.BELOW_URL = "";
			showAd(bottomAd, "");
			break;
		case R.id.activity_preview_center_edit:
			Intent intent = new Intent(this, AdEditActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("articleId", articleId);
			intent.putExtra("contentCanEdit", contentCanEdit);
			// The type extra from the launching intent is passed on under the key isAdd.
			intent.putExtra("isAdd", type);
			startActivity(intent);
			break;
		case R.id.activity_preview_share:
			ShareDialog.setMark(1);
			new ShareDialog(this, new OnSharedPlatformName() {
				@Override
				public void platName(String platName) {
					share(platName);
				}
			}).showShareDialog();
			break;
		case R.id.activity_preview_one_share:
			// One-tap share goes straight to WechatMoments without showing the platform chooser.
			share(WechatMoments.NAME);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (PA == this) {
			PA = null;
		}
		super.onDestroy();
	}

	private void chooseAd(String position) {
		// The slot, "1" for top or "3" for bottom, is stored in AppHolder.AD_POSITION before the
		// picker opens.
		AppHolder.AD_POSITION = position;
		startActivity(new Intent(this, AdChoosePicActivity.class));
	}

	private void share(String platName) {
		// title is used as both the title and the text; img goes through fullUrl, so a
		// server-relative path is sent as a full link.
		new FingerShare().zdOnekeyShare(getApplicationContext(), platName, title, url, title, fullUrl(img),
				new PlatformActionListener() {
					// Each outcome only shows a long toast; nothing on this screen changes.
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
}
