/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): its entry point. */
package com.alibaba.mobileim;

import android.app.Application;
import android.util.Log;

public class YWAPI {
	private static Application application;

	public static void init(Application app, String appKey) {
		application = app;
	}

	public static void enableSDKLogOutput(boolean enable) {
		Log.i("YWAPI", "log output " + enable);
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		return new YWIMKit(application);
	}
}
