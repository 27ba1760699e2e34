/*
 * Short toasts, plus a titled alert dialog with a single OK button.
 */
package com.callerix.training.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.callerix.training.R;

/**
 * 提示框与对话框
 */
public class UIs {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 只有确定按钮的提示对话框
	 */
	public static void callDialogMsgPositiveButton(Context context, int msgId, DialogInterface.OnClickListener listener) {
		// The listener may be null; the OK button then just closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.dialog_title).setMessage(msgId)
				.setPositiveButton(R.string.dialog_ok, listener).show();
	}

	/**
	 * 内容为空时的提示
	 */
	public static void showDialogNull(Context context, int msgId) {
		// The same one-button dialog, with no listener.
		callDialogMsgPositiveButton(context, msgId, null);
	}
}
