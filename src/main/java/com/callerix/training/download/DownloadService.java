/*
 * Lazily creates one DownloadManager for the whole process and starts this service the first time
 * it is requested. Later calls return that same instance, and the service refuses binding by
 * returning null.
 */
package com.callerix.training.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * 下载服务：持有应用唯一的 DownloadManager
 */
public class DownloadService extends Service {

	private static DownloadManager DOWNLOAD_MANAGER;

	public static DownloadManager getDownloadManager(Context appContext) {
		if (DOWNLOAD_MANAGER == null) {
			appContext.startService(new Intent(appContext, DownloadService.class));
			DOWNLOAD_MANAGER = new DownloadManager(appContext);
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
