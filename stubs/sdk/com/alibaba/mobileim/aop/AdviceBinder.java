/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): accepts the class an app binds to each point; its screens stay the stand-in's own. */
package com.alibaba.mobileim.aop;

public class AdviceBinder {

	public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
	}
}
