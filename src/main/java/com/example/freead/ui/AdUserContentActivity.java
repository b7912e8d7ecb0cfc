/*
 * Lets the user lay draggable text labels over an advertising image, style them with three wheel
 * pickers, then upload the ad with contact details to the ad server. The image arrives either as a
 * local File extra, decoded directly, or as a remote path loaded asynchronously; listeners and
 * layout measurement are wired only once the image is in place. The field tvInImage is the shared
 * "current label": the edit box, the wheels and the drag gesture all act on it, and touching a
 * label makes it current. pushDate sends the request, and on success it writes results into static
 * AppHolder fields and finishes this screen. The flag pushDateState keeps a second upload from
 * starting while one is in flight.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.example.freead.util.Utility;
import com.example.freead.view.CustomProgressDialog;
import com.example.freead.view.WheelViewColor;
import com.example.freead.view.WheelViewFont;
import com.example.freead.view.WheelViewSize;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AdUserContentActivity extends Activity {
	/**
	 * Both default to "0". They are overwritten from extras only in the remote-image path, and
	 * both are always sent with the upload.
	 */
	private String Id = "0",adId = "0";
	private Button backBtn, nextBtn,ok_btn,ok_new;
	private TextView titleView;
	private EditText editText;
	private ImageView adClass;
	private LinearLayout adClassLin,outLin;
	
	private RelativeLayout containerView;
	private TextView tvInImage;
	/**
	 * mDx and mDy accumulate the drag offset. The image fields hold the image view's position and
	 * size, captured after its first layout and used to keep labels inside the image.
	 */
	private float mDx, mDy, imageWidth, imageHeight, imagePositionX, imagePositionY;
	private SharedPreferences sp;
	private String channelId,uid,username,publicId;
	private File file;
	/**
	 * img is the remote image path. It is sent as "img" whenever no local file is uploaded.
	 */
	private String img,canEdit;
	private ImageView imageView;
	private WheelViewFont fontView = null;
	private WheelViewSize  sizeView = null;
	private WheelViewColor colorView = null;
	private List<String> font = new ArrayList<String>();
	private List<String> size = new ArrayList<String>();
	private List<String> color = new ArrayList<String>();
	private AsyncHttpClient mClient = ZApplication.getHttpClient();
	private boolean ischange;
	private CustomProgressDialog dialog;
	/**
	 * Stays true while no upload is running. pushDate clears it, and every response path sets it
	 * back.
	 */
	private boolean pushDateState = true;
	private EditText phoneView,adUrlView;
	/**
	 * Counts scroll callbacks so that a label is only moved on every fifth one.
	 */
	private int count = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExitApplication.getInstance().addActivity(this);
        setContentView(R.layout.image_with_text);
        View topview = findViewById(R.id.common_titlebar_top);
        dialog =	new CustomProgressDialog(this, "数据加载中...", R.anim.frame);
        RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
        // The top bar is hidden unless gesSdkVersion reports "success"; in that case it is shown
        // and the status bar is made translucent.
        if( !ZApplication.gesSdkVersion().equals("success") &&  ZApplication.gesSdkVersion() != "success"){
        	topview.setVisibility(View.GONE);
        	bottemview.setVisibility(View.VISIBLE);
	  	}else{
	  		topview.setVisibility(View.VISIBLE);
    		bottemview.setVisibility(View.VISIBLE);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	  	}
        outLin = (LinearLayout) findViewById(R.id.image_with_text_lin);
        // Identity fields for the upload come from the "User" preferences. A missing key becomes
        // "".
        sp = getSharedPreferences("User", Context.MODE_PRIVATE);
		channelId = sp.getString("channelId", "");
		uid = sp.getString("uid", "");
		username = sp.getString("username", "");
		publicId = sp.getString("publicId", "");
		// The dialog stays up until the image is ready: it is dismissed after the local decode or
		// in either image-loading callback.
		dialog.show();
        initView();
    }
    private void initView(){
    	
        imageView = (ImageView) findViewById(R.id.writeText_img);
        editText = (EditText) findViewById(R.id.writeText_et);
        containerView = (RelativeLayout) findViewById(R.id.writeText_img_rl);
        adClass = (ImageView) findViewById(R.id.ad_content_class);
        adClassLin = (LinearLayout) findViewById(R.id.ad_content_class_lin);
        ok_btn =  (Button) findViewById(R.id.ok_btn);
        ok_new  = (Button) findViewById(R.id.ok_new);
        titleView = (TextView) findViewById(R.id.common_titlebar_tv_title);
		titleView.setVisibility(View.GONE);
		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setText("< 退出");
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.GONE);
		phoneView = (EditText) findViewById(R.id.content_ad_user_phone);
		adUrlView = (EditText) findViewById(R.id.content_ad_urls);
		
        Bundle extras = getIntent().getExtras();
        if (null != extras) {
        try {
			// If "myAd" is absent, file is null and toString throws, so control falls through to
			// the remote-image path below.
			file = (File)extras.get("myAd");
			Bitmap photo = BitmapFactory.decodeFile(file.toString());
			imageView.setImageBitmap(photo);
        	phoneView.setText("");
			adUrlView.setText("");
        	dialog.dismiss();
        	// In this path initLinsten runs before initMove, so the text watcher is already
        	// attached when addTextView clears the edit box.
        	initLinsten();
        	initMove();
		} catch (Exception e) {
        try {
        	adId = extras.getString("adId", "0");
			Id = extras.getString("Id", "0");
			img= extras.getString("img");
			canEdit = extras.getString("canEdit");
        	// Failure and completion run the same setup, so labels can still be added even when
        	// the image fails to load.
        	ZApplication.setImage(this.img, imageView, false,new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String arg0, View arg1) {}
						@Override
						public void onLoadingFailed(String arg0, View arg1,FailReason arg2) {
							initMove();
							dialog.dismiss();
							initLinsten();
						}
						@Override
						public void onLoadingComplete(String arg0, View arg1,	Bitmap arg2) {
							initMove();
							dialog.dismiss();
							initLinsten();
						}
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {}
					});
        	phoneView.setText(extras.getString("phone"));
			adUrlView.setText(extras.getString("adUrlView"));
		} catch (Exception e2) {
			LLog.d("错误", e2.toString());
		}
        }
        }
        // The picker wheels are set up in both paths, whether or not the image has finished
        // loading.
        initadClass();
    }
    private void initLinsten(){
    	//监听输入框文字变化
    	 editText.addTextChangedListener(new TextWatcher() {
		        @Override
		        public void onTextChanged(CharSequence s, int start, int before, int count) {
		        	// An empty edit box hides the current label rather than removing it from the
		        	// container.
		        	if(s.toString().equals("")){
		        		tvInImage.setVisibility(View.INVISIBLE);
		        	}else{
		        		tvInImage.setVisibility(View.VISIBLE);
	        			tvInImage.setText(s);
		        	}
		        }
		        @Override
		        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		        }

		        @Override
		        public void afterTextChanged(Editable s) {

		        }
		    });
    	 ok_btn.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				// Non-blank text renders image plus labels to a JPEG via confirm and uploads
     				// that. Blank text uploads straight away, so file is either the incoming local
     				// file or null, in which case the remote img is sent.
     				if(editText.getText().toString().trim().length()>0){
     					LLog.d("文本内容", editText.getText().toString());
	     				confirm(imageView);
     				}else if(pushDateState){
     					pushDate();
     				}

     			}
     		});
    	 // Adds a fresh label. Earlier labels stay in the container and are included when it is
    	 // rendered.
    	 ok_new.setOnClickListener(new View.OnClickListener() {
     			@Override
     			public void onClick(View v) {
     				addTextView();
     			}
     		});
	    	 adClass.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the style panel and switches the icon to match its state.
					if (adClassLin.getVisibility() == View.GONE){
						adClassLin.setVisibility(View.VISIBLE);
						adClass.setImageResource(R.drawable.style);
					}else {
						adClassLin.setVisibility(View.GONE);
						adClass.setImageResource(R.drawable.style0);
					}
				}
			});
	    	 backBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AdUserContentActivity.this.finish();
					}
				});
	    	 outLin.setOnClickListener(new View.OnClickListener() {

     			@Override
     			public void onClick(View v) {
     				closeKeyboard();
     			}
     		});
    }
    	private void initMove(){
    		addTextView();
    		imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
    				// Removes itself at once, so the image bounds are captured only once and later
    				// layout changes are not tracked.
    				imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  
                    imagePositionX = imageView.getX();
                    imagePositionY = imageView.getY();
                   
                    imageWidth = imageView.getWidth();
                    imageHeight = imageView.getHeight();
                    // Caps the label at the image width so wrapped text fits inside the image.
                    tvInImage.setMaxWidth((int) imageWidth);
                }
    		});
    	}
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

        color.add("#ffffff");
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

        // 字体
        if (fontView==null) {
        	fontView = (WheelViewFont) findViewById(R.id.ad_class_font);
        	fontView.setHorizontalFadingEdgeEnabled(false);
        }
        // 大小
        if (sizeView==null) {
        	sizeView = (WheelViewSize) findViewById(R.id.ad_class_size);
        	sizeView.setHorizontalFadingEdgeEnabled(false);
        }
        // 颜色
        if (colorView==null) {
        	colorView = (WheelViewColor) findViewById(R.id.ad_class_color);
        	colorView.setHorizontalFadingEdgeEnabled(false);
        }

        // 字体
        fontView.setOffset(1);
        fontView.setItems(font);
        fontView.scrollTop();
        fontView.setOnWheelViewListener(new WheelViewFont.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Loads the typeface from assets by prefixing "fonts/": "hanyi.ttf" becomes
                // fonts/hanyi.ttf. A null or one-character item is ignored.
                if(item != null && item.length()>1){
                    Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/"+item);
                    tvInImage.setTypeface(typeFace);
                }
            }
        });

        // 大小
        sizeView.setOffset(1);
        sizeView.setItems(size);
        sizeView.scrollTop();
        sizeView.setOnWheelViewListener(new WheelViewSize.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            	// The item string is parsed as an int and applied in TextView's default sp unit,
            	// so "30" gives 30sp.
            	tvInImage.setTextSize(Integer.parseInt(item));
            }
        });

        // 颜色
        colorView.setOffset(1);
        colorView.setItems(color);
        colorView.scrollTop();
        colorView.setOnWheelViewListener(new WheelViewColor.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
            	// Each entry is a "#RRGGBB" string, which Color.parseColor turns into an opaque
            	// color.
            	tvInImage.setTextColor(Color.parseColor(item));
            }
        });
    }
	/**
	 * Converts dp to pixels using the display density; for example, 10dp at density 2.0 becomes 20
	 * px.
	 */
	public static int dip2px(float dip, Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, dm);
    }
	public void confirm(View v) {
		try {
			// Rendering containerView captures the image together with every label added to it.
			Bitmap bm = this.loadBitmapFromView(containerView);
			if (bm == null) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "获取图片出错啦");
			} else {
				// A fixed file name on external storage, overwritten on each confirm. It replaces
				// file, so pushDate uploads the rendered image.
				String filePath = Environment.getExternalStorageDirectory() + File.separator + "image_with_text.jpg";
				// try-with-resources closes the stream before the file is handed to the upload.
				try (FileOutputStream out = new FileOutputStream(filePath)) {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				file = new File(filePath);
				if(pushDateState){
					pushDate();
				}

			}
		} catch (Exception e) {
			ToastUtils.ToastShortMessage(getApplicationContext(), "生成图片出错啦");
			e.printStackTrace();
		}
	}

	/**
	 * 从 view 得到图片
	 *
	 * @param view
	 *          view
	 * @return 返回 bitmap
	 */
	public static Bitmap loadBitmapFromView(View view) {

		// createBitmap throws for a zero width or height, so a view that has not been laid out
		// yields null. confirm reports that case.
		try {
			Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(screenshot);
			view.draw(c);
			return screenshot;
		} catch (Exception e) {

		}
		return null;
	}
	/**
	 * Clamps result into [min, max]; for example, min -20, max 50 and result 70 give 50.
	 */
	private float calPosition(float min, float max, float result) {
		if (result < min) {
			result = min;
		} else if (result > max) {
			result = max;
		}
		return result;
	}
	private Bitmap getScaledBitmap(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);
		options.inSampleSize = Utility.calculateInSampleSize(options, 600, 800);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(getResources(), resId, options);
	}
	private class SimpleGestureListenerImpl extends GestureDetector.SimpleOnGestureListener {
		@SuppressLint("NewApi")
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


				count++;
			    // Scroll distances are previous minus current position, so subtracting them moves
			    // the offset with the finger.
			    mDx = mDx - distanceX;
			    mDy = mDy - distanceY;
				// The bounds keep the label's left edge at or right of the image's left edge, and
				// its right edge within the image. With the image at 0..400 and a label at x 100
				// of width 100, mDx is held in [-100, 200].
				mDx = calPosition(imagePositionX - tvInImage.getX(), imagePositionX + imageWidth
								- (tvInImage.getX() + tvInImage.getWidth()), mDx);
				mDy = calPosition(imagePositionY - tvInImage.getY(), imagePositionY + imageHeight
								- (tvInImage.getY() + tvInImage.getHeight()), mDy);
				// mDx and mDy are not reset after being applied. Each fifth event adds the whole
				// accumulated offset to the current position, bounded by the clamp above.
				if(count%5 == 0){
					tvInImage.setX(tvInImage.getX() + mDx);
					tvInImage.setY(tvInImage.getY() + mDy);
				}

				return true;

		}
	}
	private void addTextView(){
		// Each label gets its own detector, but all detectors share the outer offset fields and
		// move whichever label is current.
		final GestureDetector gestureDetector = new GestureDetector(this,new SimpleGestureListenerImpl());
		TextView textView = new TextView(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A new label starts centred in the container and black.
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textView.setTextColor(Color.parseColor("#000000"));
		textView.setLayoutParams(params);
		containerView.addView(textView);
		tvInImage = textView;
		// When the watcher is attached, clearing the box fires it with empty text, which hides the
		// new label until something is typed.
		editText.setText("");
		//监听文字是否被点击
		tvInImage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction() & MotionEvent.ACTION_MASK) {
							case MotionEvent.ACTION_DOWN:
								// Touch-down makes the touched label current and copies its text
								// into the edit box, so later typing and wheel choices apply to
								// it.
								tvInImage = (TextView) v;
								editText.setText(tvInImage.getText().toString());
								break;
						}
						// Every event is passed to the detector, and returning true keeps the move
						// events coming to this label.
						gestureDetector.onTouchEvent(event);
						return true;
					}
				}
		);
	}
	private void delTextView(){

	}
	private void pushDate(){
		try {
			// Cleared before the request is built, so a repeated tap does not start a second
			// upload.
			pushDateState = false;
			RequestParams params = new RequestParams();
			params.put("uid", uid);//用户id
			params.put("username", username);
			params.put("publicId", publicId);
			params.put("channelId", channelId);
			params.put("contact", "");//联系人
			params.put("phone", phoneView.getText().toString());//电话
			params.put("text", editText.getText().toString());//内容
			params.put("url", adUrlView.getText().toString());//网址
			params.put("adType", AppHolder.AD_TYPE);
			// Ad type "2" is placed at position 5; every other type goes to position 3.
			if(AppHolder.AD_TYPE.equals("2")){//判断广告类型
				params.put("position", 5); //所属位置,1上，3下,5中
			}else{
				params.put("position", 3); //所属位置,1上，3下
			}
			try {
				// A file of at least one byte is uploaded as "photo" with an empty "img".
				// Otherwise "photo" is empty and the remote img path is sent instead.
				if(file != null && file.length()>=1){
					params.put("id", Id);
					params.put("adId", adId);
					params.put("photo", file);
					params.put("img", "");
				}else{
					params.put("id", Id);
					params.put("adId", adId);
					params.put("photo", "");
					params.put("img", img);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			mClient.post(  "http://ads.example/index.php?s=/Api/UserAd/post_update", params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									  Throwable error) {
					ToastUtils.ToastShortMessage(getApplicationContext(), "网络连接失败，请检查网络!");
					pushDateState = true;
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// Only a status of "0" is treated as a failure; its msg is shown and the
					// screen stays open. A missing status reads as "", so it falls to the success
					// branch.
					String info = new String(responseBody);
					LLog.d("zzz", "返回数据" + info);
					pushDateState = true;
					AppHolder.RENOVATE = "0";
					try {
						String url;
						JSONObject jsonObject = new JSONObject(info);
						String status = jsonObject.optString("status");
						if(status != null && (status == "0" || status.equals("0"))) {
							ToastUtils.ToastShortMessage(getApplicationContext(), jsonObject.optString("msg"));
						}else{
							String imgUrl = jsonObject.optString("img");
							url = "";
							// A click handler is built only when the server returns a phone or url
							// longer than one character. The handler uses the returned id.
							if(jsonObject.optString("phone").length() > 1 || jsonObject.optString("url").length() > 1){
								url = "javascript:redirect("+jsonObject.optLong("id")+")";
							}
							// Image paths shorter than five characters are replaced by the
							// incoming img path.
							if(imgUrl.length()<5){
								imgUrl = img;
							}
							AppHolder.AD_IMG_ID = jsonObject.optString("id");
							LLog.d("图片url", imgUrl);
							// Types other than "1" store the image path by position: 1 above, 3
							// below, 5 middle. The middle slot gets an HTML anchor whose src joins
							// the host, minus its trailing slash, with the path.
							if(!AppHolder.AD_TYPE.equals("1") && AppHolder.AD_TYPE != "1") {//广告类型
								if(AdChoosePicActivity.APA != null){
									AdChoosePicActivity.APA.finish();
									if(AppHolder.AD_POSITION.equals("1") || AppHolder.AD_POSITION == "1") {//区分广告位置
										AppHolder.ABOVE_URL = imgUrl;
									}
									if(AppHolder.AD_POSITION.equals("3") || AppHolder.AD_POSITION == "3") {//区分广告位置
										AppHolder.BELOW_URL = imgUrl;
									}
									if(AppHolder.AD_POSITION.equals("5") || AppHolder.AD_POSITION == "5") {//区分广告位置
										AppHolder.MIDDLE_URL = "<a onclick='"+url+"'><p><img  style='max-width:100%; height: auto;' src='" + TextUtils.htmlEncode("http://ads.example/".substring(0, "http://ads.example/".length() - 1) + imgUrl) + "'  alt='图片'/></p></a>";
									}
								}else{
									AppHolder.RENOVATE = "0";
									AppHolder.AD_POSITION = "0";
								}
							}else {
								if(AdChoosePicActivity.APA != null){
									AdChoosePicActivity.APA.finish();
									if(AppHolder.AD_POSITION.equals("5") || AppHolder.AD_POSITION == "5") {
										// Type "1" is a text ad: the middle slot gets the returned
										// text, HTML-escaped, inside the anchor.
										AppHolder.MIDDLE_URL = "<a onclick='"+url+"'>"+TextUtils.htmlEncode(jsonObject.optString("text"))+"</a>";
									}
								}else{
									AppHolder.AD_POSITION = "0";
									AppHolder.RENOVATE = "0";
								}
							}

							 // The screen closes only after a status other than "0" has been
							 // handled.
							 AdUserContentActivity.this.finish();
						}

					} catch (Exception e) {
						// A parse failure re-enables uploading and keeps the screen open.
						pushDateState = true;
						ToastUtils.ToastShortMessage(getApplicationContext(), "服务器异常");
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			// An exception while building the request opens the splash screen without finishing
			// this one.
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			startActivity(intent);
		}
	}
	//关闭键盘
	private void closeKeyboard(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The layout's window token is used to hide the keyboard when the user taps outside the
		// fields.
		imm.hideSoftInputFromWindow(outLin.getWindowToken(), 0);
	}
}
