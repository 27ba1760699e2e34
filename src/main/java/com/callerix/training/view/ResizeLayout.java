/*
 * RelativeLayout that passes every size change to one listener, such as when the soft keyboard
 * shows or hides.
 */
package com.callerix.training.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 大小变化（如软键盘弹出、收起）时通知监听者的布局
 */
public class ResizeLayout extends RelativeLayout {
	/**
	 * Only one listener: setting a new one replaces the old, and null stops notifications.
	 */
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mListener != null) {
			// Runs after super, so the new size is already applied. On the first layout, oldw and
			// oldh are 0.
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
