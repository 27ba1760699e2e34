/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): its log, written to logcat. */
package com.alibaba.mobileim.channel.util;

import android.util.Log;

public class YWLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
