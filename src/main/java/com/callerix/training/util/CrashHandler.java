/*
 * Process-wide handler installed by init. On an uncaught exception it builds a report of time,
 * device model, Android release and stack trace, and passes it to MyApp.setLog. It writes the
 * report to a crash-*.log file under MyApp.rootFile and uploads it through NetWorkUtil. Only then
 * is the exception passed to the handler that was default before init, since all reporting has to
 * finish first.
 */
package com.callerix.training.util;

import android.content.Context;
import android.os.Build;

import com.callerix.training.MyApp;
import com.callerix.training.download.NetWorkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 全局异常处理：记录崩溃日志，保存到应用文件夹并上传服务器，再交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler INSTANCE = new CrashHandler();
	// 系统默认的异常处理器
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	/**
	 * Set by init and used for the upload, so init must run before any crash.
	 */
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		// 已是默认处理器时不再替换，免得交给自己
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(ex);
		// With no earlier handler, the crashing thread simply ends after the report.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void handleException(Throwable ex) {
		StringWriter writer = new StringWriter();
		ex.printStackTrace(new PrintWriter(writer));
		Date now = new Date();
		final String report = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now) + "\n" + Build.MODEL
				+ " Android " + Build.VERSION.RELEASE + "\n" + writer;
		MyApp.setLog(report);
		try {
			// Second-level timestamps keep names in time order; two crashes in the same second
			// share a file name.
			File file = new File(MyApp.rootFile, "crash-" + new SimpleDateFormat("yyyyMMddHHmmss").format(now) + ".log");
			FileOutputStream out = new FileOutputStream(file);
			out.write(report.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			// A failed file write is only printed, so the upload still runs.
			e.printStackTrace();
		}
		// 上传不能在主线程进行，最多等待10秒
		Thread upload = new Thread(new Runnable() {
			@Override
			public void run() {
				NetWorkUtil.getInstance(mContext, MyApp.getInstance()).putCatchException(report);
			}
		});
		upload.start();
		try {
			// If the upload has not finished in time, handling goes on and the previous handler
			// runs anyway.
			upload.join(10000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
