/*
 * Drives PhotoActivity, the album picker and the photo detail screen against the Portal server,
 * which starts with three photos for class 1. setUp opens the album and waits until the grid shows
 * those three. Tests then upload, like or delete a photo and check the grid, the latest toast,
 * MyDbHelper's rows and the portal's data. Gallery answers the picker's media queries from a
 * static array the test fills before registering it.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.Photo;
import com.callerix.training.db.MyDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import portal.Portal;

/** The class album: grid, upload from the album picker, likes and deletion, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {
	private Portal portal;
	private PhotoActivity album;
	private GridView grid;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
		album = TestSupport.start(PhotoActivity.class, new Intent().putExtra("name", "班级相册"));
		grid = ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
		waitForPhotos(3);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void albumShowsTheClassPhotosNewestFirst() throws Exception {
		List<String> shown = TestSupport.shownTexts(album);
		// Uploader names appear newest photo first, and the logged-in user's own photo is the
		// oldest.
		assertTrue(shown.indexOf("陈静") < shown.indexOf("王芳"));
		assertTrue(shown.indexOf("王芳") < shown.indexOf("李明"));
		// Position 0 holds photo 3, which has two likes.
		assertEquals(3, ((Photo) grid.getAdapter().getItem(0)).getId());
		assertEquals(2, ((Photo) grid.getAdapter().getItem(0)).getZan_count());

		// the database stays usable from other threads, as the chat's poll uses it
		ExecutorService other = Executors.newSingleThreadExecutor();
		Future<Integer> size = other.submit(new Callable<Integer>() {
			public Integer call() {
				return MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getPhotoSize();
			}
		});
		assertEquals(Integer.valueOf(3), size.get(5, TimeUnit.SECONDS));
		other.shutdown();
	}

	@Test
	public void uploadAPicturePickedInTheAlbumPicker() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/p1.jpg");
		picture.getParentFile().mkdirs();
		// Writes a real 200x150 JPEG, so the picker and the upload read actual image bytes.
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		Gallery.pictures = new String[] { picture.getPath() };
		// Registers Gallery under the "media" authority, which MediaStore content URIs use, so the
		// picker's queries reach it.
		Robolectric.setupContentProvider(Gallery.class, "media");

		// The group icon opens a popup whose pick button starts the picker for a result.
		// Robolectric records that intent instead of launching it, and the test starts the picker
		// with it by hand.
		album.findViewById(R.id.iv_group).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;

		AlbumActivity picker = TestSupport.start(AlbumActivity.class, pick);
		// "Camera" is the folder name Gallery returns in its third column.
		assertTrue(TestSupport.shownTexts(picker).contains("Camera"));
		((ListView) picker.findViewById(R.id.album_list)).performItemClick(null, 0, 0);
		((GridView) picker.findViewById(R.id.myGrid)).performItemClick(null, 0, 0);
		assertTrue(TestSupport.shownTexts(picker).contains("完成(1/10)"));
		picker.findViewById(R.id.ok_button).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

		// Hands the picker's result back to the album as its activity result, which starts the
		// upload.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		waitForPhotos(4);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		Photo uploaded = (Photo) grid.getAdapter().getItem(0);
		// The portal gives the upload the next id, 4, and the grid shows it first.
		assertEquals(4, uploaded.getId());
		assertEquals("李明", uploaded.getRealname());
	}

	@Test
	public void aPhotoTakenWithTheCameraIsUploadedUpright() throws Exception {
		album.findViewById(R.id.iv_group).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(album).getNextStartedActivityForResult().intent;
		// the camera saves a picture it holds sideways where it was asked to, and returns an intent too
		File picture = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		ExifInterface exif = new ExifInterface(picture.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// An empty but non-null intent is returned, so the screen has to read the picture from the
		// output file.
		shadowOf(album).receiveResult(camera, Activity.RESULT_OK, new Intent());
		waitForPhotos(4);
		BufferedImage uploaded = ImageIO.read(new URL("http://app.training.example/dzj/photo/4.jpg"));
		// The image was stored 200 wide and 150 high with a 90-degree tag. Reading it back at 150
		// by 200 shows the upload was turned upright.
		assertEquals(150, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());
	}

	@Test
	public void aLikeStaysWithThePhotoTappedWhenTheUserSwipesOn() throws Exception {
		// Grid position 1 is photo 2, as the next test checks through the "id" extra.
		PhotoDetailActivity detail = openDetail(1);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_photo);
		// the portal answers only after the user has moved on to the next photo
		synchronized (portal) {
			detail.findViewById(R.id.iv_zan).performClick();
			pager.setCurrentItem(2);
		}
		TestSupport.waitFor(TestSupport.toast("点赞成功!"));
		MyDbHelper dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		assertEquals(1, dbHelper.getPhoto(2).getZan());
		assertEquals(0, dbHelper.getPhoto(1).getZan());
	}

	@Test
	public void aPhotoIsLikedOnce() throws Exception {
		PhotoDetailActivity detail = openDetail(1);
		assertEquals(2, detail.getIntent().getIntExtra("id", 0));
		detail.findViewById(R.id.iv_zan).performClick();
		TestSupport.waitFor(TestSupport.toast("点赞成功!"));
		// The second tap must not add a like. shownTexts runs the main looper so any reply is
		// handled before the checks.
		detail.findViewById(R.id.iv_zan).performClick();
		Thread.sleep(300);
		TestSupport.shownTexts(detail);
		synchronized (portal) {
			assertEquals(1, portal.data().getJSONArray("photos").getJSONObject(1).getJSONArray("likes").length());
		}
		Photo stored = MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getPhoto(2);
		assertEquals(1, stored.getZan());
		assertEquals(1, stored.getZan_count());
	}

	@Test
	public void ownPhotoCanBeDeleted() throws Exception {
		// Position 2 is photo 1, the logged-in user's own. The pager builds only the pages near it
		// (photos 2 and 1), and only one of those pages shows the delete button.
		final PhotoDetailActivity detail = openDetail(2);
		TestSupport.shownTexts(detail);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_photo);
		View delete = null;
		int deletable = 0;
		for (int i = 0; i < pager.getChildCount(); i++) {
			View button = pager.getChildAt(i).findViewById(R.id.iv_delete);
			if (button.getVisibility() == View.VISIBLE) {
				delete = button;
				deletable++;
			}
		}
		// of the pages built (photos 2 and 1) only 李明's own has the button
		assertEquals(1, deletable);
		delete.performClick();
		// Confirms the delete dialog. The screen then closes, and both the local row and the
		// portal's copy are gone.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(TestSupport.finished(detail));
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertNull(MyDbHelper.getInstance(RuntimeEnvironment.getApplication()).getPhoto(1));
		synchronized (portal) {
			JSONArray photos = portal.data().getJSONArray("photos");
			assertEquals(2, photos.length());
		}
	}

	/**
	 * Lays the album out, clicks the grid position and starts the detail screen with the intent
	 * Robolectric recorded.
	 */
	private PhotoDetailActivity openDetail(int position) {
		TestSupport.shownTexts(album);
		grid.performItemClick(null, position, position);
		return TestSupport.start(PhotoDetailActivity.class, shadowOf(album).getNextStartedActivity());
	}

	private void waitForPhotos(final int count) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == count;
			}
		});
	}

	/** The phone's media store (the host's): its pictures, all in one folder. */
	public static class Gallery extends ContentProvider {
		/**
		 * Must be set before the provider is queried; each entry is a file path.
		 */
		static String[] pictures;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row is (1-based index, path, "Camera"), so the caller's projection must have
			// exactly three columns, in that order. For example, one picture gives the row (1,
			// path, "Camera").
			MatrixCursor cursor = new MatrixCursor(projection);
			for (int i = 0; i < pictures.length; i++) {
				cursor.addRow(new Object[] { i + 1, pictures[i], "Camera" });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
