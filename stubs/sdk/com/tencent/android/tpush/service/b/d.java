/* Stand-in for the push SDK (a push service that can't be had here): a result waiting to be reported to its callback. */
package com.tencent.android.tpush.service.b;

import com.tencent.android.tpush.XGIOperateCallback;

class d {
	final XGIOperateCallback b;
	final Object a_4;

	d(XGIOperateCallback callback, Object data) {
		this.b = callback;
		this.a_4 = data;
	}
}
