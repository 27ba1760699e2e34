/*
 * Static helpers shared by the screen and database tests. reset clears the app's static singletons
 * and MyApp's shared collections, and login installs a user in MyApp.login. waitFor pumps the main
 * looper while background threads finish, and shownTexts lays a screen out and reads back what a
 * user would see. Tests call reset first, then start the Portal server and log in, then open
 * screens.
 */
package com.callerix.training;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callerix.training.bean.Login;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.DownloadService;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Shared by the tests: fresh app state per test, a logged-in user, files, and waiting on the main looper. */
public class TestSupport {

	/** The app keeps its helpers in static fields; each test starts without them. */
	public static void reset() {
		// These static fields are set by reflection, so helpers created during an earlier test are
		// not carried into this one.
		setStatic(MyDbHelper.class, "instance", null);
		setStatic(Parse.class, "instance", null);
		setStatic(NetWorkUtil.class, "instance", null);
		MyApp.login = null;
		// MyApp's collections are cleared in place rather than replaced, so anything already
		// holding them keeps the same objects.
		MyApp.profile.clear();
		MyApp.IsIMLogin = false;
		MyApp.pbMaps.clear();
		MyApp.ivMaps.clear();
		MyApp.downloadHandlers.clear();
		setStatic(DownloadService.class, "DOWNLOAD_MANAGER", null);
	}

	/**
	 * Status is set to 1, and the class name and tribe id are derived from classId. For example,
	 * classId 3 gives tribe id 1003L. The result is also stored in MyApp.login, where app code
	 * reads the current user.
	 */
	public static Login login(int userId, String realname, int classId, int userType) {
		Login login = new Login();
		login.setStatus(1);
		login.setUser_id(userId);
		login.setRealname(realname);
		login.setClass_id(classId);
		login.setClass_name("第" + classId + "期培训班");
		login.setUser_type(userType);
		login.setTribe_id(1000L + classId);
		MyApp.login = login;
		return login;
	}

	public static String write(String path, String content) throws IOException {
		File file = new File(path);
		// The path must contain a directory, because getParentFile is null for a bare file name.
		// mkdirs does nothing when the directory already exists.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The text is written as UTF-8 bytes, and the path is returned so it can go straight to a
		// Parse method.
		out.write(content.getBytes("UTF-8"));
		out.close();
		return path;
	}

	/**
	 * Runs the main looper until the condition holds, as background work posts its results to it; its
	 * clock keeps pace with real time, so animations and delayed messages run too.
	 */
	public static void waitFor(Callable<Boolean> condition) {
		// The deadline is measured on the wall clock, 15 seconds from the first call.
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				// Each round advances the looper clock 20 ms and runs whatever is due. The 20 ms
				// sleep after it gives background threads real time to post their results.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				// The condition is checked before the deadline, so a condition that becomes true
				// on the last round still passes.
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					// fail throws AssertionError, which is an Error rather than an Exception, so
					// it escapes the catch below unwrapped.
					fail("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			// Wraps exceptions thrown by the condition, and InterruptedException from the sleep,
			// so callers need no throws clause.
			throw new AssertionError(e);
		}
	}

	/** Waiting for a screen to close. */
	public static Callable<Boolean> finished(final Activity activity) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return activity.isFinishing();
			}
		};
	}

	/** Waiting for a toast with this text. */
	public static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				// The call is made on the expected text, so a missing toast (null) just yields
				// false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/** The device loses its network. */
	public static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the connectivity manager reports the device as not
		// connected.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Starts a screen the way the app does: created, started, resumed and shown. */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lays the screen out and returns the text of every TextView a user can see, in order. */
	public static List<String> shownTexts(Activity activity) {
		// Pending main-looper work runs first, so adapters hold their data before layout.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// A height of 1600 lets a list build more rows than a phone screen would. Rows beyond that
		// height get no views and their texts are not collected.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	/**
	 * Unlike StartApp.print, hints are ignored; only non-empty text is collected, in depth-first
	 * order.
	 */
	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Only finds fields declared on type itself, not inherited ones. The null target means the
	 * field must be static. A missing or inaccessible field becomes an IllegalStateException.
	 */
	static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
