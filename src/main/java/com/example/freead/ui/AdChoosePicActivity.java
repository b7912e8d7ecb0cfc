/*
 * Screen for choosing an ad template. It hosts an AdFragment in the choosepic_ad container and
 * adds back, upload and search actions to the title bar. Images picked from the gallery, picked
 * through the KitKat picker, or taken with the camera are forwarded as a Uri to PhotoActivity. The
 * static APA field exposes the live instance so the content screen can close it after a successful
 * submit, and onDestroy clears that field.
 */
package com.example.freead.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.freead.R;
import com.example.freead.dialog.PicDialog;
import com.example.freead.fragment.AdFragment;
import com.example.freead.util.LLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * AdChoosePicActivity-上传广告-选择模板.
 */
public class AdChoosePicActivity extends Activity {
	/**
	 * The same file name is used at the external storage root both by the camera branch of
	 * onActivityResult and by saveBitmap, so saveBitmap overwrites the photo the camera branch
	 * reads.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	/**
	 * Request codes that onActivityResult switches on.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	private static final int SELECT_PIC_KITKAT = 3;

	/**
	 * Set in onCreate and nulled in onDestroy. AdContentActivity finishes this instance through
	 * APA after a submit succeeds. When APA is null, AdContentActivity instead resets AD_POSITION
	 * and RENOVATE.
	 */
	public static Activity APA;

	private LinearLayout linView;
	private Button backBtn, nextBtn;
	private TextView titleView;
	private RelativeLayout seachBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExitApplication.getInstance().addActivity(this);
		APA = this;	
		setContentView(R.layout.activity_choosepic_ad);
		View topview = findViewById(R.id.common_titlebar_top);
		RelativeLayout bottemview = (RelativeLayout)findViewById(R.id.common_titlebar_bottem);
		// A result of "success" shows the top spacer and makes the status bar translucent so
		// content draws beneath it. Otherwise the spacer is hidden. The bottom bar is visible in
		// both cases.
		if(ZApplication.gesSdkVersion().equals("success")||ZApplication.gesSdkVersion()=="success"){
			topview.setVisibility(View.VISIBLE);
			bottemview.setVisibility(View.VISIBLE);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		}else{
			topview.setVisibility(View.GONE);
			bottemview.setVisibility(View.VISIBLE);
		}
		// The manager must be assigned before initView, which begins the fragment transaction with
		// it.
		fragmentManager = getFragmentManager();
		// 初始化组件
		initView();

	}

	private FragmentManager fragmentManager;
	//标题
	private void initView() {
		// Any exception during setup, such as a view lookup returning null, opens SplashActivity.
		// This activity is not finished.
		try {	
		// 返回
		titleView = (TextView) findViewById(R.id.common_titlebar_tv_title);
		backBtn = (Button) findViewById(R.id.common_titlebar_btn_left);
		backBtn.setVisibility(View.VISIBLE);
		// 操作
		nextBtn = (Button) findViewById(R.id.common_titlebar_btn_right);
		nextBtn.setVisibility(View.VISIBLE);
		// The right button shows the upload drawable; its text is cleared so only the image
		// appears.
		nextBtn.setBackgroundResource(R.drawable.upload);//上传图片		
		nextBtn.setText("");
		seachBtn = (RelativeLayout) findViewById(R.id.common_titlebar_tv_seach);
		seachBtn.setVisibility(View.VISIBLE);//搜索按钮
	
		// 开启fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		Fragment fragment = new AdFragment();
		
		// 使用当前Fragment替代choosepic_ad的控件
		transaction.replace(R.id.choosepic_ad, fragment);
		linView = (LinearLayout) findViewById(R.id.choosepic_ad);
		// commit schedules the replacement, so the fragment is attached after this method returns
		// rather than immediately.
		transaction.commit();
		// 初始化组件监听
		initListen();
		}catch(Exception e){
		
			Intent intent = new Intent(getApplicationContext(),
					com.example.freead.ui.SplashActivity.class);
			startActivity(intent);
		}
	}

	private PicDialog picDialog;

	// 初始化组件监听
	private void initListen() {
		// 返回按钮
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		// 上传按钮
		nextBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Each click builds a new PicDialog and opens it in "choosePic" mode.
				picDialog = new PicDialog(AdChoosePicActivity.this);
				picDialog.showPicDialog("choosePic");

			}
		});
		seachBtn.setOnClickListener(new View.OnClickListener() {//搜索按钮
			public void onClick(View arg0) {
				Intent intent = new Intent(getApplicationContext(),com.example.freead.ui.SeachActivity.class);
				// Tags the launch with seachFrom set to "ChooseAd".
				intent.putExtra("seachFrom", "ChooseAd");
				startActivity(intent);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try{
		// Every result except RESULT_CANCELED is handled; a cancelled result goes straight to
		// super.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case IMAGE_REQUEST_CODE:
				// The gallery Uri comes from data. If data is null the call throws, and the outer
				// catch logs the error.
				startPhotoZoom(data.getData());
				
				break;
			case CAMERA_REQUEST_CODE://照相
				// The camera result does not read data. It expects the photo under IMAGE_FILE_NAME
				// at the external storage root, and only when storage is mounted.
				if (hasSdcard()) {
				try{
					File tempFile = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
	
				}catch(Exception e){}
				} else {
					Toast.makeText(getApplicationContext(), "未找到存储卡，无法存储照片！",Toast.LENGTH_SHORT).show();
				}
	
				break;
			// The KitKat picker result is handled the same way as the gallery result.
			case SELECT_PIC_KITKAT:
				startPhotoZoom(data.getData());				
				break;				
			}}
		super.onActivityResult(requestCode, resultCode, data);
		}catch(Exception e){LLog.d("zzz",e.toString());}
	}

	/**
	 * A null uri is ignored. Otherwise PhotoActivity receives the Uri under "myAd" with type
	 * "main". This activity stays on the stack, so APA remains set.
	 */
	public void startPhotoZoom(Uri uri) {
		if (uri != null) {
			try{
			Intent intent = new Intent(getApplicationContext(),com.example.freead.ui.PhotoActivity.class);
			intent.putExtra("myAd", uri);	
			intent.putExtra("type", "main");
			startActivity(intent);
			}catch(Exception e){LLog.d("zzz",e.toString());}
		}
	}

	/**
	 * Deletes and recreates the file, then writes the bitmap as a JPEG at quality 100. The
	 * try-with-resources block closes the stream. The inner catch prints the trace and the outer
	 * catch logs.
	 */
	public void saveBitmap(Bitmap mBitmap) {
		try{
		File f = new File(Environment.getExternalStorageDirectory(),IMAGE_FILE_NAME);
		try {
			f.delete();
			f.createNewFile();
			try (FileOutputStream fOut = new FileOutputStream(f)) {
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				fOut.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}catch(Exception e){LLog.d("zzz",e.toString());}
	}

	/**
	 * Returns true only when the state equals MEDIA_MOUNTED, so a read-only mount returns false.
	 */
	private boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private File tempFile;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With APA null, AdContentActivity takes its reset branch instead of finishing this
		// destroyed instance.
		APA = null;
	}
}
