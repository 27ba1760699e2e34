/*
 * Shows a bottom popup with take-photo, pick-from-album and cancel buttons. The caller's one click
 * listener gets both photo buttons and must tell them apart by view id. Cancel only closes the
 * popup.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.callerix.training.R;

/**
 * 底部弹出的选择框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.activity_select_pic, null);
		// The caller's listener is attached as it is, so the popup stays open after a photo choice
		// unless the caller dismisses it.
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// Fully transparent background, so only the inflated layout is visible.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
