package com.callerix.training.im;

/**
 * 聊天界面定制（沿用 SDK 默认界面），由 {@link CustomSampleHelper} 绑定。
 */
public class ChattingUICustomSample {
}
