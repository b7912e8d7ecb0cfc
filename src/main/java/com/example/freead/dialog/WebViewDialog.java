/*
 * Builder variant that reuses CostomHintDialog's build with the webview layout, its content view
 * and its two button ids, and sets no title.
 */
package com.example.freead.dialog;

import android.content.Context;

import com.example.freead.R;

/**
 * 网址提示框：内容，去资源库 / 关闭
 */
public class WebViewDialog {

	public static class Builder extends CostomHintDialog.Builder {

		public Builder(Context context) {
			super(context);
		}

		@Override
		public CostomHintDialog create() {
			return build(R.layout.dialog_webview_layout, R.id.txt_content, R.id.btn_goto_resources, R.id.btn_close);
		}
	}
}
