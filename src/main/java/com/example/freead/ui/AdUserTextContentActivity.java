/*
 * Lets the user write or edit a text ad, preview it live with a chosen size and color, and submit
 * it to the ad server. onCreate reads the user's identity from the "User" preferences. initView
 * then fills the form from any launch extras, wires the listeners and builds the size and color
 * pickers. The pickers share the indexes fontsize and fontcolor with the upload. pushDate posts
 * everything; on a non-zero status it may close AdChoosePicActivity.APA and leave an HTML snippet
 * of the ad in AppHolder.MIDDLE_URL before finishing.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.WheelViewColor;
import com.example.freead.view.WheelViewSize;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdUserTextContentActivity extends Activity {

	private ImageView adClass;
	private LinearLayout adClassLin;
	private Button ok_btn;
	private TextView titleView , tvInImage;
	private Button backBtn,nextBtn;
	private EditText phoneView,adUrlView, editText;
	private String channelId, uid, username;
	/**
	 * Both ids stay "0" unless the launching intent supplies them, and they are sent unchanged as
	 * "adId" and "id".
	 */
	private String publicId, adId = "0",Id="0";
	private String canEdit,img;
	private WheelViewSize sizeView = null;
	private WheelViewColor colorView = null;
	private List<String> font = new ArrayList<String>();
	/**
	 * size and color are filled by initadClass, and fontsize and fontcolor index into them, so the
	 * valid ranges are 0–10 and 0–13.
	 */
	private List<String> size = new ArrayList<String>();
	private List<String> color = new ArrayList<String>();
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	/**
	 * Guards ok_btn against a second submit: pushDate clears it before posting, and the response
	 * handlers set it back when the request fails, succeeds or its body cannot be parsed.
	 */
	private boolean pushDateState = true ;
	/**
	 * These are list indexes, not raw values: the default 1 means "12" for size and "#333333" for
	 * color.
	 */
	private int fontsize = 1,fontcolor = 1;
	/**
	 * 用来取得用户ID等信息
	 */
	private SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		setContentView(R.layout.text_with_text);
		View topview =findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		// When this reports "success", the top bar view is shown and the status bar is made
		// translucent; otherwise only the bottom bar is visible.
		if((ZApplication.gesSdkVersion().equals("success")) 
				|| ZApplication.gesSdkVersion() == "success") {
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);	
		} else {
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		// 取用户资料
		sp = getSharedPreferences("User", MODE_PRIVATE);
		// 取得通道ID
		channelId = sp.getString("channelId", "");
		// 取得用户ID
		uid = sp.getString("uid", "");
		// 取得用户名
		username = sp.getString("username", "");
		// 取得公众号Id
		publicId = sp.getString("publicId", "");
		initView();
	}
	
	private void initView(){
		tvInImage = (TextView) this.findViewById(R.id.writeText_text);
		editText = (EditText) this.findViewById(R.id.writeText_et);
		adClass = (ImageView) this.findViewById(R.id.ad_content_class);
		adClassLin = (LinearLayout) this.findViewById(R.id.ad_content_class_lin);
		ok_btn = (Button) this.findViewById(R.id.activity_content_ad_commit);
		titleView = (TextView) this.findViewById(R.id.common_titlebar_tv_title);
		titleView.setVisibility(View.GONE);
		backBtn = (Button) this.findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("< 退出");
		nextBtn = (Button) this.findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.GONE);
		phoneView = (EditText) this.findViewById(R.id.content_ad_user_phone);
		adUrlView = (EditText) this.findViewById(R.id.content_ad_urls);
		// Without extras the fields keep their defaults ("0" ids, index 1 for size and color) and
		// the form starts empty. An exception here is only logged, so values read before it are
		// kept.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null){
			try{
				adId = bundle.getString("adId", "0");
				Id = bundle.getString("Id", "0");
				fontsize = bundle.getInt("fontSize", 1);
				fontcolor = bundle.getInt("fontColor", 1);
				canEdit = "0";
				// The text is copied to the preview here because the watcher that mirrors it is
				// only added later, in initLinsten.
				editText.setText(bundle.getString("adcontent"));
				tvInImage.setText(bundle.getString("adcontent"));
				phoneView.setText(bundle.getString("phone"));
				adUrlView.setText(bundle.getString("adUrlView"));
			}catch(Exception e){
				LLog.d("错误", e.toString());
			}
		}
		// initadClass must run after the extras are read, since it styles the preview from
		// fontsize and fontcolor.
		initLinsten();
		initadClass();
	}
	private void initLinsten(){
		//添加事件监听
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count)
			{
				// Empty text hides the preview with INVISIBLE, so it keeps its space in the
				// layout; any other text is mirrored into it.
				if(s.toString().equals("")){
					tvInImage.setVisibility(View.INVISIBLE);					
				}else{
					tvInImage.setVisibility(View.VISIBLE);
					tvInImage.setText(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after)
			{
				
			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}

		});
		
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps while a request is in flight are ignored.
				if (pushDateState) pushDate();
			}
		});
		adClass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Toggles the style panel and swaps the icon between style (panel open) and style0
				// (panel closed).
				if(adClassLin.getVisibility() == View.GONE){
					adClassLin.setVisibility(View.VISIBLE);
					adClass.setImageResource(R.drawable.style);
				}else{
					adClassLin.setVisibility(View.GONE);
					adClass.setImageResource(R.drawable.style0);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	/**
	 * Builds the option lists, applies the current indexes to the preview, then binds the two
	 * picker wheels. For example, a fontSize extra of 3 and a fontColor extra of 4 give 16 sp text
	 * in #ff0000. An index outside the lists throws here, outside initView's try.
	 */
	private void initadClass(){
		font.add("hanyi.ttf");
		font.add("hanzhen.ttf");
		font.add("huakang.ttf");
		font.add("huawen.ttf");
		font.add("mini.ttf");
		font.add("shishang.ttf");
		size.add("10");
		size.add("12");
		size.add("14");
		size.add("16");
		size.add("18");
		size.add("20");
		size.add("24");
		size.add("30");
		size.add("40");
		size.add("50");
		size.add("60");
		color.add("#000000");
		color.add("#333333");
		color.add("#999999");
		color.add("#c5c5c5");
		color.add("#ff0000");
		color.add("#c00000");
		color.add("#fff000");
		color.add("#ffc000");
		color.add("#00b050");
		color.add("#92d050");
		color.add("#00b0f0");
		color.add("#0070c0");
		color.add("#002060");
		color.add("#7030a0");
		tvInImage.setTextColor(Color.parseColor(color.get(fontcolor)));
		tvInImage.setTextSize(TypedValue.COMPLEX_UNIT_SP , Integer.parseInt(size.get(fontsize)));
		// The wheels are looked up only once; later calls reuse them.
		if (sizeView == null) {
			sizeView = (WheelViewSize) findViewById(R.id.ad_class_size);
			sizeView.setHorizontalFadingEdgeEnabled(false);
		}
		if (colorView == null) {
			colorView = (WheelViewColor) findViewById(R.id.ad_class_color);
			colorView.setHorizontalFadingEdgeEnabled(false);
		}
		sizeView.setOffset(1);
		sizeView.setItems(size);
		sizeView.scrollTop();
		sizeView.setOnWheelViewListener(new WheelViewSize.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// The stored index is selectedIndex minus 1, while the preview uses the item text
				// directly. selectedIndex 4 stores 3, which pushDate later turns into size.get(3)
				// = "16".
				fontsize = selectedIndex - 1;
				LLog.d("sss", item+"||"+selectedIndex);
				tvInImage.setTextSize(Integer.parseInt(item));
			}
		});

		colorView.setOffset(1);
		colorView.setItems(color);
		colorView.scrollTop();
		colorView.setOnWheelViewListener(new WheelViewColor.OnWheelViewListener() {
			@Override
			public void onSelected(int selectedIndex, String item) {
				// Same shift as the size wheel: selectedIndex 5 stores 4, which maps to "#ff0000"
				// in the uploaded HTML.
				fontcolor = selectedIndex - 1;
				tvInImage.setTextColor(Color.parseColor(item));
			}
		});
	}
	private void delTextView(){
		
	}
	/**
	 * Posts the ad form with the user's identity, the current size and color indexes, and the
	 * fixed values adType 1 and position 5; photo and img are sent empty. An exception thrown
	 * while the request is built or sent opens SplashActivity instead.
	 */
	private void pushDate() {
		try {				
			// Cleared first so that a double tap cannot start a second post.
			pushDateState = false ;
			LLog.d("zzz", editText.getText().toString() + "||" + "||" + fontsize + "||"+ fontcolor);
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("contact", "");
			params.put("phone", phoneView.getText().toString());
			params.put("text", editText.getText().toString());
			params.put("url", adUrlView.getText().toString());
			params.put("adType", 1);
			params.put("position", 5);
			params.put("fontSize", fontsize);
			params.put("fontColor", fontcolor);

			try {
				params.put("id", Id);
				params.put("adId", adId);
				params.put("photo", "");
				params.put("img", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			mClient.post("http://app3.adserver.example/index.php?s=/Api/UserAd/post_update",
					params, new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int arg0, Header[] arg1,
								byte[] arg2, Throwable arg3) {
							ToastUtils
									.ToastShortMessage(
											getApplicationContext(),
											"网络连接失败，请检查网络!");
									pushDateState = true ;
						}
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							String result = new String(arg2);
							LLog.d("zzz", "返回数据" + result);
							pushDateState = true ;
							AppHolder.RENOVATE = "0";
							try {
								JSONObject jsonData = new JSONObject(result);
								String status = jsonData.optString("status");
								// A status of "0" only shows msg and keeps the screen open. Any
								// other status, including a missing one (optString gives ""),
								// shows msg and then finishes.
								if (status != null && (status == "0" ||status.equals("0"))) {
									ToastUtils.ToastShortMessage(
											getApplicationContext(),
											jsonData.optString("msg"));
								} else {
									ToastUtils.ToastShortMessage(
											getApplicationContext(),
											jsonData.optString("msg"));
									String onclickUrl="";
									// A click handler is added only if the server returned a phone
									// or url longer than one character; for id 42 it becomes
									// javascript:redirect(42).
									if(jsonData.optString("phone").length()>1 || jsonData.optString("url").length()>1){
										onclickUrl = "javascript:redirect("+jsonData.optString("id")+")";
									}
									// If the picture-choosing screen is still open, it is closed
									// and the ad HTML is stored in AppHolder.MIDDLE_URL; otherwise
									// the AppHolder flags are set to "0".
									if (AdChoosePicActivity.APA != null) {
										AdChoosePicActivity.APA.finish();
										// Builds the HTML from the stored indexes, in px. With
										// fontsize 1 and fontcolor 1 the span gets font-size:12px;
										// color:#333333 around the returned text.
										AppHolder.MIDDLE_URL = "<a onclick='"+onclickUrl+"'><span style='font-size:"+size.get(fontsize)+"px; color:"+color.get(fontcolor)+"'>"+jsonData.optString("text")+"</span></a>";
										LLog.d("HTML", AppHolder.MIDDLE_URL);
									} else {
										AppHolder.AD_POSITION = "0";
										AppHolder.RENOVATE = "0";
									}
									finish();
								}
							} catch (Exception e) {
								// A body that is not valid JSON, or any failure while handling it,
								// re-enables submit and reports a server error.
								pushDateState = true ;
								ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常");
								e.printStackTrace();
							}
						}
					});
		}catch (Exception e) {
			Intent intent=new Intent(getApplicationContext(),SplashActivity.class);  
			startActivity(intent);
		}
	}

}
