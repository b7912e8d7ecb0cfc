/*
 * Untitled loading dialog with a transparent background, a frame animation and a message. The
 * animation starts when the dialog starts and stops when it stops.
 */
package com.example.freead.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 加载对话框：帧动画 + 提示文字，显示期间动画一直播放
 */
public class CustomProgressDialog extends Dialog {
	private AnimationDrawable anim;

	public CustomProgressDialog(Context context, String msg, int animRes) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.progress_dialog);
		// Touches outside the dialog do not dismiss it.
		setCanceledOnTouchOutside(false);
		ImageView iv = (ImageView) findViewById(R.id.loadingIv);
		iv.setBackgroundResource(animRes);
		// animRes must be an animation-list drawable, or this cast fails.
		anim = (AnimationDrawable) iv.getBackground();
		((TextView) findViewById(R.id.loadingTv)).setText(msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		anim.start();
	}

	@Override
	protected void onStop() {
		// Stopping before super keeps the animation from running while the dialog is not shown.
		anim.stop();
		super.onStop();
	}
}
