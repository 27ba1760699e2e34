/*
 * Keeps two static fields shared by all code in the process: a mutable Activity list and an int
 * `num` starting at 10.
 */
package com.callerix.training.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共属性的管理类。各种全局的数据存储放这里，或者相对于整个应用程序的某些操作放这里，例如设置的数据等等
 * 
 */
public class PublicWay {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static int num = 10;

}
