/* Stand-in for the push SDK (a push service that can't be had here): a notification the push service showed, with the same fields as a text message. */
package com.tencent.android.tpush;

public class XGPushShowedResult extends XGPushTextMessage {

	public XGPushShowedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
