/* Stand-in for the push SDK (a push service that can't be had here): a registration waiting to be dispatched. */
package com.tencent.android.tpush.service.b;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;

class b {
	final a d;
	final Context b;
	final XGIOperateCallback c;

	b(a service, Context context, XGIOperateCallback callback) {
		this.d = service;
		this.b = context;
		this.c = callback;
	}
}
