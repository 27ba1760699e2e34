/*
 * Drives the people and place screens (trainee list, staff list, person detail, address book,
 * group discussions and hotel) through Robolectric, with a Portal server that setUp starts after
 * TestSupport.reset() and a login, and tearDown stops. Each test starts an activity with
 * TestSupport.start, waits with TestSupport.waitFor until a list has an adapter (adapterSet), and
 * then checks the texts that TestSupport.shownTexts collects. Taps that open another screen are
 * checked through the next Intent recorded on the activity's shadow. The target screen runs only
 * where a test starts it itself from that intent. The nested Contacts provider records inserts so
 * the add-contact path can be checked without a real contacts database.
 */
package com.callerix.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.Person;
import com.callerix.training.download.NetWorkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import portal.Portal;

/** Schoolmates, teachers, address book, person detail, group discussion and hotel, against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PeopleAndPlacesTest {
	/**
	 * Server for one test: created in setUp and stopped in tearDown, so every test starts from the
	 * server's initial data.
	 */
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
	public void schoolmatesListAllPickAGroupAndSearchAName() {
		GroupListActivity activity = TestSupport.start(GroupListActivity.class, new Intent().putExtra("name", "学员名单"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		// The adapter can still be null right after start, so any getCount before this wait could
		// fail.
		TestSupport.waitFor(adapterSet(list));
		// Count of the whole class, before any group filter is applied.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(TestSupport.shownTexts(activity).contains("王芳"));

		activity.findViewById(R.id.iv_popup).performClick();
		// The group picker is a PopupWindow outside the activity's view tree, so it is reached
		// through the application shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView groups = (ListView) popup.getContentView().findViewById(R.id.lvGroup);
		assertEquals(3, groups.getAdapter().getCount());
		// Picks the third entry (position 2, id 2); the asserts then expect its group heading, one
		// member kept and one member left out.
		groups.performItemClick(null, 2, 2);
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("第二组"));
		assertTrue(shown.contains("王芳"));
		assertFalse(shown.contains("陈静"));

		((SearchView) activity.findViewById(R.id.search)).setQuery("陈", false);
		// Filtering finishes after setQuery returns, so the test polls until exactly one row
		// remains instead of asserting at once.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 1;
			}
		});
		shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("陈静"));
		assertFalse(shown.contains("李明"));

		// a person opens as a trainee
		list.getAdapter().getView(0, null, list).performClick();
		// Only the started intent is checked: it must target PersonDetailActivity and carry the
		// Person under the "Serializable" extra.
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("陈静", ((Person) detail.getSerializableExtra("Serializable")).getRealname());
	}

	@Test
	public void teachersGroupedByTypeOpenTheirDetail() {
		StaffActivity activity = TestSupport.start(StaffActivity.class, new Intent().putExtra("name", "教师名单"));
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.elv_list);
		TestSupport.waitFor(adapterSet(list));
		List<String> shown = TestSupport.shownTexts(activity);
		// shownTexts follows layout order, so each indexOf comparison checks that a group heading
		// comes before its members.
		assertTrue(shown.indexOf("教师") < shown.indexOf("孙教授"));
		assertTrue(shown.indexOf("班主任") < shown.indexOf("周老师"));
		assertTrue(shown.contains("工作人员"));

		// 周老师 is the only one of group 1
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		// A staff row opens the detail with type 0; the detail screen is then started from this
		// same intent and must show the name and the description.
		assertEquals(0, detail.getIntExtra("type", -1));
		PersonDetailActivity person = TestSupport.start(PersonDetailActivity.class, detail);
		shown = TestSupport.shownTexts(person);
		assertTrue(shown.contains("周老师"));
		assertTrue(shown.contains("负责班级日常管理"));
	}

	@Test
	public void callAPersonAndAddThemToContacts() {
		// Registers the Contacts class below under the contacts authority, so the add-contact
		// button's inserts land in its list.
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Person person = new Person();
		person.setRealname("王芳");
		person.setMobile("13800000002");
		// The group number "2" must be shown as its group name, which the assert after start
		// checks.
		person.setGroup_no("2");
		Intent intent = new Intent().putExtra("Serializable", person);
		PersonDetailActivity activity = TestSupport.start(PersonDetailActivity.class, intent);
		assertTrue(TestSupport.shownTexts(activity).contains("第二组"));

		activity.findViewById(R.id.btn_phone).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		// ACTION_DIAL only opens the dialer with the tel: URI of the mobile number already filled
		// in.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000002", dial.getDataString());

		activity.findViewById(R.id.btn_addContact).performClick();
		// Three inserts are expected in this order: one with empty values (recorded as "{}"), then
		// two whose data1 holds the name and then the number. The list's toString gives the
		// bracketed form compared here.
		assertEquals("[{}, 王芳, 13800000002]", contacts.inserted.toString());
	}

	@Test
	public void discussionsByDay() {
		GroupDiscussActivity activity = TestSupport.start(GroupDiscussActivity.class, new Intent().putExtra("name", "分组讨论"));
		TestSupport.waitFor(adapterSet((ExpandableListView) activity.findViewById(R.id.elv_list)));
		List<String> shown = TestSupport.shownTexts(activity);
		// The same topic text appears under two entries, so it is counted rather than checked with
		// contains.
		assertEquals(2, count(shown, "学习党史的体会"));
		assertTrue(shown.contains("现场教学交流"));
		assertTrue(shown.contains("第一组全体学员及带班老师"));
	}

	@Test
	public void addressBookShowsTraineesAndStaffOnTwoTabs() {
		AddressBookActivity activity = TestSupport.start(AddressBookActivity.class, new Intent());
		TestSupport.waitFor(adapterSet((ListView) activity.findViewById(R.id.mList)));
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("陈静"));
		// The first tab holds trainees only; staff names appear only after the teacher tab is
		// chosen.
		assertFalse(shown.contains("孙教授"));

		// Checked straight after the click with no wait, so the staff tab must fill without
		// waiting on a new request.
		activity.findViewById(R.id.rb_teacher).performClick();
		shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("老师名单"));
		assertTrue(shown.contains("孙教授"));
		assertFalse(shown.contains("陈静"));
	}

	@Test
	public void storedListsStillSearchAndSwitchTabsWithoutAnUpdate() {
		// the update fails (a screen restored in a new process has no login yet): the stored list is searched
		NetWorkUtil netWorkUtil = NetWorkUtil.getInstance(RuntimeEnvironment.getApplication(), MyApp.getInstance());
		// downloadClassUser is called directly with no login. Both screens started afterwards must
		// still search what was stored earlier.
		MyApp.login = null;
		netWorkUtil.downloadClassUser("1");
		GroupListActivity schoolmates = TestSupport.start(GroupListActivity.class, new Intent().putExtra("name", "学员名单"));
		AddressBookActivity book = TestSupport.start(AddressBookActivity.class, new Intent());
		// Each screen must set its adapter and then narrow to one match for the same query.
		for (Activity screen : new Activity[] { schoolmates, book }) {
			final ListView list = (ListView) screen.findViewById(R.id.mList);
			TestSupport.waitFor(adapterSet(list));
			((SearchView) screen.findViewById(R.id.search)).setQuery("陈", false);
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return list.getAdapter().getCount() == 1;
				}
			});
		}

		// without a network the address book still shows its staff tab
		TestSupport.login(1, "李明", 1, 0);
		// Both lists are fetched while online with the login restored, so the staff tab has stored
		// data after going offline.
		netWorkUtil.downloadClassUser("1");
		netWorkUtil.downloadStaff("1");
		// From here on no request can succeed, so the staff name checked below can only come from
		// storage.
		TestSupport.offline();
		book = TestSupport.start(AddressBookActivity.class, new Intent());
		book.findViewById(R.id.rb_teacher).performClick();
		assertTrue(TestSupport.shownTexts(book).contains("孙教授"));
	}

	@Test
	public void hotelShowsRoomPhoneAndMeals() {
		HotelActivity activity = TestSupport.start(HotelActivity.class, new Intent().putExtra("name", "酒店"));
		final ListView list = (ListView) activity.findViewById(R.id.mList);
		TestSupport.waitFor(adapterSet(list));
		List<String> shown = TestSupport.shownTexts(activity);
		assertTrue(shown.contains("西湖宾馆"));
		// Room number and room phone are separate texts on the hotel row.
		assertTrue(shown.contains("302"));
		assertTrue(shown.contains("0571-80000302"));
		assertTrue(shown.contains("早餐"));
		assertTrue(shown.contains("培训中心二楼餐厅"));
	}

	/**
	 * Condition for TestSupport.waitFor: true once the list has any adapter, whatever its row
	 * count. Used before reading rows, because a screen's adapter may not exist yet right after
	 * start.
	 */
	private static Callable<Boolean> adapterSet(final android.widget.AdapterView<?> view) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null;
			}
		};
	}

	/**
	 * Counts exact (equals) matches; an empty list gives 0, and ["a", "b", "a"] with "a" gives 2.
	 */
	private static int count(List<String> texts, String text) {
		int n = 0;
		for (String t : texts) {
			n += t.equals(text) ? 1 : 0;
		}
		return n;
	}

	/** The phone's contacts provider (the host's): keeps what is inserted. */
	public static class Contacts extends ContentProvider {
		/**
		 * Insert results in call order: "{}" for empty values, otherwise the data1 value, which is
		 * null when data1 is absent.
		 */
		final List<Object> inserted = new ArrayList<Object>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			inserted.add(values.size() == 0 ? "{}" : values.getAsString("data1"));
			// Appends the running insert count to the given URI, so the third insert returns the
			// URI ending in /3.
			return Uri.withAppendedPath(uri, String.valueOf(inserted.size()));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Only inserts are recorded; query, getType, delete and update return null or 0.
			return null;
		}

		@Override
		public String getType(Uri uri) {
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
