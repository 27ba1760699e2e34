/*
 * Draws the image through one matrix, mScaleMatrix, which pinch, double-tap and drag all change.
 * The first global layout after a bitmap is set fits and centres the image and records that scale
 * as initScale, the lower limit; SCALE_MAX is the upper limit. A double-tap animates to SCALE_MID
 * or back to initScale through AutoScaleRunnable. Every change ends with checkBorderAndCenter and
 * then setImageMatrix, so no gap shows on a larger axis and a smaller axis stays centred.
 */
package com.callerix.training.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 可缩放的图片：双指缩放、双击放大或还原，放大后可拖动
 */
public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener,
		View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
	private static final float SCALE_MAX = 4.0f;
	private static final float SCALE_MID = 2.0f;

	// 铺满视图时的比例
	private float initScale = 1.0f;
	/**
	 * True until the next global layout fits the image; setImageBitmap sets it again.
	 */
	private boolean once = true;
	/**
	 * Set for the length of a double-tap animation, so further double-taps are ignored until it
	 * ends.
	 */
	private boolean isAutoScale;
	private float lastX, lastY;
	/**
	 * Pointer count of the previous event; a change re-bases lastX and lastY, so the image does
	 * not jump.
	 */
	private int lastPointerCount;
	private final float[] matrixValues = new float[9];
	private final Matrix mScaleMatrix = new Matrix();
	private final ScaleGestureDetector mScaleGestureDetector;
	private final GestureDetector mGestureDetector;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!isAutoScale) {
					isAutoScale = true;
					// Below SCALE_MID the image zooms to 2 at the tap point; otherwise it returns
					// to the fit scale. With initScale 0.5, one double-tap gives 2.0 and the next
					// gives 0.5.
					float target = getScale() < SCALE_MID ? SCALE_MID : initScale;
					postAnimation(new AutoScaleRunnable(target, e.getX(), e.getY()));
				}
				// Returning true makes onTouch stop early for events the gesture detector
				// consumed.
				return true;
			}
		});
		setOnTouchListener(this);
	}

	/**
	 * 逐帧缩放到目标比例
	 */
	private class AutoScaleRunnable implements Runnable {
		private final float mTargetScale;
		private final float x, y;
		private final float step;

		AutoScaleRunnable(float targetScale, float x, float y) {
			this.mTargetScale = targetScale;
			this.x = x;
			this.y = y;
			// Changes the scale by 7% per frame. From 0.5 to 2.0, twenty frames reach about 1.93
			// and the twenty-first about 2.07.
			step = getScale() < mTargetScale ? 1.07f : 0.93f;
		}

		@Override
		public void run() {
			// Scaling around the tap point keeps that spot in place, unless the border check
			// shifts the image.
			mScaleMatrix.postScale(step, step, x, y);
			checkBorderAndCenter();
			setImageMatrix(mScaleMatrix);
			float scale = getScale();
			if ((step > 1f && scale < mTargetScale) || (step < 1f && scale > mTargetScale)) {
				postAnimation(this);
			} else {
				// Stepping overshoots, so one last factor lands exactly on the target; for example
				// 2.0/2.07 ≈ 0.966.
				float last = mTargetScale / scale;
				mScaleMatrix.postScale(last, last, x, y);
				checkBorderAndCenter();
				setImageMatrix(mScaleMatrix);
				isAutoScale = false;
			}
		}
	}

	/**
	 * API 16 and later use SDK16.postOnAnimation for the next frame; older versions wait 16 ms.
	 */
	private void postAnimation(Runnable r) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			SDK16.postOnAnimation(this, r);
		} else {
			postDelayed(r, 16);
		}
	}

	/**
	 * The matrix only scales evenly and translates, so MSCALE_X is the current scale.
	 */
	public final float getScale() {
		mScaleMatrix.getValues(matrixValues);
		return matrixValues[Matrix.MSCALE_X];
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// With no drawable the gesture is consumed and nothing changes.
		if (getDrawable() == null) {
			return true;
		}
		float scale = getScale();
		float factor = detector.getScaleFactor();
		// Clamps the result to the range initScale to SCALE_MAX: at scale 1.0 a factor of 5
		// becomes 4, ending exactly at SCALE_MAX.
		if (scale * factor < initScale) {
			factor = initScale / scale;
		} else if (scale * factor > SCALE_MAX) {
			factor = SCALE_MAX / scale;
		}
		mScaleMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
		checkBorderAndCenter();
		setImageMatrix(mScaleMatrix);
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event)) {
			return true;
		}
		// The scale detector sees every event that is not a double-tap, drags included.
		mScaleGestureDetector.onTouchEvent(event);
		// 多指时取各指的中心
		float x = 0, y = 0;
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			x += event.getX(i);
			y += event.getY(i);
		}
		// Average of all pointers; with two fingers, their midpoint.
		x = x / pointerCount;
		y = y / pointerCount;
		if (pointerCount != lastPointerCount) {
			lastX = x;
			lastY = y;
		}
		lastPointerCount = pointerCount;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			RectF rect = getMatrixRectF();
			// Drags only when the image is larger than the view on some axis; an axis that fits
			// gets no movement.
			if (rect != null && (rect.width() > getWidth() || rect.height() > getHeight())) {
				// 放大后拖动，交给父视图的滑动不再处理
				getParent().requestDisallowInterceptTouchEvent(true);
				mScaleMatrix.postTranslate(rect.width() > getWidth() ? x - lastX : 0,
						rect.height() > getHeight() ? y - lastY : 0);
				checkBorderAndCenter();
				setImageMatrix(mScaleMatrix);
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture re-bases its start position.
			lastPointerCount = 0;
			break;
		}
		// Always consumes the event, so this view handles every touch itself.
		return true;
	}

	private RectF getMatrixRectF() {
		Drawable d = getDrawable();
		if (d == null) {
			return null;
		}
		// Image bounds in view coordinates after the matrix; null without a drawable.
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mScaleMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * 不留白边；比视图小的方向居中
	 */
	private void checkBorderAndCenter() {
		RectF rect = getMatrixRectF();
		if (rect == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		float dx = 0, dy = 0;
		if (rect.width() >= width) {
			// Larger than the view: in a 1000-wide view, left 50 shifts by -50; left -300 with
			// right 900 shifts by +100.
			dx = rect.left > 0 ? -rect.left : rect.right < width ? width - rect.right : 0;
		} else {
			// Smaller than the view: a rect from 100 to 500 in a 1000-wide view gives 500 - 500 +
			// 200 = 200, moving it to 300..700.
			dx = width / 2f - rect.right + rect.width() / 2f;
		}
		if (rect.height() >= height) {
			dy = rect.top > 0 ? -rect.top : rect.bottom < height ? height - rect.bottom : 0;
		} else {
			dy = height / 2f - rect.bottom + rect.height() / 2f;
		}
		mScaleMatrix.postTranslate(dx, dy);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Added on attach and removed on detach, so the tree observer holds the view only while it
		// is attached.
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
	}

	@Override
	public void setImageBitmap(android.graphics.Bitmap bm) {
		super.setImageBitmap(bm);
		// Only this setter re-arms the fit; other ways of setting a drawable keep the current
		// matrix.
		once = true;
	}

	/**
	 * 图片第一次布局时按视图大小缩放并居中
	 */
	@Override
	public void onGlobalLayout() {
		Drawable d = getDrawable();
		// Waits until the view has a width and the drawable has an intrinsic size, and fits only
		// once.
		if (!once || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		once = false;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio keeps the whole image visible: a 1080×1920 view and a 2160×1440 image
		// give min(0.5, 1.33) = 0.5.
		initScale = Math.min((float) getWidth() / dw, (float) getHeight() / dh);
		mScaleMatrix.reset();
		// Translating first centres the image at natural size; scaling around the view centre then
		// keeps it centred.
		mScaleMatrix.postTranslate((getWidth() - dw) / 2f, (getHeight() - dh) / 2f);
		mScaleMatrix.postScale(initScale, initScale, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(mScaleMatrix);
	}
}
