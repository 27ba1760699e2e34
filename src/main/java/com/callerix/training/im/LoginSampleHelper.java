/*
 * Gives the app one place to initialise the IM SDK, log in and log out, through a single shared
 * instance. initSDK_Sample must run first with the application. Login creates the IM kit for the
 * given user on first use, records a login state, and passes the SDK's results on to the caller's
 * callback. Logout does nothing when no kit exists, and it resets the state to idle only on
 * success.
 */
package com.callerix.training.im;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.login.YWLoginState;
import com.callerix.training.MyApp;

/**
 * IM 初始化与登录、退出
 */
public class LoginSampleHelper {

	private static LoginSampleHelper sInstance = new LoginSampleHelper();

	private YWIMKit mIMKit;
	private YWLoginState mAutoLoginState = YWLoginState.idle;

	public static LoginSampleHelper getInstance() {
		return sInstance;
	}

	/**
	 * 初始化SDK
	 */
	public void initSDK_Sample(Application application) {
		YWAPI.init(application, MyApp.appKey);
	}

	public void initIMKit(String userId, String appKey) {
		mIMKit = YWAPI.getIMKitInstance(userId, appKey);
	}

	public YWIMKit getIMKit() {
		return mIMKit;
	}

	/**
	 * 登录，结果通过 callback 返回
	 */
	public void login_Sample(String userId, String password, String appKey, final IWxCallback callback) {
		// The kit is bound to the user id it was first created with, so later logins reuse it even
		// when userId differs.
		if (mIMKit == null) {
			initIMKit(userId, appKey);
		}
		mAutoLoginState = YWLoginState.logining;
		mIMKit.getLoginService().login(userId, password, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				mAutoLoginState = YWLoginState.success;
				callback.onSuccess(result);
			}

			@Override
			public void onProgress(int progress) {
				callback.onProgress(progress);
			}

			@Override
			public void onError(int code, String info) {
				mAutoLoginState = YWLoginState.fail;
				callback.onError(code, info);
			}
		});
	}

	/**
	 * 退出登录
	 */
	public void loginOut_Sample() {
		if (mIMKit == null) {
			return;
		}
		mIMKit.getLoginService().logout(new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				setAutoLoginState(YWLoginState.idle);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				YWLog.i("log打印", info);
			}
		});
	}

	public void setAutoLoginState(YWLoginState state) {
		mAutoLoginState = state;
	}

}
