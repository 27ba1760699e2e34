/*
 * Robolectric tests that run the app against a Portal server started fresh for each test, after
 * TestSupport resets state. One checks that a push "notification shown" broadcast makes an open
 * MessageActivity reload class notices. Another checks that an uncaught exception reaches the
 * portal as a crash report and the app log. The last checks that registering for push twice gives
 * the same token.
 */
package com.callerix.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.callerix.training.db.MyDbHelper;
import com.callerix.training.ui.MessageActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.Callable;

import portal.Portal;

/** The application's own jobs: push notifications, crash reports, push registration. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	private Portal portal;
	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// Stopped after each test, so the next one can start its own server.
		portal.stop();
	}

	@Test
	public void shownNotificationRefreshesTheOpenClassNotices() throws Exception {
		TestSupport.login(1, "李明", 1, 0);
		final MessageActivity notices = TestSupport.start(MessageActivity.class, new Intent().putExtra("name", "班级通知"));
		// The portal's data is shared with its server thread, so edits hold the portal's lock.
		synchronized (portal) {
			// The notice is added after the screen opened, so it can appear only through a reload.
			portal.data().getJSONArray("notices").put(new JSONObject().put("id", 5).put("class_id", 1)
					.put("content", "周五下午结业考试。").put("create_time", "2026-12-15 09:00:00"));
		}

		// what the push service broadcasts when it has shown a notification
		Intent shown = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_NOTIFICATION_SHOWED)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "班级通知");
		app.sendBroadcast(shown);
		// The reload is asynchronous, so the test polls until the new text shows.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.shownTexts(notices).contains("周五下午结业考试。");
			}
		});
		// Four notices are marked unread on screen, and the database holds four notices with four
		// counted as new.
		assertEquals(4, Collections.frequency(TestSupport.shownTexts(notices), "未读"));
		MyDbHelper dbHelper = MyDbHelper.getInstance(app);
		assertEquals(4, dbHelper.getNoticeList().size());
		assertEquals(4, dbHelper.getIntNewNotice());
	}

	@Test
	public void uncaughtExceptionEndsAsAReportThePortalReceived() throws Exception {
		// A bare thread that throws sends the exception to the process's default uncaught handler.
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("试验崩溃");
			}
		});
		crashing.start();
		// Waits up to 15 s, longer than the crash handler's upload wait.
		crashing.join(15000);
		JSONArray reports;
		synchronized (portal) {
			reports = portal.data().getJSONArray("crash_reports");
		}
		assertEquals(1, reports.length());
		// printStackTrace output begins "ClassName: message", so the report contains this text.
		assertTrue(reports.getJSONObject(0).getString("exception").contains("IllegalStateException: 试验崩溃"));
		assertTrue(MyApp.getLog().contains("试验崩溃"));
	}

	@Test
	public void registerPushReportsATokenToTheCallback() {
		final Object[] tokens = new Object[2];
		// Registers twice in sequence, waiting for each callback before the next.
		for (int i = 0; i < 2; i++) {
			final int n = i;
			XGPushManager.registerPush(app, new XGIOperateCallback() {
				@Override
				public void onSuccess(Object data, int flag) {
					tokens[n] = data;
				}

				@Override
				public void onFail(Object data, int errCode, String msg) {
					// A failure also fills the slot, so the wait ends and the assertions fail
					// instead of hanging.
					tokens[n] = "failed";
				}
			});
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return tokens[n] != null;
				}
			});
		}
		// The first token must be 32 characters long.
		assertEquals(32, tokens[0].toString().length());
		// one token per install
		assertEquals(tokens[0], tokens[1]);
	}
}
