/*
 * Stand-in for the push SDK (a push service that can't be had here): turns the push service's
 * feedback broadcasts (action ACTION_FEEDBACK, the kind in EXTRA_TYPE) into the app's callbacks.
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tag";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
	public static final int TYPE_REGISTER = 1;
	public static final int TYPE_UNREGISTER = 2;
	public static final int TYPE_SET_TAG = 3;
	public static final int TYPE_DELETE_TAG = 4;
	public static final int TYPE_TEXT_MESSAGE = 5;
	public static final int TYPE_NOTIFICATION_SHOWED = 6;
	public static final int TYPE_NOTIFICATION_CLICKED = 7;

	@Override
	public final void onReceive(Context context, Intent intent) {
		int error = intent.getIntExtra(EXTRA_ERROR, 0);
		String title = intent.getStringExtra(EXTRA_TITLE);
		String content = intent.getStringExtra(EXTRA_CONTENT);
		String custom = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
		switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
		case TYPE_REGISTER:
			onRegisterResult(context, error, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN)));
			break;
		case TYPE_UNREGISTER:
			onUnregisterResult(context, error);
			break;
		case TYPE_SET_TAG:
			onSetTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_DELETE_TAG:
			onDeleteTagResult(context, error, intent.getStringExtra(EXTRA_TAG));
			break;
		case TYPE_TEXT_MESSAGE:
			onTextMessage(context, new XGPushTextMessage(title, content, custom));
			break;
		case TYPE_NOTIFICATION_SHOWED:
			onNotifactionShowedResult(context, new XGPushShowedResult(title, content, custom));
			break;
		case TYPE_NOTIFICATION_CLICKED:
			onNotifactionClickedResult(context, new XGPushClickedResult(title, content, custom));
			break;
		default:
			break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
