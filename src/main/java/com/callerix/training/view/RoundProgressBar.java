/*
 * Draws a ring and a progress arc over it, starting at the top and going clockwise, with an
 * optional centred percentage. Colours, sizes, max and style come from the RoundProgressBar
 * attributes, with defaults. setProgress clamps the value and asks for a redraw from any thread.
 */
package com.callerix.training.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.callerix.training.R;

/**
 * 圆环下载进度条：底环 roundColor，进度弧 roundProgressColor，可显示百分比文字
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute: STROKE draws only the arc outline, FILL draws a filled pie
	 * slice.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One paint serves every step, so each drawing step sets its own width, style and colour.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.BLUE);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.BLUE);
		// The fallbacks are raw pixels, not density-scaled.
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, false);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is used, for both axes, so the view is expected to be square.
		int centre = getWidth() / 2;
		// The radius is pulled in by half the stroke so the ring stays inside the view: width 100
		// and roundWidth 10 give centre 50, radius 45 and outer edge 100.
		float radius = centre - roundWidth / 2;
		paint.setStrokeWidth(roundWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(roundColor);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// The arc starts at -90, twelve o'clock; progress 25 of max 100 sweeps 90 degrees.
			// useCenter true makes it a pie slice.
			canvas.drawArc(oval, -90, 360f * progress / max, true, paint);
		} else {
			canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
		}

		if (textIsDisplayable && progress > 0) {
			// Integer arithmetic truncates: progress 1 of max 3 shows "33%".
			String text = progress * 100 / max + "%";
			// Width 0 and FILL draw the text solid instead of outlined at the ring's width.
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// x centres the text by its measured width; adding half the text size to y places the
			// baseline near the middle.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * synchronized and postInvalidate let worker threads report progress. -5 becomes 0, and 150
	 * with max 100 becomes 100.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		this.progress = Math.min(progress, max);
		postInvalidate();
	}
}
