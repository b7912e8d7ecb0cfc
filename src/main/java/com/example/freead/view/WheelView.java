/*
 * Vertical picker. setItems builds fixed 40 dp rows with offset blank rows above and below, and
 * onMeasure sizes the view to 2*offset+1 rows so the middle row is the selection. Scrolling
 * recolours the row at the centre. After the finger lifts, settle polls every 50 ms until the
 * scroll stops, then snaps to the nearest row and reports it. setOffset must come before setItems,
 * because the blank rows are built from it.
 */
package com.example.freead.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * 滚轮选择器（WheelViewFont / WheelViewSize / WheelViewColor 的基类）。
 * 上下各留 offset 个空行，回调的 selectedIndex 含 offset。
 */
public class WheelView extends ScrollView {
	private final LinearLayout box;
	private final int itemHeight;
	private List<String> items;
	private int offset = 1, lastY;
	private OnWheelViewListener listener;

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/** 滚动停止后对齐到最近一项并回调 */
	private final Runnable settle = new Runnable() {
		@Override
		public void run() {
			// i is the nearest item to the top padding. For example, with 120-pixel rows, y = 250
			// gives (250+60)/120 = 2.
			int y = getScrollY(), i = (y + itemHeight / 2) / itemHeight;
			// While the view is still moving, the position is recorded and checked again later.
			if (y != lastY) {
				lastY = y;
				postDelayed(this, 50);
				return;
			}
			smoothScrollTo(0, i * itemHeight);
			if (listener != null) {
				// The reported index includes offset, but the item is taken without it.
				listener.onSelected(i + offset, items.get(i));
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		addView(box);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setItems(List<String> list) {
		items = list;
		box.removeAllViews();
		// For example, offset 1 and three items build five rows: blank, a, b, c, blank.
		for (int i = -offset; i < list.size() + offset; i++) {
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setText(i < 0 || i >= list.size() ? "" : list.get(i));
			box.addView(tv, LayoutParams.MATCH_PARENT, itemHeight);
		}
		mark(getScrollY());
		requestLayout();
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	/** 回到第一项，不回调 */
	public void scrollTop() {
		scrollTo(0, 0);
		mark(0);
	}

	private void mark(int y) {
		// sel is the index among all rows, blanks included, of the row shown in the middle.
		int sel = (y + itemHeight / 2) / itemHeight + offset;
		for (int i = 0; i < box.getChildCount(); i++) {
			((TextView) box.getChildAt(i)).setTextColor(i == sel ? 0xff0288ce : 0xffbbbbbb);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		mark(t);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is forced; for example, offset 1 shows three rows, 120 dp.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP && items != null) {
			// Setting -1 makes the first check see movement and wait another 50 ms before
			// settling.
			lastY = -1;
			// Removing the callback first keeps repeated lifts from starting parallel polling
			// chains.
			removeCallbacks(settle);
			postDelayed(settle, 50);
		}
		return super.onTouchEvent(ev);
	}
}
