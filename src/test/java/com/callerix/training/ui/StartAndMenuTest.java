/*
 * Covers login from the splash screen and the main menu, with a Portal server started and stopped
 * for each test. login() types a name and a password on SplashActivity and taps enter. waitForMenu
 * then waits for the splash to finish and skips started intents until it reaches MainActivity's.
 * The menu tests log in through TestSupport instead and start MainActivity directly. page() finds
 * a menu page by the title of its first grid item, because the pager's child order does not follow
 * page order.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.TribeChattingActivity;
import com.callerix.training.HttpUrls;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.lidroid.xutils.http.RequestParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** Logging in from the splash screen and using the main menu, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {
	private Portal portal;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void loginWithOneClassReachesTheMenu() {
		SplashActivity splash = login("wangfang", "123456");
		Intent main = waitForMenu(splash);
		// One class means no class choice: the user, the class id and the stored new-notice count
		// come straight from the login.
		assertEquals("王芳", MyApp.login.getRealname());
		assertEquals(1, MyApp.login.getClass_id());
		assertEquals(3, MyDbHelper.getInstance(splash).getIntNewNotice());
		assertEquals("wangfang", splash.getSharedPreferences("config", Context.MODE_PRIVATE).getString("username", null));
		// the password is not kept on the phone
		assertFalse(splash.getSharedPreferences("config", Context.MODE_PRIVATE).contains("password"));
		// the assessment dates come back on their own request
		final android.content.SharedPreferences config = splash.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Polled because this value arrives on a separate request that can finish after the menu
		// intent.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2026-12-14,2026-12-18".equals(config.getString("ees_jlswdx", null));
			}
		});

		MainActivity menu = TestSupport.start(MainActivity.class, main);
		List<String> shown = TestSupport.shownTexts(menu);
		// The greeting joins the real name and the class name on two lines of one text.
		assertTrue(shown.contains("王芳，您好！\n2026年第十二期中青年干部培训班"));
		assertTrue(shown.contains("学员签到"));
		assertTrue(shown.contains("教学资料"));
		// the release button is for staff only
		assertEquals(View.GONE, menu.findViewById(R.id.iv_release).getVisibility());
	}

	@Test
	public void loginWithTwoClassesChoosesOne() {
		SplashActivity splash = login("liming", "123456");
		// With two classes the splash shows a popup list of classes instead of going on to the
		// menu.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView classes = (ListView) popup.getContentView().findViewById(R.id.mList);
		assertEquals(2, classes.getAdapter().getCount());
		// Position 1 picks the second class, and the login must then carry that class's id and
		// name.
		classes.performItemClick(null, 1, 1);
		waitForMenu(splash);
		assertEquals(2, MyApp.login.getClass_id());
		assertEquals("2026年第十三期业务骨干培训班", MyApp.login.getClass_name());
	}

	@Test
	public void wrongPasswordIsRefused() {
		final SplashActivity splash = login("liming", "654321");
		TestSupport.waitFor(TestSupport.toast("用户名或密码错误"));
		// A wrong password keeps the splash open and leaves MyApp.login null.
		assertTrue(!splash.isFinishing());
		assertEquals(null, MyApp.login);
	}

	@Test
	public void emptyNameIsRefused() {
		login("", "123456");
		// Checked with no wait, so the empty-name refusal comes from the form's dialog, not from
		// the server.
		assertEquals("用户名和密码不能为空", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		TestSupport.login(1, "李明", 1, 0).setUuid("u1a7c3e9");
		MainActivity menu = TestSupport.start(MainActivity.class, new Intent());
		GridView grid = firstPage(menu);

		// Position 2 on the first page opens the schedule; that screen is started from the intent
		// to check its title.
		grid.performItemClick(null, 2, 2);
		Intent schedule = shadowOf(menu).getNextStartedActivity();
		TeachingScheduleActivity screen = TestSupport.start(TeachingScheduleActivity.class, schedule);
		assertEquals("教学日程", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		MyApp.login.setSign(1);
		// With sign set to 1, the sign-in item only shows a toast and starts nothing.
		grid.performItemClick(null, 0, 0);
		assertEquals("您已经签到！", ShadowToast.getTextOfLatestToast());

		// 班级交流 is the IM's tribe chat, reached through the IM login
		TestSupport.shownTexts(menu);
		// The chat item first signs in to the IM. The chat screen is expected only after
		// MyApp.IsIMLogin turns true, carrying tribe id 1001.
		secondPage(menu).performItemClick(null, 2, 2);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MyApp.IsIMLogin;
			}
		});
		Intent tribe = shadowOf(menu).getNextStartedActivity();
		assertEquals(TribeChattingActivity.class.getName(), tribe.getComponent().getClassName());
		assertEquals(1001L, tribe.getLongExtra(TribeChattingActivity.EXTRA_TRIBE_ID, 0));

		// the first start also brought the chats and photos
		final MyDbHelper dbHelper = MyDbHelper.getInstance(menu);
		// Three photos and at least one chat must end up in the database from the menu's first
		// start.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dbHelper.getPhotoSize() == 3 && dbHelper.hasChats();
			}
		});
	}

	@Test
	public void noticesItemShowsTheUnreadCount() {
		TestSupport.login(1, "李明", 1, 0);
		// Notices are fetched into a JSON file and parsed into the database before the menu
		// starts, so the badge reads a stored count.
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "1");
		String target = MyApp.getJsonDir() + "/notice.json";
		NetWorkUtil.getInstance(RuntimeEnvironment.getApplication(), MyApp.getInstance()).getFile(target, HttpUrls.NOTICE_URL, params);
		MyDbHelper dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		Parse.getInstance(RuntimeEnvironment.getApplication()).getNotice(target, dbHelper);

		MainActivity menu = TestSupport.start(MainActivity.class, new Intent());
		assertEquals("3", badge(menu));
		dbHelper.updateIsRead(2);
		// After notice 2 is marked read, this broadcast makes the menu recount, so the unread
		// count goes from 3 to 2.
		menu.sendBroadcast(new Intent("com.callerix.training.activity.UPDATE_LISTVIEW"));
		TestSupport.shownTexts(menu);
		assertEquals("2", badge(menu));
	}

	@Test
	public void backReturnsToTheSplashScreen() {
		TestSupport.login(1, "李明", 1, 0);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainActivity menu = controller.get();
		// Back on the menu starts the splash screen and finishes the menu.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		TestSupport.shownTexts(menu);
		Intent splash = shadowOf(menu).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(menu.isFinishing());
		// the closed menu no longer listens for notices
		controller.pause().stop().destroy();
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(registered.getBroadcastReceiver() instanceof MainActivity.MsgReceiver);
		}
	}

	/**
	 * Types both fields and taps enter, then returns at once. Callers wait for the outcome
	 * themselves, because the login request runs asynchronously.
	 */
	private static SplashActivity login(String name, String password) {
		SplashActivity splash = TestSupport.start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
		((EditText) splash.findViewById(R.id.et_name)).setText(name);
		((EditText) splash.findViewById(R.id.et_password)).setText(password);
		splash.findViewById(R.id.enter).performClick();
		return splash;
	}

	/**
	 * Skips any other intents the splash started before the menu. Returns null if the started
	 * intents run out before MainActivity's appears.
	 */
	private static Intent waitForMenu(final SplashActivity splash) {
		TestSupport.waitFor(TestSupport.finished(splash));
		Intent main = shadowOf(splash).getNextStartedActivity();
		// An intent without a component is treated as not the menu and skipped.
		while (main != null && !MainActivity.class.getName().equals(main.getComponent() == null ? null
				: main.getComponent().getClassName())) {
			main = shadowOf(splash).getNextStartedActivity();
		}
		return main;
	}

	/** The menu's pages are added in front of each other; page 0 starts with 学员签到. */
	private static GridView firstPage(MainActivity menu) {
		return page(menu, "学员签到");
	}

	private static GridView secondPage(MainActivity menu) {
		return page(menu, "食宿安排");
	}

	/**
	 * Lays the menu out first, then checks each pager child's grid; it throws if no grid's first
	 * item has firstTitle.
	 */
	private static GridView page(MainActivity menu, String firstTitle) {
		TestSupport.shownTexts(menu);
		ViewPager pager = (ViewPager) menu.findViewById(R.id.vp);
		for (int i = 0; i < pager.getChildCount(); i++) {
			GridView grid = (GridView) pager.getChildAt(i).findViewById(R.id.gv_menu);
			TextView first = (TextView) grid.getChildAt(0).findViewById(R.id.tv_iv_name);
			if (first.getText().toString().equals(firstTitle)) {
				return grid;
			}
		}
		throw new AssertionError("no page starting with " + firstTitle);
	}

	/**
	 * The unread badge sits on item 1 of the first page. A hidden badge reads as "", so no unread
	 * notices give an empty string.
	 */
	private static String badge(MainActivity menu) {
		GridView grid = firstPage(menu);
		TextView badge = (TextView) grid.getChildAt(1).findViewById(R.id.badgeView);
		return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : "";
	}
}
