/*
 * Static stack of activities registered with addActivity. AppExit pops and finishes each one,
 * leaving the stack empty.
 */
package com.callerix.training.util;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * 界面栈管理：记录打开的界面，退出时全部关闭
 */
public class AppManager {

	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance = new AppManager();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Duplicates are ignored, so each activity is held once and popped once.
		if (!activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 关闭所有界面
	 */
	public void AppExit(Context context) {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			// Activities that are already finishing are popped without a second finish call.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
