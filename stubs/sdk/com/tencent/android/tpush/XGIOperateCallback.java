/* Stand-in for the push SDK (a push service that can't be had here): result of a push call. */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
	void onSuccess(Object data, int flag);

	void onFail(Object data, int errCode, String msg);
}
