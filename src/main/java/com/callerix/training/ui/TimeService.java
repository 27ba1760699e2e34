/*
 * Started service that takes a username from the start intent and posts it to HttpUrls.PATH
 * through the shared xUtils client from NetWorkUtil. It stores the raw response text in the
 * "config" preferences under "ees_jlswdx". The request runs asynchronously, so onStartCommand
 * returns before any answer arrives. A failed request leaves the stored value unchanged.
 */
package com.callerix.training.ui;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.callerix.training.HttpUrls;
import com.callerix.training.MyApp;
import com.callerix.training.download.NetWorkUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 教学评估时间：向评估系统查询该用户的评估时间，存在 config 的 ees_jlswdx 中供首页使用
 */
public class TimeService extends Service {

	public void getTime(String username, NetWorkUtil netWorkUtil) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, HttpUrls.PATH, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The whole response body is stored without parsing, so readers of this key must
				// cope with any text the server returns. The application context keeps the write
				// valid after the service has stopped.
				MyApp.getAppContext().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
						.putString("ees_jlswdx", responseInfo.result).commit();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no intent or no username there is nothing to ask for, so this start does nothing.
		if (intent != null && intent.getStringExtra("username") != null) {
			getTime(intent.getStringExtra("username"), NetWorkUtil.getInstance(getApplicationContext(), MyApp.getInstance()));
		}
		// Not sticky: if the process is killed, the system does not restart the service with a
		// null intent.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service works only through start intents.
		return null;
	}
}
