/*
 * Untitled, non-cancelable dialog showing download progress; setProgress updates the bar and the
 * percent text from the same value.
 */
package com.example.freead.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 下载更新进度对话框
 */
public class UpdatingDialog extends Dialog {
	private ProgressBar bar;
	private TextView percent;

	public UpdatingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.updata_dialog);
		// The back key cannot close it, so code must dismiss it.
		setCancelable(false);
		bar = (ProgressBar) findViewById(R.id.status_progressBar);
		percent = (TextView) findViewById(R.id.dialog_status_edittext);
	}

	/** progress: 0-100 */
	public void setProgress(int progress) {
		bar.setProgress(progress);
		percent.setText(progress + "%");
	}
}
