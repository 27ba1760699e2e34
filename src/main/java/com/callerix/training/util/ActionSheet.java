/*
 * Builds and shows a full-width, bottom-anchored dialog from the actionsheet layout with a delete
 * action and a cancel button. It returns the dialog so the caller can keep or dismiss it.
 */
package com.callerix.training.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.callerix.training.R;

/**
 * 底部操作框：第一个按钮删除，另一个取消
 */
public class ActionSheet {

	/**
	 * The sheet only ever reports 0, for the delete action.
	 */
	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.ActionSheet);
		dlg.setContentView(R.layout.actionsheet);
		dlg.findViewById(R.id.delete_action).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, and dismiss does not call the cancel listener,
				// so a delete never also reports a cancel.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});
		dlg.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel rather than dismiss, so cancelListener runs here just as it does for a
				// touch outside or the back key.
				dlg.cancel();
			}
		});
		Window w = dlg.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		// Changed attributes take effect only once written back with setAttributes.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		w.setAttributes(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(cancelListener);
		dlg.show();
		return dlg;
	}
}
