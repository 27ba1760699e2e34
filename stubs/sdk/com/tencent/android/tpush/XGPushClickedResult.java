/* Stand-in for the push SDK (a push service that can't be had here): a notification the user opened, with the same fields as a text message. */
package com.tencent.android.tpush;

public class XGPushClickedResult extends XGPushTextMessage {

	public XGPushClickedResult(String title, String content, String customContent) {
		super(title, content, customContent);
	}
}
