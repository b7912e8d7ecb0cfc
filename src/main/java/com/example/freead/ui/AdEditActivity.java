/*
 * Edits one article inside a WebView. It loads a server-rendered editor page, sends toolbar taps
 * to page JavaScript functions (undo, redo, delete before or after, insert HTML), and gets the
 * finished title and HTML back through the getContent bridge. Submitting Base64-encodes the HTML,
 * posts it with the user fields read from the "User" preferences, and then opens the preview
 * screen. Other screens pass results back through static AppHolder fields (image file, audio URL,
 * HTML snippet); onResume injects these into the page and then clears them. Leaving either deletes
 * the article on the server or just finishes, depending on isdel.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.dialog.CostomHintDialog;
import com.example.freead.dialog.LogoDialog;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.Base64;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 自定义文章编辑
 */

@SuppressLint("InlinedApi")
public class AdEditActivity extends Activity implements View.OnClickListener {

	/**
	 * 装载数据的webview
	 */
	private WebView webView;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 标题输入框
	 */
	private EditText titleView;
	/**
	 * 编辑元素的容器
	 */
	private RelativeLayout editView;
	/**
	 * 图片路径
	 */
	private String img;
	/**
	 * 当前文章id
	 */
	private String id;
	/**
	 * 添加广告点
	 */
	private LinearLayout midBtn;
	/**
	 * 返回和下一步
	 */
	private LinearLayout backBtn, nextBtn;
	/**
	 * 撤销、恢复及删除
	 */
	private LinearLayout backEditLin, recoveryEditLin, delBackLin, delBeforeLin;
	/**
	 * Button whose tap sends insertHtml('') to the page.
	 */
	private LinearLayout delBtn;
	/**
	 * 传值的intent
	 */
	private Intent intent;
	/**
	 * 父级栏目id
	 */
	private String articleId = "0";

	/**
	 * 子栏目id
	 */
	private String articleClassId = "";
	/**
	 * 上传的图片文件
	 */
	private File tempFile;
	/**
	 * Title 编辑界面底部句柄
	 * */
	private LinearLayout bottomLin;
	/**
	 * Title View 底部线条
	 * */
	private View linView ;
	/**
	 * 上一步右端线条
	 * */
	private View leftlinView ;
	/**
	 * 下一步右端线条
	 * */
	private View rightlinView ;
	/**
	 * 网络请求客户端
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Request codes that onActivityResult uses to tell which picker returned a result.
	 */
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int IMAGE_REQUEST_CODE = 0;
	/**
	 * Name of the file on external storage that the camera case reads back.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int SELECT_PIC_KITKAT = 3;

	/**
	 * Holds the Base64 HTML of the latest submit; because it is static, every instance of this
	 * screen shares it.
	 */
	private static String content;

	/**
	 * 离开时是否删除当前文章
	 */
	private boolean isdel = false;
	/**
	 * 当前Activity实例
	 */
	public static Activity AEA;
	/**
	 * sp is the "User" store, read once in onCreate for the identity fields. sharedPreferences is
	 * the "freeAd" store, read for the editor URL's channelId and for the delete parameters.
	 */
	private SharedPreferences sharedPreferences, sp;
	/**
	 * Identity fields copied from the "User" store in onCreate and sent with the page URL and the
	 * submit request.
	 */
	private String uid;
	private String username;
	private String channelId;
	private String publicId;
	/**
	 * 展示图片的dialog（上传头像）
	 */
	private LogoDialog logoDialog;
	private CostomHintDialog dialog;
	/**
	 * Reset to a new empty list on each submit.
	 */
	private List<String> adIds;
	/**
	 * 是否可编辑
	 */
	private String contentCanEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_edit_ad);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout) findViewById(R.id.common_titlebar_bottem);

		// Exposes this instance statically so other screens can reach it.
		AEA = this;
		sp = getSharedPreferences("User", Activity.MODE_PRIVATE);
		channelId = sp.getString("channelId", "");
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		publicId = sp.getString("publicId", "");
		// When gesSdkVersion reports "success", the top spacer is shown and the status bar is made
		// translucent so content draws beneath it. Otherwise both title bars are hidden.
		if(ZApplication.gesSdkVersion().equals("success") || ZApplication.gesSdkVersion() =="success" ){
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.GONE);		
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }else{
        	topview.setVisibility(View.GONE);
    		bottemview.setVisibility(View.GONE);
        }
		// Must be assigned before initView, which reads channelId from this store to build the
		// editor URL.
		sharedPreferences = getSharedPreferences("freeAd", Activity.MODE_PRIVATE);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		resume();
	}

	/**
	 * Injects whatever other screens left in AppHolder into the page, then clears those fields so
	 * a later resume does not insert the same content twice.
	 */
	private void resume() {
		try {
			// A length above 2 is the test for "present", so null, empty or very short values are
			// skipped.
			if (AppHolder.LOGOFILE != null
					&& AppHolder.LOGOFILE.toString().trim().length() > 2) {
				tempFile = AppHolder.LOGOFILE;
				String imgBase64 = Base64.encodeToString(getBytes(tempFile),
						Base64.DEFAULT);
				// The picked image is read fully and handed to the page's setImg as Base64 text.
				webView.loadUrl("javascript:setImg('" + imgBase64 + "')");
			}
			if (AppHolder.MP3_URL != null
					&& AppHolder.MP3_URL.toString().trim().length() > 2) {
				Base64.encodeToString(AppHolder.MP3_URL.getBytes(), Base64.DEFAULT);
				LLog.d("MP3", AppHolder.MP3_URL); 
				// Loaded as-is, so the stored value must itself be the full URL or javascript:
				// snippet to run.
				webView.loadUrl(AppHolder.MP3_URL);
			}
			if (AppHolder.MIDDLE_URL.length() > 2) {
				// The snippet is quoted by toJsString so quotes inside it cannot end the
				// JavaScript string literal.
				webView.loadUrl("javascript:insertHtml(" + toJsString(AppHolder.MIDDLE_URL) + ")");
			}
			AppHolder.MIDDLE_URL = "";
			AppHolder.MP3_URL = "";
			AppHolder.LOGOFILE = null;
			AppHolder.AD_POSITION = null;
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					SplashActivity.class);
			startActivity(intent);
		}

	}

	// 方法： 将文本转换为带引号的 JavaScript 字符串字面量
	private static String toJsString(String value) {
		return JSONObject.quote(value).replace("%", "\\u0025");
	}

	// 方法： 从文件中获取内容返回byte[]类型
	public static byte[] getBytes(File file) {
		// Reads in 1000-byte chunks; returns null when the file cannot be opened or read.
		byte[] buffer = null;
		try {
			FileInputStream fis = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			fis.close();
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * 初始化view并加载web<br>
	 * 并设置一些WebSetting使其能够运行js
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		midBtn = (LinearLayout) findViewById(R.id.edit_ad_add_ad);
		backEditLin = (LinearLayout) findViewById(R.id.edit_ad_center_back);
		recoveryEditLin = (LinearLayout) findViewById(R.id.edit_ad_center_recovery);
		delBackLin = (LinearLayout) findViewById(R.id.edit_ad_after_delete);
		delBeforeLin = (LinearLayout) findViewById(R.id.edit_ad_before_delete);
		delBtn = (LinearLayout) findViewById(R.id.edit_ad_del_img);
		backBtn = (LinearLayout) findViewById(R.id.edit_ad_back);
		nextBtn = (LinearLayout) findViewById(R.id.edit_ad_next);
		bottomLin = (LinearLayout) findViewById(R.id.edit_ad_bottom_lin);
		linView = findViewById(R.id.edit_ad_center_text_top_midde_lin);
		leftlinView = findViewById(R.id.edit_ad_center_text_top_left_lin);
		rightlinView = findViewById(R.id.edit_ad_center_text_top_right_lin);
		webView = (WebView) findViewById(R.id.edit_ad_web);
		editView = (RelativeLayout) findViewById(R.id.edit_id_rel);
		Bundle bundle = getIntent().getExtras();

		// The WebView setup and all button listeners below run only when the launching intent has
		// extras; without extras no page loads and the buttons do nothing.
		if (bundle != null) {

			try {
				img = bundle.getString("img");
				title = bundle.getString("title");
				id = bundle.getString("id");
				contentCanEdit = bundle.getString("contentCanEdit");
				// Only isAdd equal to "pushDate" keeps the article on leave; any other value sets
				// isdel so that leaving deletes it. A missing isAdd throws here, and the catch
				// leaves isdel at false while keeping the values read above.
				if (bundle.getString("isAdd").equals("pushDate")) {
					isdel = false;
				} else {
					isdel = true;
				}
			} catch (Exception e) {
			}

			try {
				articleId = bundle.getString("articleId");
			} catch (Exception e) {
			}
			// The value "1" hides undo, redo, the bottom bar and the divider lines.
			if(contentCanEdit.equals("1")){
				backEditLin.setVisibility(View.INVISIBLE);
				recoveryEditLin.setVisibility(View.INVISIBLE);
				bottomLin.setVisibility(View.GONE);
				linView.setVisibility(View.GONE);
				leftlinView.setVisibility(View.GONE);
				rightlinView.setVisibility(View.GONE);
			}
			LLog.d("zzz", articleId + "=articleId;" + id + "=id;");
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			webView.setWebChromeClient(new WebChromeClient());
			settings.setUseWideViewPort(false);
			settings.setAppCacheEnabled(true);
			settings.setAllowFileAccess(true);
			// 启用缩放控件
			settings.setBuiltInZoomControls(true);
			// 设置自动加载图片
			settings.setBlockNetworkImage(false);
			settings.setBlockNetworkLoads(false);
			// 开启DOM存储功能
			settings.setDomStorageEnabled(true);
			// 注册js接口
			webView.addJavascriptInterface(new getContent(), "getContent");
			// 设置缓存
			if (ZApplication.isConnected(this) == ZApplication.NetState.NET_NO)
				settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			else
				{
				  settings.setCacheMode(WebSettings.LOAD_DEFAULT);
				}
			// 设置图片自适应屏幕大小
			settings.setLoadWithOverviewMode(true);
			// This local channelId comes from the "freeAd" store and hides the field read from
			// "User" for this URL only.
			String channelId = sharedPreferences.getString("channelId", "");
			webView.loadUrl("http://app3.freead.example/index.php?s=/Api/UserArticle/textview&uid=" + uid + "&username=" + username + "&publicId=" + publicId + "&channelId=" + channelId + "&id="
					+ id + "&articleId=" + articleId + "&deviceType=1");
			LLog.d("url=", "http://app3.freead.example/index.php?s=/Api/UserArticle/textview&uid=" + uid + "&username=" + username + "&publicId=" + publicId + "&channelId=" + channelId + "&id="
					+ id + "&articleId=" + articleId + "&deviceType=1");
			webView.requestFocusFromTouch();
			// Returning true stops every navigation started inside the page, so the WebView stays
			// on the editor.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					return true;
				}
			});
			// On Meizu devices long presses are consumed, so the WebView's own long-press handling
			// never runs.
			if (Build.BRAND.equals("Meizu")) {
				webView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View arg0) {

						return true;
					}
				});
			}

			initListen();

		}
	}

	/**
	 * 设置监听
	 */
	private void initListen() {
		// midBtn gets this activity as its listener here, and is then replaced by the anonymous
		// listener below, which does the same as the edit_ad_add_ad case.
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		midBtn.setOnClickListener(this);
		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:insertHtml('')");
			}
		});
		// 上一步
		backEditLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:undo()");
			}
		});
		// 下一步
		recoveryEditLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:redo()");
			}
		});
		// 上删除
		delBeforeLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:deleteBefore()");
			}
		});
		// 下删除
		delBackLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				webView.loadUrl("javascript:deleteAfter()");
			}
		});
		midBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				intent = new Intent(getApplicationContext(), AdChoosePicActivity.class);
				// The picker screen is configured only through these static AppHolder values;
				// resume clears AD_POSITION when this screen comes back.
				AppHolder.AD_POSITION = "5";
				AppHolder.IMGHEIGHT =  160;
				AppHolder.IMGWIDTH  =  480;
				startActivity(intent);
				
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens a confirm dialog. Leaving pauses the page audio, then either deletes
		// the article or finishes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			CostomHintDialog.Builder builder = new CostomHintDialog.Builder(
					AdEditActivity.this);
			builder.setMessage("是/否 离开当前编辑界面？");
			builder.setTitle("提示");
			builder.setPositiveButton("离开",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							webView.loadUrl("javascript:musicPause()");
							if (isdel) {
								// delArticle finishes the screen only after the server answers
								// successfully; on failure the screen stays open and a toast is
								// shown.
								delArticle(id);
							} else {
								finish();
							}
						}
					});
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		try {
			switch (view.getId()) {
			case R.id.edit_ad_back:
				CostomHintDialog.Builder builder = new CostomHintDialog.Builder(
						AdEditActivity.this);
				builder.setMessage("是/否 离开当前编辑界面？");
				builder.setTitle("提示");
				builder.setPositiveButton("离开",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								webView.loadUrl("javascript:musicPause()");
								if (isdel) {
									delArticle(id);
								} else {
									finish();
								}
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				builder.create().show();
				break;
			case R.id.edit_ad_next:
				// Audio is paused first. Submission continues only when the page calls
				// getContent.getHtml back with the title and HTML.
				webView.loadUrl("javascript:musicPause()");
				webView.loadUrl("javascript:getHtml()");
				break;
			case R.id.edit_ad_web:
				toggleInput();
				break;
			case R.id.edit_ad_add_ad:
				intent = new Intent(getApplicationContext(),
						AdChoosePicActivity.class);
				AppHolder.AD_POSITION = "5";
				AppHolder.IMGHEIGHT =  160;
				AppHolder.IMGWIDTH  =  480;
				startActivity(intent);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(),
					SplashActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 提交文章，成功后跳转至预览Activity
	 */

	private void pushDate(String title, String html) {

		try {
			// Encodes the HTML bytes in the platform default charset.
			content = Base64.encodeToString(html.getBytes(), Base64.DEFAULT);
			adIds = new ArrayList<String>();			
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("title", title);
			// articleClassId is set only at its declaration here, so the else branch that sends
			// articleId is the one taken.
			if (articleClassId.equals("-1") || articleClassId == "-1") {
				params.put("id", id);
				params.put("articleId", "");
			} else {
				params.put("id", id);
				params.put("articleId", articleId);
			}
			params.put("articleClassId", articleClassId);
			params.put("content", content);
			try {
				// A photo is attached only when resume picked up a non-empty file.
				if (tempFile != null && tempFile.length() >= 1) {
					params.put("photo", tempFile);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			mClient.post("http://app3.freead.example/index.php?s=/Api/UserArticle/post_update_2", params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "网络链接失败，请检查网络!");

				}

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					String response = new String(arg2);
					LLog.d("提交", response);
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(response);
						// Status "0" means rejection, and the server message is shown. Any other
						// status, including a missing one (optString gives ""), counts as success.
						String status = jsonObject.optString("status");
						if (status != null
								&& (status == "0" || status.equals("0"))) {
							String msg = jsonObject.optString("msg");
							ToastUtils.ToastShortMessage(
									getApplicationContext(), msg);
						} else {
							intent = new Intent(getApplicationContext(),
									AdPreviewActivity.class);
							intent.putExtra("Mark", "EditAd");
							// The id from the server replaces the local id only when it is not
							// blank, so later deletes and previews use the server's id.
							if (jsonObject.optString("id") != null
									&& jsonObject.optString("id").trim() != ""
									&& !jsonObject.optString("id").trim()
											.equals("")) {
								id = jsonObject.optString("id");
							}
							intent.putExtra("id", id);
							intent.putExtra("img", jsonObject
									.optString("img").trim());
							intent.putExtra("title", title);
							// After a successful submit isdel is cleared, so leaving the editor no
							// longer deletes the article.
							articleId = "";
							startActivity(intent);
							isdel = false;
						}

					} catch (Exception e) {
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常");
					}
				}
			});
		} catch (Exception e) {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(intent);
		}

	}
	
	/**
	 * Sets the static AppHolder path marker and a 100 by 100 size, then opens LogoDialog's picture
	 * dialog.
	 */
	private void upload() {
		AppHolder.PATH = "changeImg";
		AppHolder.IMGWIDTH = 100;
		AppHolder.IMGHEIGHT = 100;
		logoDialog = new LogoDialog(this);
		logoDialog.showPicDialog();
	}

	/**
	 * js接口
	 */
	public class getContent {

		@JavascriptInterface
		public void getHtml(final String title, final String html) {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					pushDate(title, html);
				}
			});

		}

		@JavascriptInterface
		public void uploadImg() {
			Handler mHandler = new Handler(Looper.getMainLooper());
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					upload();
				}
			});

		}
	}

	/**
	 * 删除文章
	 */
	private void delArticle(String id) {
		// The identity fields here come from the "freeAd" store, while pushDate uses the "User"
		// values; channelId is the field read from "User".
		LLog.d("data", id + "点击了删除");
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("uid", sharedPreferences.getString("uid", ""));
		params.put("username", sharedPreferences.getString("username", ""));
		params.put("publicId", sharedPreferences.getString("publicId", ""));
		params.put("channelId", channelId);
		mClient.post("http://app3.freead.example/index.php?s=/Api/UserArticle/del", params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常");
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String string = new String(arg2);
				LLog.d("data", string);
				finish();
			}
		});
	}

	/**
	 * 关闭输入法
	 */
	private void closeKeyboard() {
		// Hides the keyboard using the window token of the edit container.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editView.getWindowToken(), 0);
	}

	/**
	 * 打开输入法
	 */
	private void openKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
		imm.showSoftInput(editView, InputMethodManager.SHOW_FORCED);
	}

	private void toggleInput() {
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. The gallery and KitKat cases read the picked Uri from
		// data, while the camera case reads the fixed file on external storage.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 如果是直接从相册获取
			case IMAGE_REQUEST_CODE:
				startPhotoZoom(data.getData());
				break;
			// 如果是调用相机拍照时
			case CAMERA_REQUEST_CODE:
				if (hasSdcard()) {
					// This local tempFile hides the field, so a camera photo never becomes the
					// upload file directly.
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
				}
				break;
			case SELECT_PIC_KITKAT:
				startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 跳转至图片处理界面
	 * 
	 * @param uri 图片地址
	 */
	public void startPhotoZoom(Uri uri) {
		// A null Uri is ignored. Otherwise the Uri is sent to PhotoActivity as "myAd" with type
		// "logo", and any failure to start it is swallowed.
		if (uri != null) {
			try {
				Intent intent = new Intent(getApplicationContext(), PhotoActivity.class);
				intent.putExtra("myAd", uri);
				intent.putExtra("type", "logo");
				startActivity(intent);
			} catch (Exception e) {

			}
		}
	}

	private boolean hasSdcard() {
		// Storage counts as available only when its state is MEDIA_MOUNTED; a read-only mount
		// returns false.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

}
