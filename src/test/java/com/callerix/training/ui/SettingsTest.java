/*
 * Checks the settings screen's avatar upload, password change, update check and exit. Each test
 * gets a fresh Portal server and a SetActivity opened after a login. Results that depend on the
 * server are awaited through TestSupport.waitFor on a toast or dialog text. The server's state is
 * then read through portal.data() inside a synchronized block on the portal.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import portal.Portal;

/** Settings: avatar, password, update check and exit, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Portal portal;
	/**
	 * Opened in setUp, so every test starts on the settings screen with the user already logged
	 * in.
	 */
	private SetActivity set;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
		set = TestSupport.start(SetActivity.class, new Intent());
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void avatarPickedInTheGalleryIsUploaded() throws Exception {
		// btn0 opens a popup of photo sources; btn_pick_photo chooses the gallery.
		set.findViewById(R.id.btn0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the user's own pictures, on the phone's shared storage
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// the gallery's crop writes the picture where it was asked to
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg",
				new File(MyApp.getPhotoDir(), "tmp_pic_icon.jpg"));
		// The result Intent is empty: what gets uploaded is the file written above in the photo
		// directory, not anything carried in the result.
		shadowOf(set).receiveResult(pick, Activity.RESULT_OK, new Intent());
		TestSupport.waitFor(TestSupport.toast("上传成功"));
		synchronized (portal) {
			// The stored avatar path starts with /avatar/, the user id 1 and a dash; the rest
			// differs per upload, so only this prefix is compared.
			assertTrue(portal.data().getJSONArray("users").getJSONObject(0).getString("avatar").startsWith("/avatar/1-"));
		}
	}

	@Test
	public void passwordChangeChecksTheFormThenThePortal() throws Exception {
		set.findViewById(R.id.btn1).performClick();
		ChangePasswordActivity form = TestSupport.start(ChangePasswordActivity.class, shadowOf(set).getNextStartedActivity());
		// Checked at once with no wait, so this refusal comes from the form itself when the two
		// new passwords differ.
		fill(form, "123456", "654321", "654320");
		assertEquals("两次输入的新密码不一致", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// The new passwords match but the old one is wrong: the server refuses and the form must
		// stay open.
		fill(form, "111111", "654321", "654321");
		TestSupport.waitFor(TestSupport.toast("密码修改失败，请检查原密码"));
		assertFalse(form.isFinishing());

		fill(form, "123456", "654321", "654321");
		TestSupport.waitFor(TestSupport.toast("密码修改成功"));
		assertTrue(form.isFinishing());
		// After a successful change, the config preferences hold no password entry.
		assertFalse(form.getSharedPreferences("config", Context.MODE_PRIVATE).contains("password"));
		synchronized (portal) {
			assertEquals("654321", portal.data().getJSONArray("users").getJSONObject(0).getString("password"));
		}
	}

	@Test
	public void updateCheckTellsCurrentFromOutdated() throws Exception {
		set.findViewById(R.id.btn2).performClick();
		// With the server's version data as it starts, the check reports that the app is already
		// current.
		TestSupport.waitFor(TestSupport.toast("已是最新版本"));

		synchronized (portal) {
			// Raising the current version and setting notes makes the next check offer an update;
			// its dialog shows the notes text as the message.
			portal.data().getJSONObject("version").put("current", "1.1").put("notes", "新增移动课堂");
		}
		set.findViewById(R.id.btn2).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& "新增移动课堂".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});

		// the package is fetched, but one that is not signed like this app is not installed
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failure appears as a dialog message and no new.apk is left under rootFile. Either
		// nothing was started, or what was started is not an ACTION_VIEW install screen.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "下载失败".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
			}
		});
		assertFalse(new File(MyApp.rootFile, "new.apk").exists());
		Intent started = shadowOf(set).getNextStartedActivity();
		assertTrue(started == null || !Intent.ACTION_VIEW.equals(started.getAction()));
	}

	@Test
	public void exitReturnsToTheSplashScreen() {
		set.findViewById(R.id.exit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.shownTexts(set);
		Intent splash = shadowOf(set).getNextStartedActivity();
		// Exit goes back to the splash screen by class name and finishes the settings screen.
		assertEquals("com.callerix.training.ui.SplashActivity", splash.getComponent().getClassName());
		assertTrue(set.isFinishing());
	}

	/**
	 * Fills the old, new and repeated password, then submits. The same open form is reused, so a
	 * test can try several inputs in turn.
	 */
	private static void fill(ChangePasswordActivity form, String old, String first, String again) {
		((EditText) form.findViewById(R.id.old_password)).setText(old);
		((EditText) form.findViewById(R.id.new_password)).setText(first);
		((EditText) form.findViewById(R.id.again_password)).setText(again);
		form.findViewById(R.id.Change_password).performClick();
	}

}
