/* Stand-in for the push SDK (a push service that can't be had here): registration and tags, answered by the service core in service.b. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.android.tpush.service.b.a;

public class XGPushManager {

	public static void registerPush(Context context) {
		registerPush(context, null);
	}

	public static void registerPush(Context context, XGIOperateCallback callback) {
		a.register(context, callback);
	}

	/**
	 * No server is asked here: the result broadcast goes out at once and always carries code 0.
	 */
	public static void setTag(Context context, String tagName) {
		tagFeedback(context, XGPushBaseReceiver.TYPE_SET_TAG, tagName);
	}

	public static void deleteTag(Context context, String tagName) {
		tagFeedback(context, XGPushBaseReceiver.TYPE_DELETE_TAG, tagName);
	}

	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}

	private static void tagFeedback(Context context, int type, String tagName) {
		Bundle extras = new Bundle();
		extras.putString(XGPushBaseReceiver.EXTRA_TAG, tagName);
		a.feedback(context, type, extras);
	}
}
