/*
 * Form for an ad's contact name, phone, text and URL, which posts them together with either a new
 * image file or an existing image reference. User identifiers come from the "User"
 * SharedPreferences, and AppHolder.AD_TYPE decides which sections are shown. Extras fill the form
 * either from a File under "myAd" or, if that fails, from an existing ad's fields. On a successful
 * response, pushDate writes the result into the AppHolder field chosen by AD_POSITION, then
 * finishes AdChoosePicActivity through APA and finishes itself. pushDateState blocks a second
 * submit while a request is pending.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * AdContentActivity-上传广告-填写内容.
 */
public class AdContentActivity extends Activity implements View.OnClickListener {

	private Button backBtn, nextBtn;   
	private ScrollView adContentBodyLin;  
	private LinearLayout adContentLin, adUserLin;
	private TextView titleView; 
	private EditText userView, phoneView, adcontentView,adUrlView;// 联系人,电话,广告内容,URL
	private ImageView adImg; 
	private File file;
	private SharedPreferences sp;
	private String canEdit; 
	/**
	 * Uses the HTTP client shared through ZApplication.
	 */
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private String uid, username, publicId, channelId; 
	private Button mButtonCommit; // 提交
	/**
	 * adId and Id keep "0" unless an existing ad's extras overwrite them. img stays null for a new
	 * image.
	 */
	private String adId = "0", img, Id = "0";
	private View contentLine, userLine;
	private RelativeLayout relativeLayout;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_content_ad);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}else{
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		// Missing keys give empty strings, which pushDate sends unchanged.
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// 频道编号
		channelId = sp.getString("channelId", "");
		// 用户编号
		uid = sp.getString("uid", "");
		// 用户名
		username = sp.getString("username", "");
		// 公众号编号
		publicId = sp.getString("publicId", "");
		// 初始化组件
		initView();
	}
	
	// 初始化组件
	private void initView() {		
		relativeLayout = (RelativeLayout) findViewById(R.id.activity_content_ad_rl);		
	
		// Text ads (type "1") hide this layout.
		if (AppHolder.AD_TYPE == "1" || AppHolder.AD_TYPE.equals("1")) {//文字广告时隐藏
		relativeLayout.setVisibility(View.GONE);
		}
	
		// Types "2" and "3" force position "5". pushDate sends that position, and on success it
		// selects the MIDDLE_URL branch.
		if (AppHolder.AD_TYPE == "2"||AppHolder.AD_TYPE == "3"||AppHolder.AD_TYPE.equals("2")||AppHolder.AD_TYPE.equals("3")) {//动画广告
			AppHolder.AD_POSITION = "5";
		}	
		// 标题
		titleView = (TextView) findViewById(R.id.common_titlebar_tv_title);
		/* 返回按钮 */
		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("< 退出");
		/* 完成按钮*/
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.VISIBLE);
		// 界面body
		adContentBodyLin = (ScrollView) findViewById(R.id.ad_content_scr);

		nextBtn.setText("完成");
		// The title bar's done button is configured and then hidden, so the commit button is the
		// visible way to submit; both call pushDate.
		nextBtn.setVisibility(View.GONE);
		// 提交按钮
		mButtonCommit = (Button) findViewById(R.id.activity_content_ad_commit);
		// 广告图
		adImg = (ImageView) findViewById(R.id.content_ad_image);
		userView = (EditText) findViewById(R.id.content_ad_user);// 联系人
		phoneView = (EditText) findViewById(R.id.content_ad_user_phone);// 电话
		adcontentView = (EditText) findViewById(R.id.content_ad_content);// 内容
		adUrlView = (EditText) findViewById(R.id.content_ad_urls);// URL
		adContentLin = (LinearLayout) findViewById(R.id.content_ad_content_Lin);		
		adUserLin = (LinearLayout) findViewById(R.id.content_ad_user_Lin);	
		
		contentLine =  findViewById(R.id.content_ad_content_Lin_view);
		userLine =  findViewById(R.id.content_ad_user_Lin_view);
		
		Bundle extras = getIntent().getExtras();
		// Text ads always show the content section and its divider.
		if (AppHolder.AD_TYPE.equals("1")||AppHolder.AD_TYPE=="1") {
				adContentLin.setVisibility(View.VISIBLE);
				contentLine.setVisibility(View.VISIBLE);
		}
		// 初始化
		if (extras != null) {
			// If "myAd" holds a File, this is new-image mode with blank fields. If the key is
			// absent, extras.get returns null and file.toString throws, or a non-File value fails
			// the cast; either way control falls to edit mode with file left null. pushDate then
			// sends the existing ids.
			try {			
				file = (File) extras.get("myAd");
				Bitmap photo = BitmapFactory.decodeFile(file.toString());
				adImg.setImageBitmap(photo);
				// 置空内容
				userView.setText("");
				phoneView.setText("");
				adcontentView.setText("");
				adUrlView.setText("");
			} catch (Exception e) {
				try {				
					adId = extras.getString("adId");
					Id = extras.getString("Id");
					img = extras.getString("img");
					canEdit = extras.getString("canEdit");
					// The content section, plus the contact section for non-text ads, is shown
					// only when canEdit is "0" and the type is neither "2" nor "8". A null canEdit
					// throws here, and the catch logs it, skipping the field fill below.
					if ( canEdit.equals("0")&&(!AppHolder.AD_TYPE.equals("2"))&&AppHolder.AD_TYPE != "2"&&!AppHolder.AD_TYPE.equals("8")&&AppHolder.AD_TYPE != "8")  {// 可编辑
						adContentLin.setVisibility(View.VISIBLE);						
						if (AppHolder.AD_TYPE.equals("1")||AppHolder.AD_TYPE == "1") {
							adUserLin.setVisibility(View.GONE);							
						} else {
							adUserLin.setVisibility(View.VISIBLE);//显示联系人电话							
						}
						contentLine.setVisibility(View.VISIBLE);
						userLine.setVisibility(View.VISIBLE);
					}
					ZApplication.setImage(img, adImg, false, null);
					userView.setText(extras.getString("user"));
					phoneView.setText(extras.getString("phone"));
					adcontentView.setText(extras.getString("adcontent"));
					adUrlView.setText(extras.getString("adUrlView"));
				} catch (Exception e1) {
					LLog.d("错误",e1.toString());
				}
			}
		}		
		// 初始化组件监听
		initListen();
	}

	// 初始化组件监听
	private void initListen() {
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		mButtonCommit.setOnClickListener(this);
		// 界面body
		adContentBodyLin.setOnTouchListener(new View.OnTouchListener() {
			// Any touch on the body hides the keyboard. Returning false lets the ScrollView still
			// handle scrolling.
			public boolean onTouch(View view, MotionEvent event) {
				closeKeyboard();
				return false;
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.common_titlebar_btn_left:// 后退
			finish();
			break;
		case R.id.common_titlebar_btn_right:// 完成
			// pushDateState is false while a request is pending, so extra taps are ignored.
			if (pushDateState)
				pushDate();
			break;
		case R.id.activity_content_ad_commit:// 完成
			if (pushDateState)
				pushDate();			
			break;	
		}
	}
	
	private boolean pushDateState = true;

	/**
	 * 提交
	 * 定义回调事件监听器
	 */
	private void pushDate() {		
		try{		
		// Cleared before the request. Both onFailure and onSuccess set it back to true.
		pushDateState = false;
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("contact", userView.getText().toString());
			params.put("phone", phoneView.getText().toString());
			params.put("text", adcontentView.getText().toString());
			params.put("url", adUrlView.getText().toString());
			params.put("adType", AppHolder.AD_TYPE);//广告类型
			// Position is sent unless it is "0". For position "1", the first put is followed by a
			// second put of 3 under the same key.
			if (!AppHolder.AD_POSITION.equals("0") && AppHolder.AD_POSITION != "0")// 替换
				params.put("position", AppHolder.AD_POSITION);		
			if (AppHolder.AD_POSITION.equals("1") || AppHolder.AD_POSITION == "1") {
				params.put("position", 3);
			}
			
			try {
				// With no file, or an empty one, the existing ad is referenced by Id, adId and
				// img, and photo is empty. Otherwise id and adId are sent as 0 and the File is
				// attached as photo.
				if (file == null||file.length()<1) {
					//----------------------------------------------------------不修改
					params.put("id", Id);
					params.put("adId", adId);
					params.put("photo", "");
					params.put("img", img);
				} else {	
					//-----------------------------------------------------------修改
					params.put("id", 0);
					params.put("adId", "0");
					params.put("photo", file);
					params.put("img", "");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			mClient.post("http://api.adserver.example/index.php?s=/Api/UserAd/post_update",
					params, new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
							ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接失败，请检查网络!");
							pushDateState = true;
						}

						@Override
						public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						
							// Decodes the body with the platform default charset.
							String result = new String(arg2);
							LLog.d("zzz", "返回数据" + result);	
							pushDateState = true;
							// RENOVATE is reset on every onSuccess, before the status is checked.
							AppHolder.RENOVATE = "0";//取消更新状态
							try {
								JSONObject response = new JSONObject(result);
								String status = response.optString("status");							
								// Status "0" is a rejection: the server's msg is shown and the
								// screen stays open. Any other value counts as success, including
								// the empty string optString returns when status is missing.
								if (status != null && (status == "0"|| status.equals("0"))) {
									ToastUtils.ToastShortMessage(getApplicationContext(),response.optString("msg"));									
								} else {
									//-------------------------------------------------成功		
									String url = response.optString("img");
									String onclickJs ="";
									// A click handler is added only when the returned phone or url
									// is longer than one character. For example, id 42 gives
									// "javascript:redirect(42)"; a missing id gives 0.
									if(response.optString("phone").length()>1||response.optString("url").length()>1){//有电话或链接时添加点击跳转
										onclickJs = "javascript:redirect("+response.optLong("id")+")";
									}
									// A returned img shorter than five characters, including the
									// empty string when absent, is replaced by the img from the
									// extras.
									if(url.length()<5)url=img;//无新图片时沿用原图
								
									AppHolder.AD_IMG_ID=response.optString("id");//广告图片ID
									LLog.d("图片url", url);
									// For text ads, only position "5" produces output: MIDDLE_URL
									// becomes an anchor wrapping the HTML-encoded text.
									if (AppHolder.AD_TYPE.equals("1")||AppHolder.AD_TYPE == "1") {//文字广告							
										if (AdChoosePicActivity.APA != null) {//文字广告
											AdChoosePicActivity.APA.finish();	
											if (AppHolder.AD_POSITION.equals("5")||AppHolder.AD_POSITION == "5")//中部广告																									
											AppHolder.MIDDLE_URL = "<a onclick='" + TextUtils.htmlEncode(onclickJs) + "'>" + TextUtils.htmlEncode(response.optString("text")) + "</a>";//文字
								
										} else {//替换状态错误
											// The choose screen is already gone, so the pending
											// replacement is cancelled. This activity still
											// finishes below.
											AppHolder.AD_POSITION = "0";
											AppHolder.RENOVATE = "0";									
										}									
									} else {//非文字广告
										if (AdChoosePicActivity.APA != null) {//普通广告
											AdChoosePicActivity.APA.finish();// 关闭选择模板界面								
											// AD_POSITION itself was not changed by the position-3
											// override in the request, so position "1" still
											// writes ABOVE_URL here.
											if (AppHolder.AD_POSITION.equals("1")||AppHolder.AD_POSITION == "1")//顶部广告
												AppHolder.ABOVE_URL =  url;
											if (AppHolder.AD_POSITION.equals("3")||AppHolder.AD_POSITION == "3")//底部广告
												AppHolder.BELOW_URL = url;		
									
											// MIDDLE_URL becomes an anchor around an img tag. Its
											// src is the server host joined to url, then
											// HTML-encoded.
											if (AppHolder.AD_POSITION.equals("5")||AppHolder.AD_POSITION == "5")//中部广告												
												AppHolder.MIDDLE_URL = "<a onclick='" + TextUtils.htmlEncode(onclickJs) + "'><p><img  style='max-width:100%; height: auto;' src='"+TextUtils.htmlEncode("http://api.adserver.example"+url)+ "'"+"  alt='图片'"+ "/></p></a>";
										} else {//替换状态错误
											AppHolder.AD_POSITION = "0";
											AppHolder.RENOVATE = "0";									
										}
									}
									
									// Reached on every successful status, whether or not APA was
									// set.
									finish();
								}
							} catch (Exception e) {
								// A malformed JSON body re-enables submitting and shows a
								// server-error toast.
								pushDateState = true;
								ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常");
								e.printStackTrace();
							}
						}
					});
		}catch(Exception e){
		
			// An exception while building the request opens SplashActivity.
			Intent intent = new Intent(getApplicationContext(),
					com.example.freead.ui.SplashActivity.class);
			startActivity(intent);
		}
	}

	// 关闭软键盘
	private void closeKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the body's window token to hide the soft keyboard for this window.
		imm.hideSoftInputFromWindow(adContentBodyLin.getWindowToken(), 0);
	}

	public static int RESULTCODE = 1;
}
