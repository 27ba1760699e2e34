package com.callerix.training.im;

/**
 * 通知栏定制（沿用 SDK 默认通知），由 {@link CustomSampleHelper} 绑定。
 */
public class NotificationInitSampleHelper {
}
