/*
 * Crop selector. fit() scales the image, turned in 90-degree steps, to fit centred in the view and
 * stores that area in box. place() keeps the selection rectangle, frame, inside box and within its
 * min/max size. A touch near frame's bottom-right corner resizes it and a touch inside moves it.
 * getCropImage redraws the image offscreen and copies out the frame area. fit does nothing until
 * both a drawable and a view size exist, so onSizeChanged calls it again.
 */
package com.example.freead.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪图片：图片按比例显示，拖动选框移动，拖动选框右下角改变大小（像素，限制在最小/最大值之间）。
 */
public class CropImageView extends View {
	/**
	 * box is where the image is drawn on screen; frame is the selection, also in view pixels.
	 */
	private final Rect box = new Rect(), frame = new Rect();
	private final Paint paint = new Paint();
	private final Path path = new Path();
	private Drawable drawable;
	/**
	 * degree holds only 0, 90, 180 or 270.
	 */
	private int degree, width, height, minWidth, minHeight, maxWidth, maxHeight;
	private float lastX, lastY;
	private boolean resize;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStrokeWidth(3);
		// With EVEN_ODD, the area inside both rectangles is left unfilled, so only the image
		// outside the selection is dimmed.
		path.setFillType(Path.FillType.EVEN_ODD);
	}

	/** width/height 选框初始大小，min/max 选框大小范围 */
	public void setDrawable(Drawable drawable, int width, int height, int minWidth, int minHeight, int maxWidth, int maxHeight) {
		this.drawable = drawable;
		this.width = width;
		this.height = height;
		this.minWidth = minWidth;
		this.minHeight = minHeight;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		// Rotation is reset and frame cleared so that fit centres a fresh selection of the initial
		// size.
		degree = 0;
		frame.setEmpty();
		fit();
	}

	/** 顺时针旋转 90 度 */
	public void rotate() {
		// Rotating keeps frame's current position and size, clamped into the new box.
		degree = (degree + 90) % 360;
		fit();
	}

	/** 返回选框内的图像 */
	public Bitmap getCropImage() {
		// The output has the frame's on-screen size, so its resolution follows the display scale,
		// not the source image.
		Bitmap bitmap = Bitmap.createBitmap(frame.width(), frame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// The shift puts frame's top-left corner at the bitmap origin, so only the selected area
		// lands inside the bitmap.
		canvas.translate(-frame.left, -frame.top);
		drawImage(canvas);
		return bitmap;
	}

	/** 计算图片显示区域，并把选框限制在其中 */
	private void fit() {
		if (drawable == null || getWidth() == 0) {
			return;
		}
		int iw = drawable.getIntrinsicWidth(), ih = drawable.getIntrinsicHeight();
		// At 90 or 270 degrees the dimensions are swapped so the fit uses the turned aspect ratio.
		if (degree % 180 != 0) {
			int t = iw;
			iw = ih;
			ih = t;
		}
		// For example, a 1080x1920 view and a 2000x1000 image give s = min(0.54, 1.92) = 0.54, so
		// the image is 1080x540 and box.top = (1920-540)/2 = 690.
		float s = Math.min((float) getWidth() / iw, (float) getHeight() / ih);
		int w = (int) (iw * s), h = (int) (ih * s);
		box.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
		if (frame.isEmpty()) {
			// The first call clamps the initial size; the second centres frame in box using that
			// clamped size.
			place(box.left, box.top, width, height);
			place(box.centerX() - frame.width() / 2, box.centerY() - frame.height() / 2, frame.width(), frame.height());
		} else {
			place(frame.left, frame.top, frame.width(), frame.height());
		}
	}

	private void place(int l, int t, int w, int h) {
		// Width is raised to minWidth, then capped at the smaller of maxWidth and the box width,
		// so the cap wins when min exceeds it. For example, w=50, min=100, max=800 and box 600
		// give 100.
		w = Math.min(Math.max(w, minWidth), Math.min(maxWidth, box.width()));
		h = Math.min(Math.max(h, minHeight), Math.min(maxHeight, box.height()));
		// The position is clamped so the whole frame stays within box.
		l = Math.max(box.left, Math.min(l, box.right - w));
		t = Math.max(box.top, Math.min(t, box.bottom - h));
		frame.set(l, t, l + w, t + h);
		invalidate();
	}

	private void drawImage(Canvas canvas) {
		boolean turned = degree % 180 != 0;
		// When the image is turned, the half sizes are swapped, so after rotation the drawable
		// covers exactly box.
		int hw = (turned ? box.height() : box.width()) / 2, hh = (turned ? box.width() : box.height()) / 2;
		canvas.save();
		// Rotation happens around box's centre.
		canvas.translate(box.exactCenterX(), box.exactCenterY());
		canvas.rotate(degree);
		drawable.setBounds(-hw, -hh, hw, hh);
		drawable.draw(canvas);
		canvas.restore();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null) {
			return;
		}
		drawImage(canvas);
		path.reset();
		path.addRect(box.left, box.top, box.right, box.bottom, Path.Direction.CW);
		path.addRect(frame.left, frame.top, frame.right, frame.bottom, Path.Direction.CW);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawPath(path, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xffffffff);
		canvas.drawRect(frame, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX(), y = ev.getY();
		// On ACTION_DOWN these deltas are stale but unused.
		int dx = (int) (x - lastX), dy = (int) (y - lastY);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch within 30 dp of the bottom-right corner resizes the frame. Any other touch
			// outside the frame returns false, declining the gesture so no further events arrive.
			resize = Math.hypot(x - frame.right, y - frame.bottom) < 30 * getResources().getDisplayMetrics().density;
			if (!resize && !frame.contains((int) x, (int) y)) {
				return false;
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if (resize) {
				// Growth stops at box's right and bottom edges; place then applies the size
				// limits.
				place(frame.left, frame.top, Math.min(frame.width() + dx, box.right - frame.left),
						Math.min(frame.height() + dy, box.bottom - frame.top));
			} else {
				place(frame.left + dx, frame.top + dy, frame.width(), frame.height());
			}
			// The stored point advances by the integer delta instead of being set to x and y, so
			// fractional movement carries into the next event.
			lastX += dx;
			lastY += dy;
			break;
		}
		return true;
	}
}
