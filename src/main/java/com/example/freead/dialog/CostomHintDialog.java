/*
 * Dialog themed with common_dialog whose Builder collects a title, a message and two button texts
 * with listeners. create() inflates a layout, fills in the message, wires each button to call its
 * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE, then sets the view as the
 * dialog content. Subclassed builders call build() with their own layout and view ids.
 */
package com.example.freead.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 提示框：标题（可无）、内容和两个按钮
 */
public class CostomHintDialog extends Dialog {

	public CostomHintDialog(Context context) {
		super(context, R.style.common_dialog);
	}

	public static class Builder {
		private Context context;
		/**
		 * Each value stays null until its setter runs; the setters return void, so they are called
		 * one per statement, all before create().
		 */
		private String title, message, positiveText, negativeText;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
		}

		public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
		}

		public CostomHintDialog create() {
			CostomHintDialog dialog = build(R.layout.dialog_normal_layout, R.id.message, R.id.positiveButton,
					R.id.negativeButton);
			// The title view is found through the dialog because build has already called
			// setContentView; a null title hides the view instead of leaving an empty row.
			TextView titleView = (TextView) dialog.findViewById(R.id.title);
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			return dialog;
		}

		/** 按layout建框，填内容，按钮点击交给对应的listener */
		CostomHintDialog build(int layout, int messageId, int positiveId, int negativeId) {
			// Package-private so builders in this package can pass another layout; the message
			// view and both button views must exist in that layout.
			CostomHintDialog dialog = new CostomHintDialog(context);
			View view = LayoutInflater.from(context).inflate(layout, null);
			((TextView) view.findViewById(messageId)).setText(message);
			bind(dialog, (Button) view.findViewById(positiveId), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) view.findViewById(negativeId), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(view);
			return dialog;
		}

		private void bind(final Dialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			button.setText(text);
			// The click does not dismiss the dialog itself; closing is left to the listener, which
			// gets the dialog to do so.
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
