/*
 * Toggle drawn as a pill with a white knob. A click flips the status and then notifies the
 * listener, while setSwitchStatus only redraws. The default size is 50x30 dp.
 */
package com.example.freead.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关：点击切换并回调；setSwitchStatus 只改状态不回调
 */
public class SwitchView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean status;
	private OnSwitchChangeListener listener;

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean status);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setSwitchStatus(boolean status) {
		this.status = status;
		invalidate();
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The status changes before the listener runs, so the listener receives the new value.
		setSwitchStatus(!status);
		if (listener != null) {
			listener.onSwitchChanged(status);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// resolveSize keeps the default size unless the parent demands an exact size or allows
		// less.
		setMeasuredDimension(resolveSize((int) (50 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(status ? 0xff4cd964 : 0xffdddddd);
		// A corner radius of half the height gives the track semicircular ends.
		canvas.drawRoundRect(0, 0, w, h, r, r, paint);
		paint.setColor(0xffffffff);
		// The knob sits left when off and right when on; radius r-2 leaves a 2-pixel track rim
		// around it.
		canvas.drawCircle(status ? w - r : r, r, r - 2, paint);
	}
}
