/*
 * AdapterView that lays every adapter item out in one row and scrolls by changing a pixel offset.
 * All item views are created and measured in onLayout whenever the view has no children, which
 * happens at first layout and after each setAdapter or data change. Every layout pass then places
 * them starting at -offset. Drag gestures add to offset, and a single tap performs an item click
 * on the child under the finger.
 */
package com.example.freead.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：把适配器的每一项从左到右排开，左右拖动滚动，点击回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/**
	 * offset is the number of pixels scrolled from the left edge; selection is a pending position
	 * to scroll to, with -1 meaning none.
	 */
	private int offset, selection = -1;
	private final GestureDetector detector;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clearing the children makes the next onLayout rebuild every item from the adapter.
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// distanceX is positive when the finger moves left, which raises offset and moves
				// the content left.
				offset += (int) dx;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View v = getChildAt(i);
					if (e.getX() >= v.getLeft() && e.getX() < v.getRight()) {
						// A child's index equals its adapter position, because items are added in
						// order.
						return performItemClick(v, i, adapter.getItemId(i));
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		adapter.registerDataSetObserver(observer);
		// Calling the observer directly forces a rebuild for the new adapter.
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚动使该项靠左显示 */
	@Override
	public void setSelection(int position) {
		selection = position;
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		detector.onTouchEvent(ev);
		// Every event is consumed here and super is not called, so the child views never receive
		// touches.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() == 0 && adapter != null) {
			// Each item gets its own view, with no recycling, since convertView is always null.
			for (int i = 0; i < adapter.getCount(); i++) {
				View v = adapter.getView(i, null, this);
				LayoutParams p = v.getLayoutParams();
				addViewInLayout(v, -1, p != null ? p : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
				// Width is unconstrained and height is exactly the list's height.
				v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
			}
		}
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			if (i == selection) {
				// A pending selection sets offset to that item's left edge; the clamp below may
				// pull it back.
				offset = x;
			}
			x += getChildAt(i).getMeasuredWidth();
		}
		selection = -1;
		// The offset is clamped to the scrollable range. For example, 1500 px of items in a 1080
		// px view allows 0 to 420, and content narrower than the view pins it to 0.
		offset = Math.max(0, Math.min(offset, x - (r - l)));
		x = -offset;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.layout(x, 0, x + v.getMeasuredWidth(), b - t);
			x += v.getMeasuredWidth();
		}
	}
}
