package com.callerix.training.im;

/**
 * SDK 全局参数定制（沿用 SDK 默认参数），由 {@link CustomSampleHelper} 绑定。
 */
public class YWSDKGlobalConfigSample {
}
