/*
 * Application object that keeps process-wide state in static fields: the logged-in user, the
 * profile list, the context, screen metrics and the storage root. onCreate initialises the map SDK
 * in every process, but the IM SDK, the crash handler, the storage root and the metrics are set up
 * only outside the TCMS service process. In that service process rootFile and metrics stay null.
 * The folder getters all build on rootFile through getClassNameDir, so they need onCreate to have
 * run in the main process first.
 */
package com.callerix.training;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.alibaba.wxlib.util.SysUtil;
import com.baidu.mapapi.SDKInitializer;
import com.callerix.training.bean.Login;
import com.callerix.training.bean.Student;
import com.callerix.training.im.InitHelper;
import com.callerix.training.util.CrashHandler;
import com.callerix.training.view.RoundProgressBar;
import com.lidroid.xutils.http.HttpHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class MyApp extends Application {
	public static final String DIRNAME = "Training";
	public static final String DBNAME = "TrainingAssistant.db";
	// 应用KEY
	public static final String appKey = "YOUR_APP_KEY";

	// 登录用户信息
	public static Login login;
	// 个人信息
	public static List<Student> profile = new ArrayList<Student>();
	public static Context context;
	public static DisplayMetrics metrics;
	public static Map<String, RoundProgressBar> pbMaps = new HashMap<String, RoundProgressBar>();
	public static Map<String, ImageView> ivMaps = new HashMap<String, ImageView>();
	/**
	 * Static maps shared by every caller in the process, keyed by String.
	 */
	public static Map<String, HttpHandler<File>> downloadHandlers = new HashMap<String, HttpHandler<File>>();
	public static String log;
	public static String system_id = "";

	public static File rootFile;

	public static MyApp instance = null;

	public static boolean IsIMLogin = false;

	@Override
	public void onCreate() {
		super.onCreate();
		// 获取应用的静态单例
		instance = this;
		// 获取应用级别的Context
		context = getApplicationContext();

		// Runs before the process check, so the map SDK is initialised in every process of the
		// app.
		SDKInitializer.initialize(this);

		SysUtil.setApplication(this);
		// Everything from here to the closing brace before getInstance, including storage and
		// metrics setup, is skipped in the TCMS service process.
		if (!SysUtil.isTCMSServiceProcess(this)) {
			// 初始化IM SDK
			InitHelper.initYWSDK(this);
			CrashHandler.getInstance().init(getApplicationContext());
		// 检查SD卡是否存在
		boolean sdCardExist = Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
		// 获取SD卡根目录是否存在
		boolean sdRootDirExist = Environment.getExternalStorageDirectory()
				.exists();
		File fileRoot;
		// External storage is used only if it is mounted and its root exists. Otherwise the
		// "Training" folder goes under the app's internal files directory.
		if (sdCardExist && sdRootDirExist) {
			fileRoot = Environment.getExternalStorageDirectory();
			rootFile = new File(fileRoot, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		} else {
			fileRoot = MyApp.getInstance().getFilesDir();
			rootFile = new File(fileRoot, DIRNAME);
			if (!rootFile.exists()) {
				rootFile.mkdirs();
			}
		}

		metrics = getResources().getDisplayMetrics();
		}
	}

	/**
	 * Returns the object stored by onCreate. If none has been stored yet, it constructs a new one
	 * and keeps it.
	 */
	public static MyApp getInstance() {
		if (instance == null) {
			instance = new MyApp();
		}
		return instance;
	}

	/** 登录用户信息 **/
	public Login getLogin() {
		return login;
	}

	public void setLogin(Login login) {
		MyApp.login = login;
	}

	/** 个人信息 **/
	public List<Student> getProfile() {
		return profile;
	}

	public void setProfile(List<Student> profile) {
		// Appends to the shared list rather than replacing it, so repeated calls pile up entries.
		MyApp.profile.addAll(profile);
	}

	/** 返回 班级命名文件夹 **/
	public static String getClassNameDir() {
		File fil;
		if (login != null) {
			fil = new File(rootFile, login.getRealname() + "_"
					+ login.getClass_id());
		} else {
			return rootFile.getAbsolutePath();
		}
		if (!fil.exists()) {
			fil.mkdirs();
		}
		return fil.getAbsolutePath();
	}

	/** 返回文件夹：Json */
	public static String getJsonDir() {
		// Each folder getter goes through getClassNameDir, so the folder follows the current login
		// and is created on first use. The result of mkdirs is not checked; the path is returned
		// either way.
		File f = new File(getClassNameDir(), "Json");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/** 返回文件夹：资源文件夹 */
	public static String getResourceDir() {
		File f = new File(getClassNameDir(), "resource");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/** 返回文件夹：图片文件夹 */
	public static String getImgDir() {
		File f = new File(getClassNameDir(), "img");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/** 返回文件夹：采风记 */
	public static String getPhotoDir() {
		File f = new File(getClassNameDir(), "photo");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/** 返回文件夹：收藏视频文件夹 */
	public static String getVideoDir() {
		File f = new File(getClassNameDir(), "video");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/** 返回文件夹：即时录音文件夹 */
	public static String getRecordDir() {
		File f = new File(getClassNameDir(), "record");
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	public static Context getAppContext() {
		return MyApp.context;
	}

	public static int getWidth() {
		// Reads metrics captured in onCreate, which are set only in the main process.
		return metrics.widthPixels;
	}

	public static int getHeight() {
		return metrics.heightPixels;
	}

	public static String getLog() {
		return log;
	}

	public static void setLog(String log) {
		MyApp.log = log;
	}

	public static boolean isIsIMLogin() {
		return IsIMLogin;
	}

	public static void setIsIMLogin(boolean isIMLogin) {
		IsIMLogin = isIMLogin;
	}


}
