/*
 * Exercises NetWorkUtil against a Portal server that is started before and stopped after each
 * test, logged in as user 1 of class 1. Password and version checks return the portal's status
 * strings directly. downloadCourse writes its reply under the JSON directory, where Parse reads it
 * back. The last test drives the underlying HTTP client directly to see an error status reach
 * onFailure.
 */
package com.callerix.training.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.callerix.training.MyApp;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.TCourse;
import com.callerix.training.parse.Parse;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** NetWorkUtil against the portal stand-in, as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilTest {
	private Portal portal;
	private NetWorkUtil netWorkUtil;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
		netWorkUtil = NetWorkUtil.getInstance(RuntimeEnvironment.getApplication(), MyApp.getInstance());
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void passwordChangesOnlyWithTheRightOldPassword() throws Exception {
		// A wrong old password returns "0" and changes nothing. After a change the old password no
		// longer works, so the sequence checks the server's stored state as well as the reply
		// codes.
		assertEquals("0", netWorkUtil.changePassword("wrong", "654321"));
		assertEquals("1", netWorkUtil.changePassword("123456", "654321"));
		assertEquals("0", netWorkUtil.changePassword("123456", "000000"));
		assertEquals("1", netWorkUtil.changePassword("654321", "000000"));
	}

	@Test
	public void versionCheckTellsCurrentFromOutdated() throws Exception {
		assertEquals("0", netWorkUtil.checkUpdateVersion("1.0"));
		// Portal data is edited under the portal's lock, the same lock the tests take whenever
		// they touch it while the server may be answering.
		synchronized (portal) {
			portal.data().getJSONObject("version").put("current", "1.2").put("notes", "修复若干问题");
		}
		// An older client version gets "1:" followed by the notes, and the current version gets
		// "0".
		assertEquals("1:修复若干问题", netWorkUtil.checkUpdateVersion("1.0"));
		assertEquals("0", netWorkUtil.checkUpdateVersion("1.2"));
	}

	@Test
	public void downloadWritesTheReplyToItsFile() {
		// A reply of 1 means the file was written. It lands as course.json in the JSON directory,
		// which getMapCourse then reads.
		assertEquals(Integer.valueOf(1), netWorkUtil.downloadCourse("1", "1"));
		List<TCourse> days = Parse.getInstance(RuntimeEnvironment.getApplication())
				.getMapCourse(MyApp.getJsonDir() + "/course.json");
		assertEquals(4, days.size());
		assertEquals("开班式", days.get(0).getmCoursesList().get(0).getCourse_name());
		assertEquals(1, days.get(0).getmCoursesList().get(0).getSign());
	}

	@Test
	public void errorStatusReachesOnFailure() {
		final String[] outcome = new String[1];
		final String target = MyApp.getJsonDir() + "/missing.json";
		// The portal serves nothing at this action, so the download fails with a 404.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/missing.action",
				target, new RequestParams(), true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						outcome[0] = "success";
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						outcome[0] = msg;
					}
				});
		// waitFor runs the main looper, through which the callback arrives; outcome stays null
		// until one of the two callbacks runs.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return outcome[0] != null;
			}
		});
		// The failure message begins with the HTTP status code, and no file is left at the target
		// path.
		assertTrue(outcome[0], outcome[0].startsWith("404"));
		assertTrue(!new File(target).exists());
	}
}
