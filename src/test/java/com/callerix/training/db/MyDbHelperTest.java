/*
 * Checks what MyDbHelper holds after Parse reads JSON files written into the app's JSON directory.
 * Each test resets the singletons and logs in user 7 of class 3. It then writes lenient JSON
 * (unquoted keys, single quotes) through json() and has Parse load it into the helper. ids and
 * resourceIds reduce result lists to their id strings, so order and membership are compared in one
 * assertion.
 */
package com.callerix.training.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.callerix.training.MyApp;
import com.callerix.training.TestSupport;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.Download;
import com.callerix.training.bean.Notice;
import com.callerix.training.bean.Photo;
import com.callerix.training.bean.Resource;
import com.callerix.training.parse.Parse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** MyDbHelper and Parse on real SQLite, called the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class MyDbHelperTest {
	private MyDbHelper dbHelper;
	private Parse parse;
	private String dir;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login(7, "张三", 3, 0);
		dbHelper = MyDbHelper.getInstance(RuntimeEnvironment.getApplication());
		parse = Parse.getInstance(RuntimeEnvironment.getApplication());
		dir = MyApp.getJsonDir();
	}

	/**
	 * Writes content under the JSON directory and returns the full path, which is the form the
	 * Parse methods take.
	 */
	private String json(String name, String content) throws Exception {
		return TestSupport.write(dir + "/" + name, content);
	}

	@Test
	public void noticeRefreshKeepsReadFlagsAndDropsNoticesNoLongerListed() throws Exception {
		parse.getNotice(json("notice.json", "{status:1,notice:[{id:1,content:'a',create_time:'t1'},"
				+ "{id:2,content:'b',create_time:'t2'},{id:3,content:'c',create_time:'t3'}]}"), dbHelper);
		// Notices 1 to 3 were stored unread, so marking 2 read leaves two unread: 1 and 3.
		dbHelper.updateIsRead(2);
		assertEquals(2, dbHelper.getIntNewNotice());

		// The second list drops notice 1 and adds 4. Notice 2 keeps its read flag through the
		// reload, 4 arrives unread, and the unread count stays 2 (notices 3 and 4). getNoticeList
		// returns the highest id first.
		parse.getNotice(json("notice.json", "{status:1,notice:[{id:2,content:'b',create_time:'t2'},"
				+ "{id:3,content:'c',create_time:'t3'},{id:4,content:'d',create_time:'t4'}]}"), dbHelper);

		List<Notice> notices = dbHelper.getNoticeList();
		assertEquals("[4, 3, 2]", ids(notices));
		assertEquals(1, dbHelper.getIsRead(2));
		assertEquals(0, dbHelper.getIsRead(4));
		assertEquals(2, dbHelper.getIntNewNotice());
	}

	@Test
	public void chatsAndPhotosListedForDeletionAreGoneAfterTheSave() throws Exception {
		// Chat 2 is listed in chat and in delete_chat of the same reply, and the deletion wins.
		// getChats therefore returns 3 then 1, highest id first.
		parse.ParserChats(json("chat.json", "{status:1,chat:[{id:1,user_id:7,content:'x',avatar:'/a.png'},"
				+ "{id:2,user_id:8,content:'y'},{id:3,user_id:8,content:'z'}],delete_chat:[2]}"), dbHelper);
		assertEquals("[3, 1]", ids(dbHelper.getChats(10)));
		assertEquals(3, dbHelper.getMaxChatId());

		// the chat screen's poll: new chats stored, deleted ones reported and removed
		String poll = json("Hchat.json", "{status:1,chat:[{id:4,user_id:8,content:'w'}],delete_chat:[1]}");
		// The same poll file is parsed twice. getListChats stores and returns the new chat, and
		// getdelChats removes the ids in delete_chat and returns them.
		List<Chat> added = parse.getListChats(poll, dbHelper);
		int[] deleted = parse.getdelChats(poll, dbHelper);
		assertEquals(1, added.size());
		assertEquals(1, deleted[0]);
		assertEquals("[4, 3]", ids(dbHelper.getChats(10)));

		// Photo 6 is deleted in the same reply, and photo 5 keeps its zan_count of 2.
		parse.parserPhotos(json("photo.json", "{status:1,photo:[{id:5,user_id:7,zan_count:2},{id:6,user_id:8},"
				+ "{id:7,user_id:8}],delete_photo:[6]}"), dbHelper);
		assertEquals("[7, 5]", ids(dbHelper.getPhotos(20)));
		assertEquals(2, dbHelper.getZanCount(5));

		String newer = json("photo.json", "{status:1,photo:[{id:8,user_id:7}],delete_photo:[5]}");
		parse.getListPhotos(newer, dbHelper);
		parse.getDelPhotos(newer, dbHelper);
		assertEquals("[8, 7]", ids(dbHelper.getPhotos(20)));
		// getPhoto returns null for an id that has been deleted.
		assertNull(dbHelper.getPhoto(5));
	}

	@Test
	public void resourcesAreReplacedPerCategoryAndCoursePartsStoredUnderTheCourse() throws Exception {
		// The third argument is the category. Loading category 1 again replaces its rows, so
		// resources 1 and 2 disappear while category 3 keeps resource 5.
		parse.getResources(json("resource.json", "{status:1,resource:[{id:'1',title:'a',url:'/res/a.pdf',type:'PDF',category:'1'},"
				+ "{id:'2',title:'b',url:'/res/b.ppt',type:'PPT',category:'1'}]}"), dbHelper, 1);
		parse.getResources(json("resource.json", "{status:1,resource:[{id:'5',title:'e',url:'/res/e.mp3',type:'MP3',category:'3'}]}"),
				dbHelper, 3);
		parse.getResources(json("resource.json", "{status:1,resource:[{id:'3',title:'c',url:'/res/c.mp4',type:'MP4',category:'1'}]}"),
				dbHelper, 1);
		assertEquals("[3]", resourceIds(dbHelper.getResources("1")));
		assertEquals("[5]", resourceIds(dbHelper.getResources("3")));
		// The file name is the last path segment of the resource url.
		assertEquals("c.mp4", dbHelper.getResource("3").getFile_name());

		// Courses are stored with ids prefixed "m_" under the father id 10007 (given as a string).
		// Each scorm part is stored under its course's id. is_child is 1 for a course with parts
		// and 0 for an empty scorm list.
		parse.parseMicroCourse(json("10007microcourse.json", "{status:1,microcourse:["
				+ "{id:1,name:'m1',url:'http://x/v/m1.mp4',duration:40,scorm:[{id:11,name:'p1',url:'http://x/v/p1.mp4'},"
				+ "{id:12,name:'p2',url:'http://x/v/p2.mp4'}]},{id:2,name:'m2',url:'http://x/v/m2.mp4',scorm:[]}]}"), 10007);
		List<Resource> courses = dbHelper.getCourse("10007");
		assertEquals("[m_1, m_2]", resourceIds(courses));
		assertEquals(1, courses.get(0).getIs_child());
		assertEquals(0, courses.get(1).getIs_child());
		assertEquals("[m_11, m_12]", resourceIds(dbHelper.getCourse("m_1")));
		assertEquals("p2.mp4", dbHelper.getResource("m_12").getFile_name());
	}

	@Test
	public void resourceTimeStartsOverNearTheEnd() {
		// A resource with no saved position starts at 0.
		assertEquals(0, dbHelper.getResourceTime("r1"));
		dbHelper.saveCurrent("r1", 50, 100);
		assertEquals(50, dbHelper.getResourceTime("r1"));
		// A position of 98 out of 100 counts as finished, so playback starts over at 0. A position
		// of 97 out of 100 is kept.
		dbHelper.updateCurrent("r1", 98, 100);
		assertEquals(0, dbHelper.getResourceTime("r1"));
		dbHelper.updateCurrent("r1", 97, 100);
		assertEquals(97, dbHelper.getResourceTime("r1"));
	}

	@Test
	public void downloadedResourcesJoinOnFinishedDownloads() throws Exception {
		parse.getResources(json("resource.json", "{status:1,resource:[{id:'1',url:'/res/a.pdf',create_time:'2',category:'1'},"
				+ "{id:'2',url:'/res/b.pdf',create_time:'1',category:'1'}]}"), dbHelper, 1);
		parse.parseMicroCourse(json("m.json", "{status:1,microcourse:[{id:1,url:'http://x/m1.mp4',"
				+ "scorm:[{id:11,url:'http://x/p1.mp4'},{id:12,url:'http://x/p2.mp4'}]},{id:2,url:'http://x/m2.mp4',scorm:[]}]}"), 10007);
		// Statuses as the assertions below read them: 3 is finished, 1 is counted as downloading,
		// and 2 is waiting.
		download("1", "1", 3);
		download("2", "2", 1);
		download("m_11", "m_1", 3);
		download("m_12", "m_1", 3);
		download("m_2", "m_2", 2);

		// Only resource 1 joins a finished download, so resource 2 (status 1) is left out.
		assertEquals("[1]", resourceIds(dbHelper.getDownloadResources("1")));
		// a course shows once, however many of its parts are finished
		assertEquals("[m_1]", resourceIds(dbHelper.getDownloadCourse()));
		assertEquals(1, dbHelper.getDownloadingCount());
		assertEquals("m_2", dbHelper.getWaitDownload().get(0).getResource_id());

		// The unfinished statuses 1 and 2 go back to 0, and finished rows keep 3.
		dbHelper.changeDownloadStatus();
		assertEquals(0, dbHelper.getDownloadStatus("2"));
		assertEquals(0, dbHelper.getDownloadStatus("m_2"));
		assertEquals(3, dbHelper.getDownloadStatus("1"));
	}

	private void download(String resourceId, String fatherId, int status) {
		Download download = new Download();
		download.setResource_id(resourceId);
		download.setFather_id(fatherId);
		download.setStatus(status);
		dbHelper.saveDownloadResource(download);
	}

	/**
	 * Accepts only Notice, Chat or Photo elements; any other element type falls through to the
	 * Photo cast and throws ClassCastException.
	 */
	private static String ids(List<?> list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : list) {
			ids.add(o instanceof Notice ? ((Notice) o).getId() : o instanceof Chat ? ((Chat) o).getId() : ((Photo) o).getId());
		}
		return ids.toString();
	}

	private static String resourceIds(List<Resource> list) {
		List<String> ids = new ArrayList<String>();
		for (Resource r : list) {
			ids.add(r.getId());
		}
		return ids.toString();
	}
}
