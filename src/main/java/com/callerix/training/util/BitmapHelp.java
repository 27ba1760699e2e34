/*
 * Creates one xUtils BitmapUtils on first request and returns the same instance to every later
 * caller.
 */
package com.callerix.training.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

/**
 * 应用共用一个 BitmapUtils
 */
public class BitmapHelp {

	private static BitmapUtils bitmapUtils;

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			// Built on the application context, so the shared instance holds no activity.
			bitmapUtils = new BitmapUtils(appContext.getApplicationContext());
		}
		return bitmapUtils;
	}
}
