/*
 * Sets up the IM SDK for an application by first binding the AOP customizations, then initializing
 * the SDK through LoginSampleHelper, and then enabling SDK log output.
 */
package com.callerix.training.im;

import android.app.Application;

import com.alibaba.mobileim.YWAPI;

public class InitHelper {

    /**
     * 初始化SDK
     */
    public static void initYWSDK(Application application) {
        /**
         * 进行AOP切面定制，见：{@link CustomSampleHelper}
         */
        CustomSampleHelper.initCustom();

        /**
         * 初始化SDK
         */
        LoginSampleHelper.getInstance().initSDK_Sample(application);

        /**
         * 打开SDK Log输出
         */
        YWAPI.enableSDKLogOutput(true);
    }

}
