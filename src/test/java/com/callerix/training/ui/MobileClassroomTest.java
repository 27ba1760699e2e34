/*
 * Exercises the mobile classroom screens under Robolectric with a fresh portal server and a
 * logged-in user for every test. The screens covered are the category list with its self-advancing
 * banner, a category's course list, the player for a course's parts and the downloads list.
 * learn() opens the first category and waits for its two courses, and most tests call it before
 * going further. Playback progress is checked through MyDbHelper, which keeps the time reached per
 * part. Downloads are checked through the helper's status and the file in the resource directory.
 * Tests wait on list counts, positions or statuses because loading and timers run asynchronously.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.view.MyVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** The mobile classroom: categories and recommendations, micro courses, course parts, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MobileClassroomTest {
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
	public void classroomShowsBannerAndCategories() {
		SubjectActivity activity = TestSupport.start(SubjectActivity.class, new Intent().putExtra("name", "移动课堂"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Three rows: position 0 holds the banner and the rest are the two categories.
				return list.getAdapter().getCount() == 3;
			}
		});
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("党史学习"));
		assertTrue(shown.contains("共2门课程"));
		assertTrue(shown.contains("领导力提升"));
		assertEquals(2, ((LinearLayout) activity.findViewById(R.id.ll_dot)).getChildCount());

		// the banner moves on by itself
		final ViewPager banner = (ViewPager) activity.findViewById(R.id.vp);
		// No touch has happened yet, so reaching item 1 shows the banner's timer is running.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() == 1;
			}
		});

		// a sideways drag on the banner that the list takes over for a vertical scroll ends in a
		// cancel; the banner still moves on afterwards
		TestSupport.shownTexts(activity);
		// All events share down time t; the moves go left by 50 px at y 50, and the gesture ends
		// in a cancel at y 120, never an up.
		long t = SystemClock.uptimeMillis();
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 100, 50, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_CANCEL, 100, 120, 0));
		// Reaching item 2 shows the timer survived the cancelled drag instead of staying stopped.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return banner.getCurrentItem() == 2;
			}
		});

		// position 0 is the banner, which opens nothing; 2 is the second category
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		list.performItemClick(null, 2, 2);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(LearnCourseActivity.class.getName(), open.getComponent().getClassName());
		// The category extra is an int, the same form learn() passes when opening a category.
		assertEquals(10008, open.getIntExtra("category", 0));
	}

	@Test
	public void categoryShowsItsCoursesAndOpensThem() {
		LearnCourseActivity activity = learn();
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("百年党史十讲"));
		assertTrue(shown.contains("红船精神"));
		assertTrue(shown.contains("时长：20分钟"));

		ListView list = (ListView) activity.findViewById(R.id.mList);
		// A course with parts opens its part list, keyed by its string id; a course without parts
		// opens the player directly with its video URL.
		list.getChildAt(0).findViewById(R.id.rlView).performClick();
		Intent parts = shadowOf(activity).getNextStartedActivity();
		assertEquals(CourseListActivity.class.getName(), parts.getComponent().getClassName());
		assertEquals("m_1", parts.getStringExtra("category"));

		list.getChildAt(1).findViewById(R.id.rlView).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("http://portal.example/dzj/video/mc2.mp4", play.getStringExtra("url"));
	}

	@Test
	public void switchingPartsSavesThePositionOfTheFirst() {
		learn();
		// The part list is opened after the category's courses have loaded.
		CourseListActivity activity = TestSupport.start(CourseListActivity.class, new Intent().putExtra("category", "m_1"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.shownTexts(activity);
		list.getChildAt(0).findViewById(R.id.rlView).performClick();
		final MyVideoView video = (MyVideoView) activity.findViewById(R.id.mVideo);
		assertEquals("http://portal.example/dzj/video/mc1-1.mp4", shadowOf(video).getVideoURIString());

		// two minutes into the ten-minute first part
		shadowOf(video).setDuration(600000);
		video.seekTo(120000);
		final SeekBar bar = (SeekBar) activity.findViewById(R.id.sb_video_progress);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return bar.getProgress() == 120;
			}
		});
		// Switching parts stores the first part's position, 120 seconds, under m_11 before the
		// second part loads.
		list.getChildAt(1).findViewById(R.id.rlView).performClick();
		MyDbHelper dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(120, dbHelper.getResourceTime("m_11"));
		assertEquals("http://portal.example/dzj/video/mc1-2.mp4", shadowOf(video).getVideoURIString());

		// the second part ends and the third follows
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertEquals("第三讲", ((TextView) activity.findViewById(R.id.tv_full_title)).getText().toString());

		// the second part never ticked, so nothing of the first is saved under it
		assertFalse(dbHelper.isResourceTime("m_12"));

		// Returning to the first part seeks to the stored 120 seconds, seen here as 120000 ms.
		list.getChildAt(0).findViewById(R.id.rlView).performClick();
		assertEquals(120000, video.getCurrentPosition());
		// paused and played again, it goes on from there
		activity.findViewById(R.id.iv_play).performClick();
		activity.findViewById(R.id.iv_play).performClick();
		assertEquals(120000, video.getCurrentPosition());
	}

	@Test
	public void aCourseWithoutPartsClosesCleanly() {
		learn();
		ActivityController<CourseListActivity> controller = Robolectric.buildActivity(CourseListActivity.class,
				new Intent().putExtra("category", "m_2")).setup();
		// m_2 has no parts, so the list is empty.
		assertEquals(0, ((ListView) controller.get().findViewById(R.id.mList)).getAdapter().getCount());
		controller.get().findViewById(R.id.iv_back).performClick();
		assertTrue(controller.get().isFinishing());
		// Running pause, stop and destroy after back checks that closing with nothing played ends
		// without an exception.
		controller.pause().stop().destroy();
	}

	@Test
	public void aDownloadedCourseShowsInMyDownloads() {
		// Gives external storage 1000 blocks, 400 of them free and available, for anything that
		// reads its free space while downloading.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		LearnCourseActivity courses = learn();
		TestSupport.shownTexts(courses);
		((ListView) courses.findViewById(R.id.mList)).getChildAt(1).findViewById(R.id.rl_pb).performClick();
		final MyDbHelper dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dbHelper.getDownloadStatus("m_2") == 3;
			}
		});
		// The file is named after the last segment of the course's video URL.
		assertTrue(new File(MyApp.getResourceDir(), "mc2.mp4").exists());

		SubjectActivity classroom = TestSupport.start(SubjectActivity.class, new Intent().putExtra("name", "移动课堂"));
		classroom.findViewById(R.id.iv_group).performClick();
		// The group icon only records an intent; the downloads screen is started by hand from it.
		DownloadActivity downloads = TestSupport.start(DownloadActivity.class, shadowOf(classroom).getNextStartedActivity());
		List<String> shown = TestSupport.shownTexts(downloads);
		assertTrue(shown.contains("红船精神"));
		// Only the downloaded course is listed, and the summary line comes last.
		assertFalse(shown.contains("百年党史十讲"));
		assertTrue(shown.get(shown.size() - 1).startsWith("已下载:"));
	}

	/** The first category's courses, as the classroom opens them. */
	private LearnCourseActivity learn() {
		// Extras as the classroom sends them: an int category and a string course_id.
		LearnCourseActivity activity = TestSupport.start(LearnCourseActivity.class,
				new Intent().putExtra("category", 10007).putExtra("course_id", "0"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter stays null until the reply arrives, so it is checked before the
				// count.
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		return activity;
	}
}
