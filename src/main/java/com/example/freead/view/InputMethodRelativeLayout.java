/*
 * RelativeLayout that reports the soft keyboard showing or hiding by watching its own height. It
 * needs the window to resize for the keyboard, and it reports only height changes with an
 * unchanged width and a nonzero previous height.
 */
package com.example.freead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 监听软键盘弹出/收起的 RelativeLayout（需要 adjustResize）
 */
public class InputMethodRelativeLayout extends RelativeLayout {
	private OnSizeChangedListenner listener;

	public interface OnSizeChangedListenner {
		/** flag: true 软键盘占用了高度，false 软键盘收起 */
		void onSizeChange(boolean flag, int w, int h);
	}

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// oldh == 0 skips the first layout, and a width change such as a rotation is ignored. For
		// example, a height going from 1800 to 1100 reports true.
		if (listener != null && oldh != 0 && w == oldw && h != oldh) {
			listener.onSizeChange(h < oldh, w, h);
		}
	}
}
