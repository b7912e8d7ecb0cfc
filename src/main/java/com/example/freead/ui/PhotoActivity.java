/*
 * Lets the user crop an image before it is used. The image Uri ("myAd") and a "type" string arrive
 * as intent extras. The image is compressed by ImageUtil and loaded into a CropImageView with
 * target, minimum and maximum sizes from AppHolder. Confirming writes the cropped bitmap as a PNG
 * to external storage. The file then goes either to AppHolder.LOGOFILE, when type is "logo", or to
 * a newly started AdUserContentActivity. Back releases the bitmap, and rotate turns the crop view.
 */
package com.example.freead.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.example.freead.R;
import com.example.freead.util.AppHolder;
import com.example.freead.util.ImageUtil;
import com.example.freead.util.LLog;
import com.example.freead.util.ToastUtils;
import com.example.freead.view.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoActivity extends Activity {

	private CropImageView mView;

	private Drawable drawable;

	private Button okBtn;
	private Button backBtn;
	private Button rotateBtn;

	private Uri uri;
	private Bitmap bitmap;
	private String type = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoview);
		ExitApplication.getInstance().addActivity(this);

		LLog.d("ADTYPE", AppHolder.AD_TYPE + "||" + AppHolder.AD_POSITION);

		mView = (CropImageView) findViewById(R.id.cropimage);
		okBtn = (Button) findViewById(R.id.phote_ok_btn);
		backBtn = (Button) findViewById(R.id.phote_back_btn);
		rotateBtn = (Button) findViewById(R.id.phote_rotate_btn);
		Bundle extras = getIntent().getExtras();
		// With no extras the crop view gets no drawable, but the buttons are still wired below.
		if (extras != null){
			try {
				// A missing "myAd" extra makes uri null, so uri.toString() throws and the outer
				// catch reports a damaged image.
				uri = (Uri) extras.get("myAd");
				type=extras.getString("type");
				LLog.d("URI的值", uri.toString());

				// Failures while compressing or loading the image are reported as the image being
				// too large.
				try {
					bitmap = ImageUtil.compressImage2(this, uri);

					// A null bitmap, or one under 10 bytes, counts as damaged. The return skips
					// building the drawable.
					if(bitmap==null||bitmap.getByteCount()<10){
						ToastUtils.ToastShortMessage(getApplicationContext(), "图片损坏，请选择其他图片");
						finish();
						return;
					}

					drawable = new BitmapDrawable(bitmap);

					mView.setDrawable(drawable, AppHolder.IMGWIDTH, AppHolder.IMGHEIGHT, AppHolder.IMGMINWIDTH, AppHolder.IMGMINHEIGHT, AppHolder.IMGMAXWIDTH,
							AppHolder.IMGMAXHEIGHT);
				} catch (Exception e) {
					LLog.d("SSS", e.toString());
					ToastUtils.ToastShortMessage(getApplicationContext(), "选择图片过大");
					finish();
				}

			} catch (Exception e) {
				ToastUtils.ToastShortMessage(getApplicationContext(), "图片损坏，请选择其他图片");
				finish();
			}
		}

		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try{
					// saveBitmap runs before the source bitmap is recycled, and any exception in
					// cropping or saving shows a retry toast and closes the screen.
					Bitmap mBitmap = mView.getCropImage();
					saveBitmap(mBitmap);
					bitmap.recycle();
				}catch (Exception e){
					ToastUtils.ToastShortMessage(getApplicationContext(), "截图失败，请重试");
					finish();
				}

			}
		});

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// finish() does not end this method, so the source bitmap is still recycled after
				// it.
				finish();
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
		});

		rotateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mView.rotate();
			}
		});

	}

	/**
	 * The old file is deleted and created again, so each save replaces the previous crop. PNG is
	 * lossless, so the quality value of 100 does not change the output.
	 */
	public void saveBitmap(Bitmap mBitmap) {
		try{
			File f = new File(Environment.getExternalStorageDirectory(), IMAGE_FILE_NAME);
			try {
				f.delete();
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
				// The "logo" type only stores the file for later use. Any other type passes the
				// File to AdUserContentActivity as the "myAd" extra.
				if(type.equals("logo")||type=="logo"){
					AppHolder.LOGOFILE=f;
				}else{
					Intent intent = new Intent(getApplicationContext(), AdUserContentActivity.class);
					intent.putExtra("myAd", f);
					startActivity(intent);
				}

				// Both branches close this screen once the file is written.
				finish();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				ToastUtils.ToastShortMessage(getApplicationContext(), "截图失败，请重试");
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtils.ToastShortMessage(getApplicationContext(), "截图失败，请重试");
				finish();
			}
		}catch (Exception e){
			ToastUtils.ToastShortMessage(getApplicationContext(), "截图失败，请重试");
			finish();
		}
	}

	/**
	 * Saves always use this single file name, so crops overwrite one another.
	 */
	private static final String IMAGE_FILE_NAME = "faceImage.png";
}
