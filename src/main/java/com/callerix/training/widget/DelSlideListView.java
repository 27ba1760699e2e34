/*
 * ListView that treats a leftward horizontal swipe on a row as a request to show that row's
 * deleteButton, tracked in deleteView so at most one is shown. DOWN records the start point and
 * row, MOVE decides whether this is a swipe, and UP either shows the button, closes an open one,
 * or reports a tap. The delete listener's isCandelete allows rows, and its onBack hears when a tap
 * closes a button.
 */
package com.callerix.training.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 左滑一行显示它的删除按钮（deleteButton）；单击时收起并回调 onSingleTapUp
 */
public class DelSlideListView extends ListView {
	private OnDeleteListioner mOnDeleteListioner;
	private ListViewonSingleTapUpListenner mSingleTapUpListenner;
	private final int touchSlop;
	private float downX, downY;
	/**
	 * Row under the finger at DOWN, used at UP even if the finger ended elsewhere.
	 */
	private int downPosition = INVALID_POSITION;
	private boolean sliding;
	// 正显示删除按钮的行
	private View deleteView;

	public DelSlideListView(Context context) {
		this(context, null);
	}

	public DelSlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}

	public void setSingleTapUpListenner(ListViewonSingleTapUpListenner listener) {
		mSingleTapUpListenner = listener;
	}

	/**
	 * 删除完成后收起删除按钮
	 */
	public void deleteItem() {
		// Hides only the button view; the row itself stays.
		if (deleteView != null) {
			deleteView.setVisibility(View.GONE);
			deleteView = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			sliding = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			// Needs a leftward move beyond touch slop and larger than the vertical move: with slop
			// 16, dx -30 and dy 10 is a swipe, and any rightward move never is.
			if (!sliding && -dx > touchSlop && Math.abs(ev.getY() - downY) < Math.abs(dx)) {
				sliding = true;
			}
			if (sliding) {
				// Consumed, so the list neither scrolls nor presses a row during a swipe.
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (sliding) {
				sliding = false;
				showDelete(downPosition);
				// Consuming UP stops the row's click from firing.
				return true;
			}
			// A tap stays within touch slop on both axes.
			if (Math.abs(ev.getX() - downX) < touchSlop && Math.abs(ev.getY() - downY) < touchSlop) {
				// A tap while a button is open only closes it and is consumed, so no row click or
				// tap callback follows.
				if (deleteView != null) {
					deleteItem();
					if (mOnDeleteListioner != null) {
						mOnDeleteListioner.onBack();
					}
					return true;
				}
				if (mSingleTapUpListenner != null) {
					mSingleTapUpListenner.onSingleTapUp();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void showDelete(int position) {
		// Closes any open button first, so moving to another row leaves just one open.
		deleteItem();
		if (position == INVALID_POSITION || mOnDeleteListioner == null || !mOnDeleteListioner.isCandelete(position)) {
			return;
		}
		// getChildAt counts from the first visible row; a row scrolled off screen gives null and
		// nothing is shown.
		View row = getChildAt(position - getFirstVisiblePosition());
		View button = row == null ? null : row.findViewById(com.callerix.training.R.id.deleteButton);
		if (button != null) {
			button.setVisibility(View.VISIBLE);
			deleteView = button;
		}
	}
}
