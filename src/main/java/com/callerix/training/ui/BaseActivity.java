/*
 * Base for every screen. onCreate fills the protected helpers that subclasses use (network,
 * parser, inflater, bitmap loader, loading dialog) and registers the activity with AppManager.
 * onDestroy dismisses the dialog and removes the activity from AppManager. Subclasses must call
 * super.onCreate before they touch any of these fields.
 */
package com.callerix.training.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.AppManager;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

/**
 * 所有界面的基类：提供常用的工具对象，并登记到 AppManager
 */
public class BaseActivity extends Activity {
	protected Activity activity;
	protected Context context;
	protected MyDbHelper dbHelper;
	protected NetWorkUtil netWorkUtil;
	protected Parse parse;
	protected Dialog dialog_loading;
	protected LayoutInflater mInflater;
	protected BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		context = this;
		AppManager.getAppManager().addActivity(this);
		netWorkUtil = NetWorkUtil.getInstance(getApplicationContext(), (MyApp) getApplication());
		parse = Parse.getInstance(getApplicationContext());
		// 登录前（启动页）还没有数据库
		if (MyApp.login != null) {
			// Screens created while nobody is logged in get a null dbHelper and must not use it.
			dbHelper = MyDbHelper.getInstance(getApplicationContext());
		}
		mInflater = LayoutInflater.from(this);
		bitmapUtils = BitmapHelp.getBitmapUtils(this);
		dialog_loading = new Dialog(this, R.style.mydialog);
		dialog_loading.setContentView(R.layout.dialog_loading);
		dialog_loading.setCancelable(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here stops a dialog that is still showing from outliving its window when the
		// screen closes.
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
		AppManager.getAppManager().removeActivity(this);
	}
}
