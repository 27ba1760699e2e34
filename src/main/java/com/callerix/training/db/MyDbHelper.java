/*
 * Wraps one xUtils DbUtils database per logged-in user and class. It offers lookups and updates
 * for notices, downloads, resources, photos, chats, saved media and playback positions.
 * getInstance lazily builds a single shared instance whose constructor names the database from
 * MyApp.login and creates seven tables, so MyApp.login must be set before the first call. Most
 * methods catch DbException, print it and return their starting default (0, false, null or a fresh
 * list), so a failure looks like missing data. Methods calling getDatabase().execSQL or rawQuery
 * directly catch nothing.
 */
package com.callerix.training.db;

import android.content.Context;
import android.database.Cursor;

import com.callerix.training.MyApp;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.Download;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Notice;
import com.callerix.training.bean.Photo;
import com.callerix.training.bean.Resource;
import com.callerix.training.bean.Resource_time;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class MyDbHelper {

	/**
	 * Opened once in the constructor; getDbUtils hands it out for queries these methods do not
	 * cover.
	 */
	private DbUtils dbUtils;
	/**
	 * volatile so the double-checked lock in getInstance publishes a fully constructed helper to
	 * other threads.
	 */
	private static volatile MyDbHelper instance = null;

	private MyDbHelper(Context context) {
		// The name joins realname, class id and MyApp.DBNAME with underscores, e.g. "abc", 7 gives
		// "abc_7_" + DBNAME, so each user and class pair gets its own database.
		dbUtils = DbUtils.create(context, MyApp.login.getRealname() + "_"
				+ MyApp.login.getClass_id() + "_" + MyApp.DBNAME);
		// Tables are created up front so later queries find them; a failure is only printed and
		// the helper is still returned.
		try {
			dbUtils.createTableIfNotExist(Notice.class);
			dbUtils.createTableIfNotExist(Chat.class);
			dbUtils.createTableIfNotExist(Download.class);
			dbUtils.createTableIfNotExist(MyMultimedia.class);
			dbUtils.createTableIfNotExist(Photo.class);
			dbUtils.createTableIfNotExist(Resource.class);
			dbUtils.createTableIfNotExist(Resource_time.class);
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns null if nothing is built yet and context is null. Once built, the context argument
	 * is ignored and later login changes do not switch databases.
	 */
	public static MyDbHelper getInstance(Context context) {

		if (instance == null) {
			synchronized (MyDbHelper.class) {
				// The second check inside the lock stops two threads that both passed the outer
				// check from each building a helper.
				if (instance == null && context != null) {
					instance = new MyDbHelper(context);
				}
			}
		}

		return instance;
	}

	// 转义单引号，用于拼接到SQL字符串字面量中
	private static String escapeSql(String value) {
		// Doubling quotes keeps a value as one SQL literal: O'Brien becomes O''Brien. Null comes
		// back as null, and string concatenation then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Resets status 1 and 2 rows to 0. Other methods count status 1 as downloading and select
	 * status 2 as waiting, so afterwards neither finds these rows.
	 */
	public void changeDownloadStatus() {
		String sql = "update download set status = 0 where status = 1 or status = 2";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public DbUtils getDbUtils() {
		return dbUtils;
	}

	/**
	 * Returns 0 both when the notice is absent and when the query fails, so a missing notice reads
	 * like an unread one.
	 */
	public int getIsRead(int id) {
		int Is_Read = 0;
		try {
			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if (mNotice != null) {
				Is_Read = mNotice.getIs_read();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

		return Is_Read;
	}

	public List<Notice> getNoticeList() {
		List<Notice> mList = new ArrayList<Notice>();
		try {
			// The true flag sorts by id descending; on error the empty list created above is
			// returned.
			mList = dbUtils.findAll(Selector.from(Notice.class).orderBy("id", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	public void updateIsRead(int id) {
		// id is an int, so concatenation cannot change the statement; an unknown id simply updates
		// no row.
		String sql = "update notice set is_read = 1 where id = '" + id + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts unread notices by loading them all; updateIsRead is what lowers this count.
	 */
	public int getIntNewNotice() {
		int count = 0;
		List<Notice> mList = null;
		try {
			mList = dbUtils.findAll(Selector.from(Notice.class).where("is_read", "=", "0"));
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (mList != null && mList.size() > 0) {
			count = mList.size();
		}
		return count;
	}

	/**
	 * False both for an unknown id and for a failed query.
	 */
	public boolean isNoticeWith(int id) {
		try {
			Notice mNotice = dbUtils.findFirst(Selector.from(Notice.class).where("id", "=", id));
			if (mNotice != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	public List<Resource> getResources(String category) {
		List<Resource> list = null;
		try {
			// Newest create_time first; returns null on failure, unlike getCourse, which starts
			// from an empty list.
			list = dbUtils.findAll(Selector.from(Resource.class).where("category", "=", category)
					.orderBy("create_time", true));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	public List<Resource> getDownloadResources(String category) {
		List<Resource> list = new ArrayList<Resource>();
		// Only resources with a download row of status 3, joined on download.resource_id; the
		// category is escaped because it is spliced into the SQL text.
		String sql = "select resource.* from resource inner join download on download.resource_id=resource.id where download.status = 3 and resource.category='"
				+ escapeSql(category) + "' order by resource.create_time desc";
		try {
			list = dbUtils.findAll(Resource.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Gives 0 both for a stored status of 0 and for no download row, so the two cases look alike.
	 */
	public int getDownloadStatus(String id) {
		int status = 0;
		try {
			Download mDownload = dbUtils.findFirst(Selector.from(Download.class).where("resource_id", "==", id));
			if (mDownload != null) {
				status = mDownload.getStatus();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return status;
	}

	public int getDownloadpb(String id) {
		int Progress = 0;
		try {
			Download mDownload = dbUtils.findFirst(Selector.from(Download.class).where("resource_id", "==", id));
			if (mDownload != null) {
				Progress = mDownload.getProgress();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return Progress;
	}

	/**
	 * Deletes only the download row; the resource row stays, so getResource still finds it.
	 */
	public void deleteResource(String id) {
		try {
			dbUtils.delete(Download.class, WhereBuilder.b("resource_id", "=", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void saveDownloadResource(Download download) {
		try {
			dbUtils.save(download);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rows with status 2, oldest create_time first (ascending by default); null on error, so
	 * callers must null-check.
	 */
	public List<Download> getWaitDownload() {

		try {
			List<Download> list = dbUtils.findAll(Selector.from(Download.class).where("status", "=", "2")
					.orderBy("create_time"));
			if (list != null) {
				return list;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}
	// 获得正在下载的数量
	public int getDownloadingCount() {
		// Loads every status 1 row just to count them; changeDownloadStatus resets these to 0.
		int count = 0;
		try {
			List<Download> list = dbUtils.findAll(Selector.from(Download.class).where("status", "=", "1"));
			if (list != null) {
				count = list.size();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return count;
	}
	
	
	public Resource getResource(String resourceId ){
		Resource mResource = null;
		try {
			mResource = dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", resourceId));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mResource;
	}
	

	public void updateDownloadStatus(String id, int status) {
		// status is an int and id is escaped, e.g. id a'b gives resource_id = 'a''b'.
		String sql = "update download set status = " + status
				+ " where resource_id = '" + escapeSql(id) + "'";
		try {
			dbUtils.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public void updateDownloadProgress(String  downloadId,int progress){
		// Bound arguments need no escaping; execSQL on the raw database is not wrapped, so its
		// SQLException reaches the caller.
		String sql = "update download set progress=? where resource_id=?";
		Object [] bindArgs = {progress,downloadId};
		dbUtils.getDatabase().execSQL(sql,bindArgs);
	}

	/**
	 * Counts by loading every photo row; 0 also on error.
	 */
	public int getPhotoSize() {
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class));
			if (list != null) {
				return list.size();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return 0;
	}

	public Photo getPhoto(int id) {
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
					.where("id", "==", id));
			if (list != null && list.size() > 0) {
				return list.get(0);
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * At most count photos, highest id first; null on error.
	 */
	public List<Photo> getPhotos(int count) {
		try {
			List<Photo> list = dbUtils.findAll(Selector
					.from(Photo.class).orderBy("id", true).limit(count));
			if (list != null) {
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * zan_count of the photo with this id, or 0 when there is none.
	 */
	public int getZanCount(int id) {
		int count = 0;
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
					.where("id", "==", id));
			if (list != null&&list.size()>0) {
				count = list.get(0).getZan_count();
			}

		} catch (DbException e) {
			e.printStackTrace();
		}

		return count;
	}
	
	/**
	 * Writes both values without checking that the photo exists; exceptions propagate.
	 */
	public void setzan(int id, int zan, int zanCount) {
		String sql = "update photo set zan=?,zan_count=? where id=?";
		Object[] bindArgs = {zan,zanCount,id };
		dbUtils.getDatabase().execSQL(sql,bindArgs);

	}

	/**
	 * The highest id is the first row of a descending sort, which loads the whole table: ids 3, 9,
	 * 5 sort as 9, 5, 3 and give 9. An empty table gives 0.
	 */
	public int getMaxPhotoId() {
		int count = 0;
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class)
					.orderBy("id", true));
			if (list != null&&list.size()>0) {
				count =  list.get(0).getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return count;
	}

	public boolean hasChats() {
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class));
			if (list != null&&list.size()>0) {
				return true;
			}

		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public List<Chat> getChats(int count) {
		try {
			List<Chat> list = dbUtils.findAll(Selector
					.from(Chat.class).orderBy("id", true).limit(count));
			if (list != null) {
				return list;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}
	
 
	public void deleteChat(int id) {
		try {
			dbUtils.delete(Chat.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same descending-id approach as getMaxPhotoId; 0 when there are no chats or the query fails.
	 */
	public int getMaxChatId() {
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class).orderBy("id", true));
			if (list.size() > 0) {
				return list.get(0).getId();
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public boolean isChat(int id) {
		try {
			List<Chat> list = dbUtils.findAll(Selector.from(Chat.class)
					.where("id", "==", id));
			if (list != null&& list.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public boolean isPhoto(int id){
		try {
			List<Photo> list = dbUtils.findAll(Selector.from(Photo.class).where("id", "==", id));
			if (list != null&& list.size()>0) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void deletePhoto(int id){
		try {
			dbUtils.delete(Photo.class, WhereBuilder.b("id", "==", id));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public String getAvatar(int user_id){
		// The inner query keeps one row per user and avatar pair. The outer query keeps the user
		// only when more than one such pair exists, i.e. the user has used several avatars.
		String sqlString = "select * from (select * from chat group by user_id,avatar order by create_time) where user_id="+user_id +" group by user_id having count(user_id)>1";  
		Cursor cursor = dbUtils.getDatabase().rawQuery(sqlString, null);  
		try {
			while(cursor.moveToNext()){  
				// Returns column index 4 of the first row, so the result depends on the chat
				// table's column order; the loop body runs at most once.
				return  cursor.getString(4);

			}
		} finally {
			// Closes the cursor even on the early return inside the loop; when no row matches, ""
			// is returned.
			cursor.close();
		}
		
			
		
		return "";
		
	}
	
	public void saveMyMedia(MyMultimedia mMedia) {
		try {
			dbUtils.save(mMedia);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public List<MyMultimedia> getMyMediaList(int i) {
		List<MyMultimedia> list = new ArrayList<MyMultimedia>();
		// i is an int, so concatenation is harmless here; newest createtime first.
		String sqlString = "select * from my_multimedia where type="+i+" order by createtime desc";
		try {
			list = dbUtils.findAll(MyMultimedia.class, sqlString);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	public void deleteMyMedia(String uuid) {
		try {
			dbUtils.delete(MyMultimedia.class, WhereBuilder.b("uuid", "=", uuid));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes every media row with this exact title, so all rows sharing a title are removed
	 * together.
	 */
	public void deleteMyMediaTitle(String title) {
		try {
			dbUtils.delete(MyMultimedia.class, WhereBuilder.b("title", "=", title));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public MyMultimedia getMyMultimedia(String uuid) {
		try {
			List<MyMultimedia> list = dbUtils.findAll(Selector.from(MyMultimedia.class).where("uuid", "=", uuid));
			if(list!=null&&list.size()>0){
				return list.get(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Renames and re-dates one item by uuid; an unknown uuid changes nothing, and exceptions
	 * propagate.
	 */
	public void updateMyMultimedia(String uuid, String title, String newTime) {
		String sql = "update my_multimedia set title=?,createtime=? where uuid=?";
		Object [] bindArgs = {title,newTime,uuid};
		dbUtils.getDatabase().execSQL(sql,bindArgs);

	}
	
	public boolean isResource(String id) {
		try {
			Resource mResource = dbUtils.findFirst(Selector.from(Resource.class).where("id", "=", id));
			if (mResource != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Removes all resources in the category; no download rows are deleted here.
	 */
	public void deleteList(String category) {
		try {
			dbUtils.delete(Resource.class, WhereBuilder.b("category", "=", category));
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	public List<Resource> getDownloadCourse(){
		List<Resource> list = new ArrayList<Resource>();
		// Joins on father_id rather than resource_id, so it returns parent resources of finished
		// downloads. distinct collapses a parent with several finished children into one row, and
		// categories 1, 3 and 4 are excluded.
		String sql = "select distinct resource.*  from resource inner join download on download.father_id=resource.id where download.status = 3 and resource.category!=1 and resource.category!=3 and resource.category!=4 order by resource.create_time desc";
		try {
			list = dbUtils.findAll(Resource.class, sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
	/**
	 * Unlike getResources, this is unsorted and keeps the empty list on error.
	 */
	public List<Resource> getCourse(String category){
		List<Resource> list = new ArrayList<Resource>();
		try {
			list = dbUtils.findAll(Selector.from(Resource.class).where("category", "=", category));
		} catch (DbException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * saveCurrent inserts a new row on every call and updateCurrent only changes existing rows, so
	 * this check decides which one applies.
	 */
	public boolean isResourceTime(String id) {
		try {
			Resource_time mResource_time = dbUtils.findFirst(Selector.from(Resource_time.class).where("resource_id", "==", id));
			if (mResource_time != null) {
				return true;
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void saveCurrent(String id, int current_time, int duration) {
		Resource_time mResource_time = new Resource_time();
		mResource_time.setResource_id(id);
		mResource_time.setCurrent_time(current_time);
		mResource_time.setDuration(duration);
		try {
			dbUtils.save(mResource_time);
		} catch (DbException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Updates no row when none exists for id; exceptions from execSQL propagate.
	 */
	public void updateCurrent(String id, int current_time, int duration) {
		String sql = "update resource_time set current_time=?,duration=? where resource_id=?";
		Object [] bindArgs = {current_time,duration,id};
		dbUtils.getDatabase().execSQL(sql,bindArgs);
	}
	
	public int getResourceTime(String id) {
			try {
				Resource_time mResource_time = dbUtils.findFirst(Selector.from(Resource_time.class).where("resource_id", "==", id));
				if (mResource_time != null) {
					int current_time = mResource_time.getCurrent_time();
					int duration = mResource_time.getDuration();
					// 接近播放结束时从头开始
					if(current_time+2 >= duration){
						current_time = 0 ;
					}
					return current_time;
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		return 0;
	}
	
	
	
}
