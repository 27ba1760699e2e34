/*
 * Registers three advice classes with the IM SDK's AOP binder, one each for the chat UI,
 * notifications and global SDK configuration.
 */
package com.callerix.training.im;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

/**
 * 通过AOP拦截，在合适的地方注入自定义代码。
 */
public class CustomSampleHelper {

    private static String TAG = CustomSampleHelper.class.getSimpleName();

	/**
	 * InitHelper calls this before the SDK is initialized, so the bindings are in place when the
	 * SDK starts.
	 */
	public static void initCustom() {
		// 定制UI
		AdviceBinder.bindAdvice(PointCutEnum.CHATTING_FRAGMENT_UI_POINTCUT,
				ChattingUICustomSample.class);
		// 定制Notification
		AdviceBinder.bindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,
                NotificationInitSampleHelper.class);
		// 定制初始化参数和回调
		AdviceBinder.bindAdvice(PointCutEnum.YWSDK_GLOBAL_CONFIG_POINTCUT,
                YWSDKGlobalConfigSample.class);
	}
}
