/*
 * Horizontal row that slides left to reveal a button area. The first grandchild is stretched to
 * the view's width, which starts the button container offscreen. On finger up the row snaps fully
 * open or closed. The listener hears of every down or move, which lets other rows react, and of
 * each opening.
 */
package com.example.freead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 左滑显示右侧按钮的列表行。子View：一个横向容器，内含左侧内容（撑满宽度）和右侧按钮区。
 */
public class CusSlidingDeleteItemView extends HorizontalScrollView {
	private IonSlidingButtonListener listener;

	public interface IonSlidingButtonListener {
		void onMenuIsOpen(View view);

		void onDownOrMove(CusSlidingDeleteItemView slidingDeleteItemView);
	}

	public CusSlidingDeleteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
		setHorizontalScrollBarEnabled(false);
	}

	public void setSlidingButtonListener(IonSlidingButtonListener listener) {
		this.listener = listener;
	}

	public void closeMenu() {
		smoothScrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		((ViewGroup) getChildAt(0)).getChildAt(0).getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (listener != null && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
			// The listener is called before normal dispatch, on every down and move.
			listener.onDownOrMove(this);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
			return super.onTouchEvent(ev);
		}
		// The snap distance is the button area's current width.
		int menu = ((ViewGroup) getChildAt(0)).getChildAt(1).getWidth();
		// The row opens when it is scrolled at least half the button width. For example, with 200
		// px of buttons, a scroll of 100 opens to 200 and a scroll of 99 closes.
		boolean open = getScrollX() >= menu / 2;
		smoothScrollTo(open ? menu : 0, 0);
		if (open && listener != null) {
			listener.onMenuIsOpen(this);
		}
		// Up and cancel are consumed without calling super, so the scroll view's own fling does
		// not start and only the snap runs.
		return true;
	}
}
