/*
 * Pull-to-refresh container whose header, content and footer children are laid out around one
 * vertical offset. While idle, dispatchTouchEvent turns vertical drags into offset when the
 * content, which must implement Pullable, is at its top or bottom. Releasing past the header or
 * footer height starts a refresh or load and tells the listener. state then blocks dragging until
 * refreshFinish or loadmoreFinish shows the result for 800 ms and animates back.
 */
package com.example.freead.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.freead.R;

/**
 * 下拉刷新、上拉加载更多布局。三个子View依次为：头部 refresh_head、实现 Pullable 的内容、尾部 load_more。
 */
public class PullToRefreshLayout extends FrameLayout {
	/**
	 * Only IDLE accepts pulls; DONE covers the 800 ms while the result is shown.
	 */
	private static final int IDLE = 0, REFRESHING = 1, LOADING = 2, DONE = 3;
	/**
	 * Row 0 is for the header and row 1 for the footer; the columns are the step values used by
	 * show.
	 */
	private static final String[][] TEXT = {{"下拉刷新", "释放立即刷新", "正在刷新...", "刷新成功", "刷新失败"},
			{"上拉加载更多", "释放立即加载", "正在加载...", "加载成功", "加载失败"}};
	private View head, content, foot;
	/**
	 * In these arrays, index 0 holds header views and index 1 holds footer views.
	 */
	private final View[] arrow = new View[2], spin = new View[2];
	private final TextView[] text = new TextView[2];
	private final ImageView[] result = new ImageView[2];
	/**
	 * The spinner indicator turns once every 800 ms and repeats until clearAnimation.
	 */
	private final RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	private OnRefreshListener listener;
	private ValueAnimator back;
	private int state = IDLE;
	/** >0 头部拉出的距离，<0 尾部拉出的距离 */
	private float offset, lastY;

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		rotate.setDuration(800);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child order is fixed: header, content, footer.
		head = getChildAt(0);
		content = getChildAt(1);
		foot = getChildAt(2);
		arrow[0] = findViewById(R.id.pull_icon);
		spin[0] = findViewById(R.id.refreshing_icon);
		text[0] = (TextView) findViewById(R.id.state_tv);
		result[0] = (ImageView) findViewById(R.id.state_iv);
		arrow[1] = findViewById(R.id.pullup_icon);
		spin[1] = findViewById(R.id.loading_icon);
		text[1] = (TextView) findViewById(R.id.loadstate_tv);
		result[1] = (ImageView) findViewById(R.id.loadstate_iv);
		show(0, 0);
		show(1, 0);
	}

	/** side 0 头部 1 尾部；step 0 拉动 1 可释放 2 进行中 3 成功 4 失败 */
	private void show(int side, int step) {
		text[side].setText(TEXT[side][step]);
		// The arrow shows while pulling and flips 180 degrees once a release would trigger the
		// action.
		arrow[side].setVisibility(step < 2 ? VISIBLE : GONE);
		arrow[side].setRotation(step == 1 ? 180 : 0);
		spin[side].setVisibility(step == 2 ? VISIBLE : GONE);
		if (step == 2) {
			spin[side].startAnimation(rotate);
		} else {
			spin[side].clearAnimation();
		}
		result[side].setVisibility(step > 2 ? VISIBLE : GONE);
		if (step > 2) {
			// Step 3 shows the success icon and step 4 the failure icon.
			result[side].setImageResource(step == 3 ? R.drawable.refresh_succeed : R.drawable.refresh_failed);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// A positive offset moves everything down. For example, offset 120 with a 150-pixel header
		// puts the header at -30 to 120.
		int y = (int) offset, h = content.getMeasuredHeight();
		head.layout(0, y - head.getMeasuredHeight(), head.getMeasuredWidth(), y);
		content.layout(0, y, content.getMeasuredWidth(), y + h);
		foot.layout(0, y + h, foot.getMeasuredWidth(), y + h + foot.getMeasuredHeight());
	}

	private void moveTo(float to) {
		// Each call replaces back, and ACTION_DOWN cancels it so the finger can take over
		// mid-animation.
		back = ValueAnimator.ofFloat(offset, to).setDuration(200);
		back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offset = (Float) animation.getAnimatedValue();
				requestLayout();
			}
		});
		back.start();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (state != IDLE) {
			// While refreshing, loading or showing a result, touches pass through unchanged and
			// the offset stays put.
			return super.dispatchTouchEvent(ev);
		}
		// Halving the movement adds resistance: a 100-pixel drag pulls 50 pixels.
		float y = ev.getY(), dy = (y - lastY) / 2;
		lastY = y;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (back != null) {
				back.cancel();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			Pullable p = (Pullable) content;
			// A pull either continues an existing one or starts only when the content is at its
			// top and the finger moves down. The clamp at 0 stops one move from crossing into a
			// footer pull.
			if (offset > 0 || offset == 0 && dy > 0 && p.canPullDown()) {
				offset = Math.max(0, offset + dy);
				show(0, offset >= head.getHeight() ? 1 : 0);
			} else if (offset < 0 || offset == 0 && dy < 0 && p.canPullUp()) {
				offset = Math.min(0, offset + dy);
				show(1, -offset >= foot.getHeight() ? 1 : 0);
			}
			if (offset != 0) {
				requestLayout();
				// Once anything is pulled out, the content gets CANCEL instead of this move, so it
				// does not also scroll or keep a pressed state.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// For example, with a 150-pixel header, releasing at 160 refreshes and releasing at
			// 100 springs back.
			if (offset > 0 && offset >= head.getHeight()) {
				state = REFRESHING;
				show(0, 2);
				moveTo(head.getHeight());
				if (listener != null) {
					listener.onRefresh(this);
				}
			} else if (offset < 0 && -offset >= foot.getHeight()) {
				state = LOADING;
				show(1, 2);
				moveTo(-foot.getHeight());
				if (listener != null) {
					listener.onLoadMore(this);
				}
			} else if (offset != 0) {
				moveTo(0);
			}
			break;
		}
		// The content still receives the event, possibly rewritten, but the layout always reports
		// it as handled.
		super.dispatchTouchEvent(ev);
		return true;
	}

	/** 刷新结束：0 成功 1 失败 */
	public void refreshFinish(int refreshResult) {
		finish(REFRESHING, 0, refreshResult);
	}

	/** 加载结束：0 成功 1 失败 */
	public void loadmoreFinish(int refreshResult) {
		finish(LOADING, 1, refreshResult);
	}

	private void finish(int working, final int side, int result) {
		// A call that doesn't match the running operation is ignored; for example, loadmoreFinish
		// during a refresh does nothing.
		if (state != working) {
			return;
		}
		state = DONE;
		// A result of 0 shows step 3 (success) and 1 shows step 4 (failure).
		show(side, 3 + result);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = IDLE;
				show(side, 0);
				moveTo(0);
			}
		}, 800);
	}
}
