/* Stand-in for the map SDK (a map service that can't be had here): nothing to set up. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
