/*
 * Checks the room-and-board screen, the shuttle screen and the shuttle detail form under
 * Robolectric against a portal server started for each test. setUp resets shared state, starts the
 * portal and logs in, so every test begins from the portal's initial data with the same account;
 * tearDown stops the server. Tests wait on visible text because replies arrive asynchronously.
 * They drive pickers and confirmations through ShadowAlertDialog, always acting on the most
 * recently shown dialog. The arrangement test follows the data from the form into the portal's
 * stored departs and back onto the shuttle screen after a restart.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** Lodging, meals and the shuttle arrangement, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LodgingShuttleTest {
	/**
	 * Created in setUp and stopped in tearDown, one per test.
	 */
	private Portal portal;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		// Every test here acts as this same logged-in user.
		TestSupport.login(1, "李明", 1, 0);
	}

	@After
	public void tearDown() {
		portal.stop();
	}

	@Test
	public void lodgingAndMeals() {
		final RoomAndBoardShuttleActivity activity = TestSupport.start(RoomAndBoardShuttleActivity.class,
				new Intent().putExtra("name", "食宿安排"));
		// Waiting for the meals heading ensures the reply has been drawn before the other texts
		// are read.
		TestSupport.waitFor(shown(activity, "就餐安排"));
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("西湖宾馆（302）"));
		assertTrue(shown.contains("房间电话：0571-80000302"));
		assertTrue(shown.contains("早餐"));
		assertTrue(shown.contains("11:45-12:45　培训中心二楼餐厅"));
	}

	@Test
	public void arrangeAPickUpAndSeeItArranged() throws Exception {
		// A controller is kept so the screen can later be restarted, like a return from the form.
		ActivityController<ShuttleActivity> controller = Robolectric.buildActivity(ShuttleActivity.class,
				new Intent().putExtra("name", "班车")).setup();
		ShuttleActivity shuttle = controller.get();
		TestSupport.waitFor(shown(shuttle, "尚未填写接站信息，请点击填写"));
		// An unfilled pick-up is drawn in red with tempA visible; both change once a pick-up is
		// arranged.
		assertEquals(Color.RED, color((TextView) shuttle.findViewById(R.id.tv_shuttle_infoA)));
		assertEquals(View.VISIBLE, shuttle.findViewById(R.id.tempA).getVisibility());

		// The click only records the started intent; Robolectric does not launch it, so the form
		// is started by hand from that intent.
		shuttle.findViewById(R.id.rl_jiezhan).performClick();
		RoomAndBoardShuttleDetailActivity form = TestSupport.start(RoomAndBoardShuttleDetailActivity.class,
				shadowOf(shuttle).getNextStartedActivity());
		form.findViewById(R.id.radioButton_yes).performClick();
		// Indexes follow the order of each picker's options; the station picked at index 1 is what
		// the portal later stores as depart_stand.
		pick(form, R.id.edTraffic, 0);
		pick(form, R.id.edCZ, 1);
		// The time field opens a dialog whose positive button accepts the value it already shows.
		form.findViewById(R.id.edTimer).performClick();
		dialogButton().performClick();
		TestSupport.shownTexts(form);
		((EditText) form.findViewById(R.id.edCC)).setText("G7512");
		((EditText) form.findViewById(R.id.edWork)).setText("市发展改革委");
		// Confirming shows a dialog that must be accepted before anything is sent; the form
		// finishes only once the portal accepts it.
		form.findViewById(R.id.btn_affirm).performClick();
		dialogButton().performClick();
		TestSupport.waitFor(TestSupport.finished(form));

		// The first stored depart is the one just sent, and is_depart is 1 after the yes radio was
		// chosen.
		synchronized (portal) {
			JSONObject saved = portal.data().getJSONArray("departs").getJSONObject(0);
			assertEquals("杭州东站", saved.getString("depart_stand"));
			assertEquals("G7512", saved.getString("traffic_number"));
			assertEquals(1, saved.getInt("is_depart"));
		}
		// back on the shuttle screen, which reloads on start
		controller.pause().stop().restart().start().resume();
		// The restart triggers a reload, and waiting on the arranged text proves the new reply was
		// shown.
		TestSupport.waitFor(shown(shuttle, "已安排接站"));
		TextView info = (TextView) shuttle.findViewById(R.id.tv_shuttle_infoA);
		assertTrue(info.getText().toString().contains("上车站点：杭州东站"));
		// Once arranged, the text's color span changes from red to this blue and tempA is hidden.
		assertEquals(Color.parseColor("#1f6dc3"), color(info));
		assertEquals(View.GONE, shuttle.findViewById(R.id.tempA).getVisibility());
	}

	@Test
	public void aRowMissingFromAReplyComesBackWithTheReload() {
		ActivityController<ShuttleActivity> controller = Robolectric.buildActivity(ShuttleActivity.class,
				new Intent().putExtra("name", "班车")).setup();
		ShuttleActivity shuttle = controller.get();
		TestSupport.waitFor(shown(shuttle, "尚未填写接站信息，请点击填写"));
		// a reply without the pick-up entry hides its row
		shuttle.parseData("{\"status\":1,\"depart\":{\"depart2\":{\"is_depart\":0,\"message\":\"尚未填写送站信息\"}}}");
		assertEquals(View.GONE, shuttle.findViewById(R.id.rl_jiezhan).getVisibility());
		// A fresh reply on restart has to bring the hidden row back, so a row hidden by one reply
		// never stays hidden.
		controller.pause().stop().restart().start().resume();
		TestSupport.waitFor(shown(shuttle, "尚未填写接站信息，请点击填写"));
	}

	@Test
	public void anEmptyFieldIsRefused() {
		// Started directly with a type extra of 2, instead of from an intent the shuttle screen
		// built.
		Intent intent = new Intent().putExtra("type", 2);
		RoomAndBoardShuttleDetailActivity form = TestSupport.start(RoomAndBoardShuttleDetailActivity.class, intent);
		form.findViewById(R.id.radioButton_yes).performClick();
		// Station and time are left unpicked, so fields are still empty when the form is
		// confirmed.
		pick(form, R.id.edTraffic, 2);
		((EditText) form.findViewById(R.id.edCC)).setText("浙A12345");
		form.findViewById(R.id.btn_affirm).performClick();
		// The refusal is a toast shown at once, without any confirmation dialog or request.
		assertEquals("信息不能为空！", ShadowToast.getTextOfLatestToast());
		// only the picker's dialog came up, and it is closed
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(form.isFinishing());
	}

	/** Opens a picker field and confirms the option at this index. */
	private static void pick(RoomAndBoardShuttleDetailActivity form, int field, int index) {
		form.findViewById(field).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.shownTexts(form);
	}

	/**
	 * Positive button of whichever dialog was shown last; callers press it right after the click
	 * that opened the dialog.
	 */
	private static View dialogButton() {
		return ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Reads the first foreground color span; a text that is not Spanned or has no such span
	 * throws, which fails the test.
	 */
	private static int color(TextView view) {
		Spanned text = (Spanned) view.getText();
		return text.getSpans(0, text.length(), ForegroundColorSpan.class)[0].getForegroundColor();
	}

	/**
	 * A condition for TestSupport.waitFor that holds once any shown text contains part as a
	 * substring, so a fragment of a longer line is enough.
	 */
	private static Callable<Boolean> shown(final android.app.Activity activity, final String part) {
		return new Callable<Boolean>() {
			public Boolean call() {
				for (String text : TestSupport.shownTexts(activity)) {
					if (text.contains(part)) {
						return true;
					}
				}
				return false;
			}
		};
	}

}
