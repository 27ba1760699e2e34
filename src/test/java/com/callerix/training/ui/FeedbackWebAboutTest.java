/*
 * Drives the feedback, local web page and About screens under Robolectric against a portal server
 * started fresh for every test, and checks both what the screens show and what the portal stored.
 * setUp resets shared test state through TestSupport before starting the portal, and tearDown
 * stops it, so each test begins from the portal's initial data. Tests log in where a user is
 * needed and open an activity with a "name" extra. They act through its views and then wait before
 * asserting on toasts, dialogs or portal data, because replies arrive asynchronously. Portal data
 * is always read while holding the portal's monitor.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.callerix.training.R;
import com.callerix.training.TestSupport;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import portal.Portal;

/** Posting a notice or a suggestion, the assessment page and About, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackWebAboutTest {
	/**
	 * One server per test: created in setUp and stopped in tearDown.
	 */
	private Portal portal;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
	}

	@After
	public void tearDown() {
		// Runs after every test, failing ones included, so no server outlives its test.
		portal.stop();
	}

	@Test
	public void staffPublishesANotice() throws Exception {
		TestSupport.login(3, "赵建国", 1, 2);
		FeedbackActivity activity = send("发布通知", "明天上午九点集合。");
		// The screen finishing is the sign the post succeeded, so the toast is read only after
		// this wait.
		TestSupport.waitFor(TestSupport.finished(activity));
		assertEquals("发布成功!", ShadowToast.getTextOfLatestToast());
		// The newest notice is the last array element, so the posted text has to be appended at
		// the end.
		synchronized (portal) {
			JSONArray notices = portal.data().getJSONArray("notices");
			assertEquals("明天上午九点集合。", notices.getJSONObject(notices.length() - 1).getString("content"));
		}
	}

	@Test
	public void refusedNoticeKeepsTheText() {
		TestSupport.login(1, "李明", 1, 0);
		FeedbackActivity activity = send("发布通知", "我也想发通知");
		// A refusal ends in a toast, not in finishing the screen, and the field keeps the typed
		// text so it can be sent again.
		TestSupport.waitFor(TestSupport.toast("发布失败!"));
		assertFalse(activity.isFinishing());
		assertEquals("我也想发通知", ((EditText) activity.findViewById(R.id.et_advise)).getText().toString());
	}

	@Test
	public void traineeSubmitsASuggestion() throws Exception {
		TestSupport.login(1, "李明", 1, 0);
		FeedbackActivity activity = open("意见建议");
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		// Waits until the portal's existing suggestions have loaded; exactly one is listed before
		// anything is sent.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		assertTrue(TestSupport.shownTexts(activity).contains("建议增加案例教学。"));
		submit(activity, "希望多安排现场教学。");
		TestSupport.waitFor(TestSupport.finished(activity));
		assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
		synchronized (portal) {
			// Index 1 means the new suggestion was appended after the one the portal already held.
			assertEquals("希望多安排现场教学。", portal.data().getJSONArray("suggestions").getJSONObject(1).getString("content"));
		}
	}

	@Test
	public void emptyTextIsRefused() {
		TestSupport.login(1, "李明", 1, 0);
		FeedbackActivity activity = send("意见建议", "");
		// No wait is needed: the empty check happens on the click itself, before any request, and
		// shows an alert.
		assertEquals("内容不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void assessmentPageIsThisUsersAndBackWalksItsOwnStack() {
		TestSupport.login(1, "李明", 1, 0);
		// Built through a controller rather than TestSupport.start so the test can later drive
		// pause, stop and restart.
		ActivityController<LocalWebActivity> controller = Robolectric.buildActivity(LocalWebActivity.class,
				new Intent().putExtra("name", "教学评估")).setup();
		LocalWebActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.mWebView);
		// The user_id in the page URL matches the id the test logged in with.
		String page = "http://training.example/dzj/device/evaluate.action?user_id=1";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());

		// the host's WebView reports the pages it finishes
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageFinished(web, page);
		String course = "http://training.example/dzj/device/evaluate.action?user_id=1&course=3";
		// A link tap inside the page is imitated by calling shouldOverrideUrlLoading; the activity
		// then loads that URL itself, as the next assertion checks.
		client.shouldOverrideUrlLoading(web, course);
		assertEquals(course, shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, course);
		// the user switches to another app and comes back to the page they reached
		controller.pause().stop().restart().start().resume();
		// After coming back, the deeper page is shown, not the starting one, so the last finished
		// URL has to survive the lifecycle.
		assertEquals(course, shadowOf(web).getLastLoadedUrl());
		// Back steps to the previous finished page while one remains, instead of closing the
		// screen.
		activity.findViewById(R.id.iv_back).performClick();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		// With the first page reported finished again, the second back press has no page to return
		// to and finishes the activity.
		client.onPageFinished(web, page);
		activity.findViewById(R.id.iv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aboutShowsTheVersionAndDials() {
		// Runs without a login.
		AboutActivity activity = TestSupport.start(AboutActivity.class, new Intent().putExtra("name", "技术咨询"));
		assertTrue(TestSupport.shownTexts(activity).contains("培训助手 1.0"));
		activity.findViewById(R.id.tv_tel).performClick();
		// The phone row opens the dialer with the number rather than placing the call; ACTION_DIAL
		// needs no call permission.
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-12345678", dial.getDataString());
	}

	/**
	 * The "name" extra is the title that selects which kind of text the screen sends.
	 */
	private FeedbackActivity open(String title) {
		return TestSupport.start(FeedbackActivity.class, new Intent().putExtra("name", title));
	}

	/**
	 * Sends immediately after opening, without waiting for any list to load.
	 */
	private FeedbackActivity send(String title, String text) {
		FeedbackActivity activity = open(title);
		submit(activity, text);
		return activity;
	}

	/**
	 * Types the text and presses the title-bar button that sends it; the result arrives later, so
	 * callers wait before asserting.
	 */
	private static void submit(FeedbackActivity activity, String text) {
		((EditText) activity.findViewById(R.id.et_advise)).setText(text);
		activity.findViewById(R.id.tv_right).performClick();
	}
}
