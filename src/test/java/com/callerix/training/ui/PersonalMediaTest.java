/*
 * Exercises the screens that keep the user's own recordings, photos, videos and notes on the
 * phone, with no server. Each test creates an item through the UI, checks it both in the on-screen
 * list and in MyDbHelper, then deletes it and checks that both are empty. The "type" extra also
 * keys getMyMediaList: these tests use 1 for recordings, 2 for videos, 3 for photos and 4 for
 * notes. capture writes the output file the camera intent names and replays the result on a
 * recreated activity. deleteBySliding performs the swipe-to-delete touch sequence and confirms in
 * the dialog.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.db.MyDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Recordings, own photos and videos, and notes, kept on the phone. */
@RunWith(RobolectricTestRunner.class)
public class PersonalMediaTest {
	/**
	 * Read directly by the tests to check what each screen saved or removed.
	 */
	private MyDbHelper dbHelper;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login(1, "李明", 1, 0);
		dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void recordListPlayAndDeleteARecording() {
		MyRecordActivity activity = TestSupport.start(MyRecordActivity.class, new Intent().putExtra("type", 1));
		// Two taps on the same button must leave exactly one saved recording, so the pair acts as
		// start and then stop.
		activity.findViewById(R.id.iv_save).performClick();
		activity.findViewById(R.id.iv_save).performClick();
		ListView list = (ListView) activity.findViewById(R.id.mList);
		assertEquals(1, list.getAdapter().getCount());
		// The saved title is the file name in the record directory, and the path below is built
		// from it.
		String title = dbHelper.getMyMediaList(1).get(0).getTitle();
		assertTrue(TestSupport.shownTexts(activity).contains(title));

		// the phone's player knows the file
		String path = new File(MyApp.getRecordDir(), title).getPath();
		// Robolectric's MediaPlayer plays only sources it has been given info for. This one is
		// registered with a 3000 ms duration and no preparation delay, so the player can prepare
		// and start.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		list.performItemClick(list.getChildAt(0), 0, 0);
		// player is a private field of the activity, so it is read by reflection.
		MediaPlayer player = ReflectionHelpers.getField(activity, "player");
		assertTrue(player.isPlaying());

		deleteBySliding(activity, list);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, dbHelper.getMyMediaList(1).size());
	}

	@Test
	public void capturePhotoAndVideoThenDeleteOne() throws Exception {
		// Type 3 opens the photo album and type 2 the video album; each capture returns its own
		// activity instance.
		MultimediaActivity photos = capture(3);
		GridView grid = ((PullToRefreshGridView) photos.findViewById(R.id.gv_photo)).getRefreshableView();
		assertEquals(1, grid.getAdapter().getCount());
		MultimediaActivity videos = capture(2);
		assertEquals(1, ((PullToRefreshGridView) videos.findViewById(R.id.gv_photo)).getRefreshableView().getAdapter().getCount());

		String photo = dbHelper.getMyMediaList(3).get(0).getTitle();
		// Edit mode, then selecting position 0, then delete. The file must leave the photo
		// directory and its row the database, while the type 2 video stays.
		photos.findViewById(R.id.tv_edit).performClick();
		grid.performItemClick(null, 0, 0);
		photos.findViewById(R.id.iv_del).performClick();
		assertEquals(0, grid.getAdapter().getCount());
		assertFalse(new File(MyApp.getPhotoDir(), photo).exists());
		assertEquals(0, dbHelper.getMyMediaList(3).size());
		assertEquals(1, dbHelper.getMyMediaList(2).size());
	}

	@Test
	public void writeEditAndDeleteANote() {
		// The controller is kept so the list can be cycled through pause, stop, restart, start and
		// resume, which is how it returns to the front after the editor saves.
		ActivityController<MyNotepadListActivity> controller = Robolectric.buildActivity(MyNotepadListActivity.class,
				new Intent().putExtra("type", 4)).setup();
		MyNotepadListActivity notes = controller.get();
		notes.findViewById(R.id.tv_new).performClick();
		// The editor is built from the intent the list recorded, so it gets exactly the extras
		// that tv_new sends.
		MyNotepadActivity note = TestSupport.start(MyNotepadActivity.class, shadowOf(notes).getNextStartedActivity());
		((EditText) note.findViewById(R.id.ed_note)).setText("下午小组讨论发言提纲");
		note.findViewById(R.id.tv_save).performClick();
		// Nothing else refreshes the list, so the new note can only appear if one of these
		// lifecycle callbacks reloads it.
		controller.pause().stop().restart().start().resume();
		ListView list = (ListView) notes.findViewById(R.id.mList);
		assertTrue(TestSupport.shownTexts(notes).contains("下午小组讨论发言提纲"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		note = TestSupport.start(MyNotepadActivity.class, shadowOf(notes).getNextStartedActivity());
		assertEquals("下午小组讨论发言提纲", ((EditText) note.findViewById(R.id.ed_note)).getText().toString());
		((EditText) note.findViewById(R.id.ed_note)).setText("下午小组讨论发言提纲（修改）");
		note.findViewById(R.id.tv_save).performClick();
		controller.pause().stop().restart().start().resume();
		List<String> shown = TestSupport.shownTexts(notes);
		assertTrue(shown.contains("下午小组讨论发言提纲（修改）"));
		// Still one row after the edit: saving an opened note updates it instead of adding a
		// second one.
		assertEquals(1, list.getAdapter().getCount());

		deleteBySliding(notes, list);
		assertEquals(0, dbHelper.getMyMediaList(4).size());
	}

	/** Opens the album of this type and takes a picture or video with the phone's camera app. */
	private MultimediaActivity capture(int type) throws Exception {
		// A controller is needed so the activity can be recreated while the camera intent is still
		// pending.
		ActivityController<MultimediaActivity> controller = Robolectric.buildActivity(MultimediaActivity.class,
				new Intent().putExtra("type", type)).setup();
		MultimediaActivity activity = controller.get();
		activity.findViewById(R.id.iv_group).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent camera = started.intent;
		assertEquals(type == 2 ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output path is taken from EXTRA_OUTPUT, and three bytes are written there so that a
		// file exists when the result arrives.
		File out = new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream stream = new FileOutputStream(out);
		stream.write(new byte[] { 1, 2, 3 });
		stream.close();
		// the screen is rebuilt while the camera runs, as when the phone turns
		activity = controller.recreate().get();
		// The result reaches the recreated instance with the original request code, so the output
		// path must survive the recreate for the item to be saved.
		shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, new Intent());
		return activity;
	}

	/** Slides the first row to the left, taps its delete button and confirms in the action sheet. */
	private static void deleteBySliding(Activity activity, ListView list) {
		// Called before any child view is read, so the rows and their sizes below come from a
		// laid-out list.
		TestSupport.shownTexts(activity);
		View row = list.getChildAt(0);
		// Touches at the vertical middle of the first row, 20 px in from the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 20;
		long t = SystemClock.uptimeMillis();
		// Down, then two moves of 100 px each to the left at 20 ms steps, then up: a 200 px
		// leftward swipe over 60 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x - 200, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 200, y, 0));
		View delete = row.findViewById(R.id.deleteButton);
		// The swipe must have revealed this row's delete button before it is clicked.
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deletion still needs the delete_action in the latest dialog to be confirmed.
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_action).performClick();
	}
}
