/*
 * Drives ChatActivity through an ActivityController against the Portal server. open builds and
 * shows the screen, then waits until the list adapter holds the expected number of chats from the
 * screen's background poll. Tests add chats or deletion records to the portal's data under its
 * lock, standing in for other users; the 5-second poll then picks them up. tearDown destroys the
 * screen if the test did not, then stops the portal.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.Chat;
import com.callerix.training.db.MyDbHelper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** The class chat screen against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private Portal portal;
	private ActivityController<ChatActivity> controller;
	private ChatActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		portal = Portal.start();
		TestSupport.login(1, "李明", 1, 0);
	}

	/** Closing the screen stops its poll, which would otherwise outlive the test. */
	@After
	public void tearDown() {
		// A test that destroyed the screen itself is skipped, so destroy is not called twice.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		portal.stop();
	}

	private void open(int expected) {
		controller = Robolectric.buildActivity(ChatActivity.class, new Intent().putExtra("name", "班级交流")).setup();
		activity = controller.get();
		// The adapter is read from the inner ListView, so its counts include the pull-to-refresh
		// header and footer.
		list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitForChats(expected);
	}

	@Test
	public void chatOpensWithItsHistory() {
		open(4);
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.indexOf("欢迎大家参加本期培训班！") < shown.indexOf("明早八点半在宾馆大堂集合。"));
		// one's own message on the right
		assertEquals(1, list.getAdapter().getItemViewType(2));
		assertEquals(0, list.getAdapter().getItemViewType(1));
	}

	@Test
	public void sentMessageAppears() throws Exception {
		open(4);
		((EditText) activity.findViewById(R.id.et_sendmessage)).setText("收到，谢谢！");
		// The portal starts with four chats, so after sending, the new chat appears at adapter
		// position 5, last in the list. It carries the logged-in user's name.
		activity.findViewById(R.id.iv_send).performClick();
		waitForChats(5);
		Chat last = (Chat) list.getAdapter().getItem(5);
		assertEquals("收到，谢谢！", last.getContent());
		assertEquals("李明", last.getRealname());
		synchronized (portal) {
			assertEquals(5, portal.data().getJSONArray("chats").length());
		}
	}

	@Test
	public void pollShowsOthersMessagesAndDropsDeletedOnes() throws Exception {
		open(4);
		synchronized (portal) {
			// Adds a chat from user 2 in class 1 and a deletion record for chat 2. The next poll
			// should show the first and remove the second.
			portal.data().getJSONArray("chats").put(new JSONObject().put("id", 5).put("class_id", 1).put("user_id", 2)
					.put("content", "我到了").put("create_time", "2026-12-15 08:20:00"));
			portal.data().getJSONArray("deleted_chats").put(new JSONObject().put("id", 2).put("class_id", 1));
		}
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return TestSupport.shownTexts(activity).contains("我到了");
			}
		});
		assertFalse(TestSupport.shownTexts(activity).contains("谢谢老师，大家好！"));
	}

	@Test
	public void failedSendGivesTheTextBack() {
		open(4);
		// With the portal stopped the send fails. The test waits for the progress overlay to be
		// hidden, then checks that the typed text was left in the input.
		portal.stop();
		EditText input = (EditText) activity.findViewById(R.id.et_sendmessage);
		input.setText("收到，谢谢！");
		activity.findViewById(R.id.iv_send).performClick();
		final View overlay = activity.findViewById(R.id.pd);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return overlay.getVisibility() == View.GONE;
			}
		});
		assertEquals("收到，谢谢！", input.getText().toString());
	}

	@Test
	public void closedScreenPollsNoMoreAfterARestart() throws Exception {
		open(4);
		addChat(5);
		// Pausing, stopping and restarting the screen runs its start and resume again. Chat 5
		// still arrives afterwards.
		controller.pause().stop().restart().start().resume();
		waitForChats(5);
		// After destroy, chat 6 goes to the portal. If the max stored id is still 5 after six
		// seconds, no poll ran, including any started by the restart.
		controller.pause().stop().destroy();
		addChat(6);
		// longer than the 5 s between polls
		long end = System.currentTimeMillis() + 6000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertEquals(5, MyDbHelper.getInstance(activity).getMaxChatId());
	}

	private void addChat(int id) throws Exception {
		synchronized (portal) {
			portal.data().getJSONArray("chats").put(new JSONObject().put("id", id).put("class_id", 1).put("user_id", 2)
					.put("content", "消息" + id).put("create_time", "2026-12-15 09:00:00"));
		}
	}

	@Test
	public void pullingDownShowsOlderMessages() throws Exception {
		synchronized (portal) {
			// Adds chats 5 to 25, for 25 in all. The first page then shows the newest 20, ids 6 to
			// 25, with id 6 at position 1.
			for (int i = 5; i <= 25; i++) {
				portal.data().getJSONArray("chats").put(new JSONObject().put("id", i).put("class_id", 1).put("user_id", 2)
						.put("content", "消息" + i).put("create_time", "2026-12-15 09:00:00"));
			}
		}
		open(20);
		assertEquals(6, ((Chat) list.getAdapter().getItem(1)).getId());
		// the user pulls the list down and lets go: the library hands that to the screen's listener
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		// The listener is read from the library's private field and called directly, as releasing
		// a pull would.
		PullToRefreshBase.OnRefreshListener<ListView> pulled = ReflectionHelpers.getField(ptr, "mOnRefreshListener");
		pulled.onRefresh(ptr);
		waitForChats(25);
		// The refresh loads the five older chats, so all 25 are listed and chat 1 sits first.
		assertEquals(1, ((Chat) list.getAdapter().getItem(1)).getId());
	}

	/** The list's adapter counts the pull header and footer as well; item 1 is the first chat. */
	private void waitForChats(final int count) {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter can be null until the screen first sets it; the expected count adds
				// 2 for the header and footer.
				return list.getAdapter() != null && list.getAdapter().getCount() == count + 2;
			}
		});
	}
}
