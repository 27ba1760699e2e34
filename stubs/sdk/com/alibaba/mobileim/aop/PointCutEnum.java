/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): the points an app may customise. */
package com.alibaba.mobileim.aop;

public enum PointCutEnum {
	CHATTING_FRAGMENT_UI_POINTCUT, NOTIFICATION_POINTCUT, YWSDK_GLOBAL_CONFIG_POINTCUT
}
