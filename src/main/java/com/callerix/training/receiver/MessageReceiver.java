/*
 * Receives Tencent XG push callbacks. When a notification is shown, it posts the logged-in class
 * id and downloads the notice JSON into the JSON directory. On success it parses that file into
 * the database and broadcasts UPDATE_LISTVIEW so a listening screen can refresh. The register, tag
 * and text callbacks only compute local strings from their result codes or payload.
 */
package com.callerix.training.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.callerix.training.MyApp;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {

	public static final String LogTag = "TPushReceiver";

	/**
	 * Broadcast action sent after notices have been stored. One Intent instance is reused by this
	 * receiver object.
	 */
	private Intent intent = new Intent(
			"com.callerix.training.activity.UPDATE_LISTVIEW");

	private NotificationManager mNotificationManager;
	private Notification mNotification;

	@Override
	public void onNotifactionShowedResult(final Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		// The application object must be a MyApp, or this cast throws.
		MyApp mApp = (MyApp) context.getApplicationContext();
		NetWorkUtil mNetWorkUtil = NetWorkUtil.getInstance(context, mApp);
		RequestParams params = new RequestParams();
		// MyApp.login must already be set; a null login throws here before any request is made.
		params.addBodyParameter("class_id",
				MyApp.login.getClass_id() + "");
		// Fixed target, so each download lands in the same file that Parse reads below.
		final String target = MyApp.getJsonDir() + "/notice.json";
		mNetWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST,
				"http://training.example/dzj/device/notice.action", target, params, true,
				new RequestCallBack<File>() {
					MyDbHelper dbHelper;

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// Parsing runs before the broadcast so receivers see the stored notices
						// when they reload.
						dbHelper = MyDbHelper.getInstance(context);
						Parse.getInstance(context).getNotice(target, dbHelper);
						context.sendBroadcast(intent);
					}

					// On failure nothing is broadcast and the database keeps its previous notices.
					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	// 判断程序前后台运行状态
	public static boolean isApplicationBroughtToBackground(
			final Context context) {
		// Only the single most recent task is checked. The result is true when its top activity
		// belongs to another package, and false when the list is empty or this app is on top.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// Code 0 means success and leaves the text empty.
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
		}
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		// Code 0 means the tag was set; any other value is an error code.
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}

	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {

	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Code 0 means registration succeeded, and only then is the token read.
		if (errorCode == 0) {
			text = message + "注册成功";
			String account = message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Unlike the other callbacks, message is not null-checked here.
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				// Custom content must be a JSON object; malformed text is caught and only printed.
				JSONObject obj = new JSONObject(customContent);
				// isNull is true for a missing key and for JSON null, so getString is not reached
				// in either case.
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
