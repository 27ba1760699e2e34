/* Stand-in for the IM SDK's tribe chat screen (a chat service that can't be had here): shows which tribe it is. */
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class TribeChattingActivity extends Activity {
	public static final String EXTRA_TRIBE_ID = "tribe_id";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView tv = new TextView(this);
		tv.setText("群聊 " + getIntent().getLongExtra(EXTRA_TRIBE_ID, 0));
		setContentView(tv);
	}
}
