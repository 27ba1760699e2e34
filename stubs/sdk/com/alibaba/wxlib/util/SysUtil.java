/* Stand-in for the IM SDK's SysUtil (a service that can't be had here): the app never runs the IM's own TCMS process. */
package com.alibaba.wxlib.util;

import android.app.Application;
import android.content.Context;

public class SysUtil {
	public static void setApplication(Application app) {
	}

	public static boolean isTCMSServiceProcess(Context context) {
		return false;
	}
}
