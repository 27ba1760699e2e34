/*
 * Stand-in for the push SDK's service core (a push service that can't be had here). registerPush
 * with a callback is dispatched through DispatchRunnable on the service's own thread, which gives
 * this install its device token and tells the app's receivers; CallbackRunnable then reports the
 * token to the callback on the main looper.
 */
package com.tencent.android.tpush.service.b;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a {
	private static final a SERVICE = new a();
	private static final ExecutorService THREAD = Executors.newSingleThreadExecutor();

	public static void register(Context context, XGIOperateCallback callback) {
		THREAD.execute(new DispatchRunnable(new b(SERVICE, context.getApplicationContext(), callback)));
	}

	public static void feedback(Context context, int type, Bundle extras) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type);
		intent.putExtras(extras);
		context.sendBroadcast(intent);
	}

	static void access$5700(a service, Context context, XGIOperateCallback callback) {
		String token = service.token(context);
		Bundle extras = new Bundle();
		extras.putString(XGPushBaseReceiver.EXTRA_TOKEN, token);
		feedback(context, XGPushBaseReceiver.TYPE_REGISTER, extras);
		// Registration never fails here: the callback always gets onSuccess with the token.
		new Handler(Looper.getMainLooper()).post(new CallbackRunnable(new d(callback, token)));
	}

	static void access$6900(XGIOperateCallback callback, Object data, String error) {
		if (callback == null) {
			return;
		}
		if (error == null) {
			callback.onSuccess(data, 0);
		} else {
			callback.onFail(data, -1, error);
		}
	}

	/**
	 * The token is made on the device and kept in preferences, not issued by a server as in the
	 * push service.
	 */
	private synchronized String token(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		return token;
	}
}
