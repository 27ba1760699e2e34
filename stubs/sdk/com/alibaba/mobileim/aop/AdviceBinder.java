/* Stand-in for the IM SDK (a sign-in and chat service that can't be had here): keeps the class an app binds to each point. */
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
	private static final Map<PointCutEnum, Class<?>> ADVICES = new EnumMap<PointCutEnum, Class<?>>(PointCutEnum.class);

	public static void bindAdvice(PointCutEnum pointCut, Class<?> advice) {
		ADVICES.put(pointCut, advice);
	}

	public static Class<?> getAdvice(PointCutEnum pointCut) {
		return ADVICES.get(pointCut);
	}
}
