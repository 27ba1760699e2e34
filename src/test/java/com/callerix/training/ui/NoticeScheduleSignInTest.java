/*
 * Covers class notices, the teaching schedule and QR-code sign-in under Robolectric, with a fresh
 * portal server and a logged-in user for every test. Notices are fetched into a JSON file and
 * parsed into MyDbHelper before the message screen opens, and its unread labels follow the
 * helper's count. Schedule tests may rewrite the portal's course days before the screen opens, or
 * save the schedule and go offline to see the saved copy used. Sign-in builds an NV21 camera frame
 * holding a QR code and feeds it to the capture screen's preview callback. It then checks the
 * result, the toast and the sign value in both the app and the portal.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.callerix.training.HttpUrls;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.parse.Parse;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** Notices, the teaching schedule and QR sign-in, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoticeScheduleSignInTest {
	private Portal portal;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void readingANoticeMarksItReadAndTheCountDrops() {
		// the notices as the login stores them
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", "1");
		String target = MyApp.getJsonDir() + "/notice.json";
		// The reply is written to the file first; getNotice then parses that file into the
		// database, so this order is required.
		NetWorkUtil.getInstance(RuntimeEnvironment.getApplication(), MyApp.getInstance()).getFile(target, HttpUrls.NOTICE_URL, params);
		MyDbHelper dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		Parse.getInstance(RuntimeEnvironment.getApplication()).getNotice(target, dbHelper);

		MessageActivity activity = TestSupport.start(MessageActivity.class, new Intent().putExtra("name", "班级通知"));
		List<String> shown = TestSupport.shownTexts(activity);
		// newest first
		assertTrue(shown.indexOf("明天上午现场教学，请着正装。") < shown.indexOf("今晚19:00分组讨论，地点见讨论安排。"));
		// All three notices start unread, and the helper's count matches the labels shown.
		assertEquals(3, count(shown, "未读"));
		assertEquals(3, dbHelper.getIntNewNotice());

		ListView list = (ListView) activity.findViewById(R.id.mList);
		// The first row is the newest notice; opening it shows its text in a dialog and marks it
		// read, dropping both counts from three to two.
		list.performItemClick(list.getChildAt(0), 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("明天上午现场教学，请着正装。", shadowOf(dialog).getMessage().toString());
		assertEquals(2, dbHelper.getIntNewNotice());
		assertEquals(2, count(TestSupport.shownTexts(activity), "未读"));
	}

	@Test
	public void scheduleOpensOnTodayAndSwitchesDays() {
		final TeachingScheduleActivity activity = TestSupport.start(TeachingScheduleActivity.class,
				new Intent().putExtra("name", "教学日程"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A set adapter means the schedule reply has been applied.
				return list.getAdapter() != null;
			}
		});
		LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.hsv_content);
		// The screen opens on today's tab, which lists a course the first tab does not, and the
		// reverse.
		assertEquals(4, tabs.getChildCount());
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("党史专题二"));
		assertFalse(shown.contains("开班式"));

		tabs.getChildAt(0).performClick();
		shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("开班式"));
		assertFalse(shown.contains("党史专题二"));

		// its 签到 button scans for a course sign-in
		activity.findViewById(R.id.tv_right).performClick();
		// getNextStartedActivityForResult only sees launches made for a result, so this also
		// checks how the scan was started.
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		assertEquals("课程签到", scan.getStringExtra("name"));
	}

	@Test
	public void scheduleOpensOnTheLastDayWhenOnlyItIsStillAhead() throws Exception {
		// the days of today and tomorrow are moved two days back: the last day, three days ahead, follows past ones
		synchronized (portal) {
			JSONArray courses = portal.data().getJSONArray("courses");
			for (int i = 0; i < courses.length(); i++) {
				// Day values count from today: 0 and 1 become -2, leaving the last day, 3, as the
				// only one still ahead.
				if (courses.getJSONObject(i).getInt("day") == 0 || courses.getJSONObject(i).getInt("day") == 1) {
					courses.getJSONObject(i).put("day", -2);
				}
			}
		}
		TeachingScheduleActivity activity = TestSupport.start(TeachingScheduleActivity.class,
				new Intent().putExtra("name", "教学日程"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null;
			}
		});
		List<String> shown = TestSupport.shownTexts(activity);
		// With no courses today, the screen opens on the next day still ahead rather than on a
		// past one.
		assertTrue(shown.contains("结业式"));
		assertFalse(shown.contains("党史专题二"));
	}

	@Test
	public void offlineScheduleShowsTheSavedFile() {
		// Saves the schedule file while online; going offline afterwards makes the screen fall
		// back to it.
		NetWorkUtil.getInstance(RuntimeEnvironment.getApplication(), MyApp.getInstance()).downloadCourse("1", "1");
		TestSupport.offline();
		TeachingScheduleActivity activity = TestSupport.start(TeachingScheduleActivity.class,
				new Intent().putExtra("name", "教学日程"));
		assertTrue(TestSupport.shownTexts(activity).contains("领导力与团队建设"));
		// The offline toast is shown, yet the saved file's courses still fill the list.
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signInWithTheClassCode() throws Exception {
		CaptureActivity activity = scan("QD-C1-1215");
		TestSupport.waitFor(TestSupport.finished(activity));
		// Success finishes with result code 1 and sets sign to 1 both in the app's login and in
		// the portal's first member.
		assertEquals(1, shadowOf(activity).getResultCode());
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, MyApp.login.getSign());
		synchronized (portal) {
			assertEquals(1, portal.data().getJSONArray("members").getJSONObject(0).getInt("sign"));
		}
	}

	@Test
	public void wrongCodeIsRefused() {
		final CaptureActivity activity = scan("QD-C2-1215");
		TestSupport.waitFor(TestSupport.toast("签到失败，请扫描正确的签到码"));
		assertFalse(activity.isFinishing());
		// A wrong code leaves the screen open and sign unchanged at 0.
		assertEquals(0, MyApp.login.getSign());
	}

	/** Opens the menu's sign-in and lets the camera preview show a QR code with this text. */
	private CaptureActivity scan(String code) {
		CaptureActivity activity = TestSupport.start(CaptureActivity.class, new Intent().putExtra("name", "学员签到"));
		// The camera field is read by reflection; its preview size sets the frame size the decoder
		// reads.
		Camera camera = ReflectionHelpers.getField(activity, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Hands the frame to the activity's preview callback as if the camera had produced it.
		shadowOf(camera).invokePreviewCallback(qrFrame(code, size.width, size.height));
		return activity;
	}

	/** An NV21 preview frame showing the code in the middle. */
	static byte[] qrFrame(String text, int width, int height) {
		try {
			// The code takes three quarters of the shorter side; a 640x480 preview gives a
			// 360-pixel square.
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// NV21 holds width*height luma bytes followed by half as many interleaved chroma
			// bytes; 640x480 gives 460800 bytes.
			byte[] frame = new byte[width * height * 3 / 2];
			// 128 is neutral chroma, so the frame carries no color; the luma plane is overwritten
			// below.
			java.util.Arrays.fill(frame, (byte) 128);
			// Centers the code: for 640x480 with side 360, left is 140 and top is 60.
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					boolean inside = x >= left && x < left + side && y >= top && y < top + side;
					// Only the luma plane is written: dark modules become 0 and everything else,
					// margin included, becomes 255.
					frame[y * width + x] = (byte) (inside && matrix.get(x - left, y - top) ? 0 : 255);
				}
			}
			return frame;
		} catch (Exception e) {
			// Encoding failures become an AssertionError, so callers handle no checked exception.
			throw new AssertionError(e);
		}
	}

	/**
	 * Counts exact matches, not substrings.
	 */
	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}
}
