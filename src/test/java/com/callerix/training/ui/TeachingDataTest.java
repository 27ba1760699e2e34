/*
 * Drives DataManageActivity's resource list for one category. setUp starts a Portal server, logs
 * in, gives external storage free space, opens the screen and waits for its four rows. Downloads
 * are started from each row's rl_pb button and followed through MyDbHelper's status for each
 * resource id. In these tests 1 means running, 2 waiting, 3 finished and 0 none or cancelled.
 * row() maps a list position to the child view laid out for it, so checks read the row as last
 * drawn.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.Download;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.view.MyVideoView;
import com.callerix.training.view.RoundProgressBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** Teaching data: resource lists, downloads, PDF viewing and media playback, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TeachingDataTest {
	// rows of category 1, newest first
	private static final int MP4 = 0, MP3 = 1, PPT = 2, PDF = 3;
	private Portal portal;
	private DataManageActivity activity;
	private ListView list;
	private MyDbHelper dbHelper;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
		// Sets block counts for the external storage directory (1000 total, 400 free, 400
		// available); a path with no registered stats reports zero blocks in Robolectric.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 400, 400);
		dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		activity = TestSupport.start(DataManageActivity.class, new Intent().putExtra("name", "教学资料"));
		list = (ListView) activity.findViewById(R.id.mList);
		// Polls until all four resources of the category are listed; shownTexts then lays the rows
		// out so that row() has children.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 4;
			}
		});
		TestSupport.shownTexts(activity);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void categoryListsItsResources() {
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("干部教育培训工作条例解读"));
		assertTrue(shown.contains("开班式录像"));
		// A resource of another category is not listed here.
		assertFalse(shown.contains("第一组调研报告"));
	}

	@Test
	public void downloadAPdfAndOpenIt() throws Exception {
		tapButton(PDF);
		waitForStatus("101", 3);
		assertTrue(new File(MyApp.getResourceDir(), "tiaoli.pdf").exists());
		// the ring followed the download to its end
		assertEquals(100, dbHelper.getDownloadpb("101"));
		// The progress ring is hidden once the row shows a finished download.
		assertEquals(View_INVISIBLE, ((RoundProgressBar) row(PDF).findViewById(R.id.rpb)).getVisibility());

		row(PDF).findViewById(R.id.rlView).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(PdfActivity.class.getName(), open.getComponent().getClassName());
		// Built through a controller so the viewer can be destroyed later and its file handles
		// checked.
		ActivityController<PdfActivity> controller = Robolectric.buildActivity(PdfActivity.class, open).setup();
		final PdfActivity pdf = controller.get();
		final ListView pages = (ListView) pdf.findViewById(R.id.lv_pdf);
		// The document has three pages, and the page indicator starts at "1/3".
		assertEquals(3, pages.getAdapter().getCount());
		assertTrue(TestSupport.shownTexts(pdf).contains("1/3"));
		// Waits until no laid-out page row still shows its pb progress view.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < pages.getChildCount(); i++) {
					if (pages.getChildAt(i).findViewById(R.id.pb).getVisibility() != android.view.View.GONE) {
						return false;
					}
				}
				return true;
			}
		});
		// leaving the screen lets go of the file
		File file = new File(MyApp.getResourceDir(), "tiaoli.pdf");
		// The open viewer holds at least one handle on the file, and destroy must close all of
		// them.
		assertTrue(openHandles(file) > 0);
		controller.pause().stop().destroy();
		assertEquals(0, openHandles(file));
	}

	@Test
	public void playAnMp4AndComeBackToItsPosition() {
		row(MP4).findViewById(R.id.rlView).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		// The MP4 row plays from a url extra, without downloading the file first.
		assertEquals("http://training.example/dzj/res/kaiban.mp4", play.getStringExtra("url"));

		ActivityController<VideoViewActivity> first = Robolectric.buildActivity(VideoViewActivity.class, play).setup();
		MyVideoView video = (MyVideoView) first.get().findViewById(R.id.mVideo);
		// Seeking needs a duration on the shadow; 120000 ms is two minutes.
		shadowOf(video).setDuration(120000);
		// the user drags the progress bar to 0:30, then goes back
		first.get().onProgressChanged(null, 30, true);
		first.get().findViewById(R.id.iv_back).performClick();
		first.pause().stop().destroy();
		assertEquals(30, dbHelper.getResourceTime("104"));

		VideoViewActivity second = TestSupport.start(VideoViewActivity.class, play);
		assertEquals(30000, ((MyVideoView) second.findViewById(R.id.mVideo)).getCurrentPosition());
	}

	@Test
	public void aThirdDownloadWaitsWhileTwoRun() {
		tapButton(PDF);
		tapButton(PPT);
		tapButton(MP3);
		// Only two downloads run at once: the first two taps give status 1 and the third gives
		// status 2.
		assertEquals(1, dbHelper.getDownloadStatus("101"));
		assertEquals(1, dbHelper.getDownloadStatus("102"));
		assertEquals(2, dbHelper.getDownloadStatus("103"));
		// it starts as one of the others finishes
		waitForStatus("103", 3);
		waitForStatus("101", 3);
		waitForStatus("102", 3);
		assertTrue(new File(MyApp.getResourceDir(), "luyin.mp3").exists());
	}

	@Test
	public void aRowRebuiltMidDownloadShowsItsProgress() {
		Download running = new Download();
		running.setResource_id("101");
		running.setStatus(1);
		// A running download for resource 101 is stored at 40 percent before any redraw. The
		// rebuilt row must take its ring value from the database.
		dbHelper.saveDownloadResource(running);
		dbHelper.updateDownloadProgress("101", 40);
		((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
		TestSupport.shownTexts(activity);
		assertEquals(40, ((RoundProgressBar) row(PDF).findViewById(R.id.rpb)).getProgress());
	}

	@Test
	public void tappingARunningDownloadCancelsIt() throws Exception {
		tapButton(PDF);
		// A second tap on a running download cancels it, so the status goes back to 0.
		tapButton(PDF);
		assertEquals(0, dbHelper.getDownloadStatus("101"));
		// The 300 ms pause gives late progress callbacks time to run; the status must still be 0
		// and no file may be left.
		Thread.sleep(300);
		TestSupport.shownTexts(activity);
		assertEquals(0, dbHelper.getDownloadStatus("101"));
		assertFalse(new File(MyApp.getResourceDir(), "tiaoli.pdf").exists());
	}

	@Test
	public void downloadedTabListsFinishedDownloadsAndDeletesOne() {
		tapButton(PDF);
		waitForStatus("101", 3);
		activity.findViewById(R.id.offline).performClick();
		List<String> shown = TestSupport.shownTexts(activity);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(shown.contains("干部教育培训工作条例解读"));
		// The downloaded tab lists finished downloads only, and its last text starts with "已下载:".
		assertTrue(shown.get(shown.size() - 1).startsWith("已下载:"));

		// without a network a new screen's downloaded tab lists it too
		TestSupport.offline();
		// A fresh screen opened offline must still read the downloaded list from storage.
		DataManageActivity offline = TestSupport.start(DataManageActivity.class, new Intent().putExtra("name", "教学资料"));
		offline.findViewById(R.id.offline).performClick();
		assertEquals(1, ((ListView) offline.findViewById(R.id.mList)).getAdapter().getCount());

		// row() still reads the first screen's list, now on its downloaded tab, so this taps the
		// PDF there; confirming the dialog deletes it.
		tapButton(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForStatus("101", 0);
		assertFalse(new File(MyApp.getResourceDir(), "tiaoli.pdf").exists());
		assertEquals(0, list.getAdapter().getCount());
	}

	/**
	 * android.view.View is not imported, so its INVISIBLE constant gets a short name here.
	 */
	private static final int View_INVISIBLE = android.view.View.INVISIBLE;

	/** How many of this process's open file handles point at the file. */
	private static int openHandles(File file) throws IOException {
		// Counts the entries of /proc/self/fd whose link equals the file's real path. If the file
		// does not exist, toRealPath throws inside the try, so every entry adds 0.
		int n = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				n += Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath()) ? 1 : 0;
			} catch (IOException e) {
				// closed meanwhile
			}
		}
		return n;
	}

	/** The row as last laid out; taps do not let the main looper run, so downloads stay where they are. */
	private android.view.View row(int position) {
		// getChildAt indexes laid-out children, not adapter positions: with position 2 first
		// visible, position 3 is child 1.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapButton(int position) {
		// What rl_pb does depends on the row's state: start, cancel, or offer deletion on the
		// downloaded tab.
		row(position).findViewById(R.id.rl_pb).performClick();
	}

	/**
	 * Polls MyDbHelper until the resource's status equals the expected value; waiting for 0 covers
	 * both cancel and delete.
	 */
	private void waitForStatus(final String id, final int status) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dbHelper.getDownloadStatus(id) == status;
			}
		});
	}
}
