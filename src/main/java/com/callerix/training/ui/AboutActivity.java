/*
 * Shows the title passed in the name extra, the app name with its version, and two contact links.
 * Tapping the phone number opens the dialer with the support number filled in, tapping the email
 * opens a mail composer, and back closes the screen.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.callerix.training.R;

/**
 * 技术咨询：应用名称、版本，客服电话与邮箱
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails the version stays blank, so the label shows only the app
			// name followed by a space.
			version = "";
		}
		((TextView) findViewById(R.id.tv_version)).setText(getResources().getString(R.string.app_name) + " " + version);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_tel).setOnClickListener(this);
		findViewById(R.id.tv_email).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_tel:
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getResources().getString(R.string.kf_phone))));
			break;
		case R.id.tv_email:
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getResources().getString(R.string.kf_email))));
			break;
		}
	}
}
