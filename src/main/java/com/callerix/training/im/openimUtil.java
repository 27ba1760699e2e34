/*
 * Static helpers that log the current user out of the IM service, or log in again, through the
 * shared LoginSampleHelper. Results are reported only to the SDK log.
 */
package com.callerix.training.im;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.alibaba.mobileim.login.YWLoginState;
import com.callerix.training.MyApp;

public class openimUtil {
	
	  /**
     * 退出IM登录
     */
    public static void logout() {

        LoginSampleHelper mLoginHelper = LoginSampleHelper.getInstance();
        YWIMKit mImKit = mLoginHelper.getIMKit();
        IYWLoginService mLoginService = mImKit.getLoginService();
        // Logout is asynchronous. Only a successful logout resets the auto-login state to idle; a
        // failure is just logged and leaves the state unchanged.
        mLoginService.logout(new IWxCallback() {

			@Override
			public void onSuccess(Object... arg0) {
				YWLog.i("log打印", "退出成功");
				LoginSampleHelper.getInstance().setAutoLoginState(YWLoginState.idle);
			}

			@Override
			public void onProgress(int arg0) {
				
			}

			@Override
			public void onError(int arg0, String arg1) {
				YWLog.i("log打印", "退出失败,请重新登录");
				
			}
        });
    }
    /**
     * 先退出再重新登录IM
     */
    public  static  void loginAndStartActivity(final String userid){
        final LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
        // The IM kit is initialized for this userid first. The previous session is then logged
        // out, and a new login starts with MyApp.appKey.
        LoginSampleHelper.getInstance().initIMKit(userid, MyApp.appKey);
            loginHelper.loginOut_Sample();
            // The callback only logs success or the error description; nothing else changes when
            // the login fails.
            loginHelper.login_Sample(userid, "YOUR_PASSWORD", MyApp.appKey, new IWxCallback() {

                @Override
                public void onSuccess(Object... arg0) {
                    YWLog.i("log打印", "登录成功");
                    }
                

                @Override
                public void onProgress(int arg0) {

                }

                @Override
                public void onError(int errCode, String description) {
                	YWLog.i("log打印", description);
                }
            });

    }

}
