/*
 * Stand-in for the IM SDK (a sign-in and chat service that can't be had here). Its login answers on
 * the main looper: success for a user id and password that are not empty, onError otherwise. The
 * tribe chat is TribeChattingActivity, a plain screen that names the tribe.
 */
package com.alibaba.mobileim;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.event.IWxCallback;

public class YWIMKit {
	private final Context context;

	YWIMKit(Context context) {
		this.context = context;
	}

	public IYWLoginService getLoginService() {
		return new IYWLoginService() {
			@Override
			public void login(final String userId, final String password, final IWxCallback callback) {
				post(new Runnable() {
					@Override
					public void run() {
						if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
							callback.onError(-1, "用户名或密码为空");
						} else {
							callback.onSuccess(userId);
						}
					}
				});
			}

			@Override
			public void logout(final IWxCallback callback) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess();
					}
				});
			}
		};
	}

	public Intent getTribeChattingActivityIntent(long tribeId) {
		Intent intent = new Intent(context, TribeChattingActivity.class);
		intent.putExtra(TribeChattingActivity.EXTRA_TRIBE_ID, tribeId);
		return intent;
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
