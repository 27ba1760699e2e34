/*
 * Reads JSON text from files at given paths and turns it into the app's bean objects. Each parser
 * first calls ReadTxtFile, builds a JSONObject and only continues when "status" is 1. Some methods
 * return the built list or map, and the rest write rows into the local database through the
 * DbUtils obtained from a MyDbHelper. The static dbUtil field is reassigned at the start of each
 * database-writing method, so it always holds the helper's DbUtils from the last such call.
 * Results on failure differ by method: some give null, some an empty list, and some whatever was
 * built before the exception.
 */
package com.callerix.training.parse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.callerix.training.bean.Category;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.Course;
import com.callerix.training.bean.Discuss;
import com.callerix.training.bean.MyClass;
import com.callerix.training.bean.Notice;
import com.callerix.training.bean.Person;
import com.callerix.training.bean.Photo;
import com.callerix.training.bean.PhotoZanCount;
import com.callerix.training.bean.Recommend;
import com.callerix.training.bean.Resource;
import com.callerix.training.bean.Restaurant;
import com.callerix.training.bean.Student;
import com.callerix.training.bean.Suggestion;
import com.callerix.training.bean.TCourse;
import com.callerix.training.db.MyDbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Context given at construction. Only parseMicroCourse uses it, to reach the MyDbHelper
 * singleton; the other database methods take their helper as a parameter.
 */
public class Parse {

	/**
	 * volatile so the double-checked lock in getInstance never exposes a half-built instance to
	 * another thread.
	 */
	private static volatile Parse instance = null;
	private Context context;
	/**
	 * Static, so it is shared by every Parse object, including ones made through the public
	 * constructor rather than getInstance.
	 */
	private static DbUtils dbUtil;
	/**
	 * Assigned only in parseMicroCourse; other methods use their own dbHelper parameter, which
	 * shadows this field.
	 */
	private static MyDbHelper dbHelper;

	public Parse(Context context) {
		this.context = context;
	}

	/**
	 * Double-checked lazy creation: only the Context from the first call is kept, and later calls
	 * return the same object whatever context they pass.
	 */
	public static Parse getInstance(Context context) {
		if (instance == null) {
			synchronized (Parse.class) {
				if (instance == null) {
					instance = new Parse(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the whole file with every line followed by "\n", e.g. lines "a" and "b" give
	 * "a\nb\n". It returns an empty string for a directory, a missing file or a read error, so
	 * callers see that as a JSONException from the JSONObject constructor.
	 */
	public String ReadTxtFile(String strFilePath) {
		String content = "";
		File file = new File(strFilePath);
		// A directory is caught here; a path that does not exist instead reaches the
		// FileNotFoundException branch below.
		if (file.isDirectory()) {
			Log.d("TestFile", "The File doesn't not exist.");
		} else {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					while ((line = buffreader.readLine()) != null) {
						content += line + "\n";
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				Log.d("TestFile", "The File doesn't not exist.");
			} catch (IOException e) {
				Log.d("TestFile", e.getMessage());
			}
		}
		return content;
	}

	/**
	 * Returns status, user_id, realname, uuid and the "class" list under those keys, or null when
	 * status is not 1. On a JSONException the partly filled map is returned: a parse failure gives
	 * an empty map, and a missing "class" array gives the four scalar keys without "class".
	 */
	public Map<String, Serializable> getLogindata(String path) {

		Map<String, Serializable> map = new HashMap<String, Serializable>();
		String readTxtFile = ReadTxtFile(path);
		JSONObject jObject;
		ArrayList<MyClass> myClasses = new ArrayList<MyClass>();
		try {

			JSONObject jsonObject = new JSONObject(readTxtFile);
			// optInt gives 0 for a missing or non-numeric status, so such a reply takes the null
			// branch.
			int status = jsonObject.optInt("status");
			if (status == 1) {
				map.put("status", status);
				map.put("user_id", jsonObject.optInt("user_id"));
				map.put("realname", jsonObject.optString("realname"));
				map.put("uuid", jsonObject.optString("uuid"));
				JSONArray jsonArray = jsonObject.getJSONArray("class");
				for (int i = 0; i < jsonArray.length(); i++) {
					jObject = jsonArray.optJSONObject(i);
					MyClass mClass = new MyClass();
					mClass.setClass_id(jObject.optInt("class_id"));
					mClass.setClass_name(jObject.optString("class_name"));
					mClass.setUserType(jObject.optInt("user_type"));
					mClass.setClass_uuid(jObject.optString("class_uuid"));
					mClass.setSign(jObject.optInt("sign"));
					// tribe_id is read as a long, unlike the other ids here, which are ints.
					mClass.setTribe_id(jObject.optLong("tribe_id"));
					myClasses.add(mClass);
				}
				
				// ArrayList is Serializable, which lets the class list sit in the same map as the
				// scalar values.
				map.put("class", myClasses);


			} else {
				map = null;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}
		return map;
	}

	@SuppressLint("UseSparseArrays")
	public List<TCourse> getMapCourse(String path) {
		String readTxtFile = ReadTxtFile(path);
		List<TCourse> listCourses = new ArrayList<TCourse>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArrayCourse = jsonObj.getJSONArray("course");
				for (int i = 0; i < jsonArrayCourse.length(); i++) {
					JSONObject course_item = jsonArrayCourse.optJSONObject(i);
					String course_date = course_item.optString("course_date");
					int sort = course_item.optInt("sort");
					TCourse tCourse = new TCourse();
					tCourse.setCourse_date(course_date);
					tCourse.setSort(sort);
					JSONArray jsonArrayDetail = course_item
							.getJSONArray("detail");
					ArrayList<Course> mCoursesList = new ArrayList<Course>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail
								.optJSONObject(j);
						Course mCourse = new Course();
						// Each Course copies its day's date and sort, so a single Course still
						// carries them when used apart from its TCourse.
						mCourse.setCourse_date(course_date);
						mCourse.setSort(sort);
						mCourse.setStartTime(detail_item.optString("start"));
						mCourse.setEndTime(detail_item.optString("end"));
						mCourse.setCourse_name(detail_item
								.optString("course_name"));
						mCourse.setLecturer(detail_item.optString("lecturer"));
						mCourse.setIntroduction(detail_item
								.optString("introduction"));
						mCourse.setLocation(detail_item.optString("location"));
						mCourse.setSign(detail_item.optInt("sign"));
						mCoursesList.add(mCourse);
					}
					tCourse.setmCoursesList(mCoursesList);
					listCourses.add(tCourse);

				}
			} else {
				listCourses = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listCourses;
	}

	/**
	 * Returns hotel, room_phone, room and a "restaurant" list, or null when status is not 1. A
	 * JSONException returns whatever keys were already put.
	 */
	public Map<String, Serializable> getHotels(String path) {
		Map<String, Serializable> map = new HashMap<String, Serializable>();
		String readTxtFile = ReadTxtFile(path);
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				map.put("hotel", jsonObj.optString("hotel"));
				map.put("room_phone", jsonObj.optString("room_phone"));
				map.put("room", jsonObj.optString("room"));
				// Both the "restaurant" object and its "repast" array must exist. Otherwise the
				// exception leaves the map with the three hotel keys but no "restaurant" entry.
				JSONArray jsonArrayRestaurant = jsonObj
						.getJSONObject("restaurant").getJSONArray("repast");
				ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();
				for (int i = 0; i < jsonArrayRestaurant.length(); i++) {
					JSONObject restaurant_item = jsonArrayRestaurant
							.optJSONObject(i);
					Restaurant mRestaurant = new Restaurant();
					mRestaurant.setTitle(restaurant_item.optString("title"));
					mRestaurant.setRest_time(restaurant_item
							.optString("rest_time"));
					mRestaurant.setLocation(restaurant_item
							.optString("location"));
					mRestaurantList.add(mRestaurant);
				}
				map.put("restaurant", mRestaurantList);
			} else {
				map = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}

	/**
	 * Groups Person lists by the outer entry's group_no. It returns null when status is not 1, and
	 * on a JSONException it returns the groups finished so far. The early return at the end of the
	 * status branch yields the same map the final return would.
	 */
	public Map<String, List<Person>> getClassUserMap(String path) {
		String readTxtFile = ReadTxtFile(path);
		Map<String, List<Person>> PersonMap = new HashMap<String, List<Person>>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				
				
					JSONArray jsonArrayUser = jsonObj.getJSONArray("class");
					for (int i = 0; i < jsonArrayUser.length(); i++) {
						JSONObject classUser_item = jsonArrayUser
								.getJSONObject(i);
						// The map key comes from the outer class entry, while each Person's own
						// group_no is read separately from its user item.
						String group_no = classUser_item.optString("group_no");

						JSONArray jsonArrayDetail = classUser_item
								.getJSONArray("user");
						ArrayList<Person> mPersonList = new ArrayList<Person>();
						for (int j = 0; j < jsonArrayDetail.length(); j++) {
							JSONObject detail_item = jsonArrayDetail
									.getJSONObject(j);
							Person mPerson = new Person();
							mPerson.setGroup_no(detail_item
									.optString("group_no"));
							mPerson.setRealname(detail_item
									.optString("realname"));
							mPerson.setIntroduction(detail_item
									.optString("introduction"));
							mPerson.setAvatar(detail_item.optString("avatar"));
							mPerson.setSex(detail_item.optString("sex"));
							mPerson.setFolk(detail_item.optString("folk"));
							mPerson.setEmail(detail_item.optString("email"));
							mPerson.setMobile(detail_item.optString("mobile"));
							mPerson.setHotel(detail_item.optString("hotel"));
							mPerson.setRoom(detail_item.optString("room"));
							mPerson.setRoom_phone(detail_item
									.optString("room_phone"));
							
							mPerson.setGroup_leader(detail_item.optInt("group_leader"));
							mPerson.setTutor(detail_item
									.optString("tutor"));
							mPerson.setUser_id(detail_item
									.optInt("user_id"));
							mPerson.setWork_unit(detail_item
									.optString("work_unit"));
							mPersonList.add(mPerson);
						}
						// A repeated group_no replaces the earlier list, so only the last group
						// with that number survives.
						PersonMap.put(group_no, mPersonList);
					}
				return PersonMap;
			} else {
				PersonMap = null;
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return PersonMap;

	}

	/**
	 * Maps each discuss_date to its list of Discuss items, with null when status is not 1 and a
	 * partial map on a JSONException. A repeated date keeps only its last list.
	 */
	public Map<String, List<Discuss>> getDiscussMap(String path) {
		String readTxtFile = ReadTxtFile(path);
		Map<String, List<Discuss>> mDiscussMap = new HashMap<String, List<Discuss>>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("discuss");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject discuss_item = jsonArray.getJSONObject(i);
					String date = discuss_item.optString("discuss_date");
					JSONArray jsonArrayDetail = discuss_item
							.getJSONArray("info");
					ArrayList<Discuss> mDiscussList = new ArrayList<Discuss>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail
								.getJSONObject(j);
						Discuss mDiscuss = new Discuss();
						mDiscuss.setTime(detail_item.optString("discuss_time"));
						// The item's discuss_no is stored in the bean's group number field.
						mDiscuss.setGroup_no(detail_item
								.optString("discuss_no"));
						mDiscuss.setTopic(detail_item.optString("topic"));
						mDiscuss.setLocation(detail_item.optString("location"));
						mDiscuss.setParticipants(detail_item
								.optString("participants"));
						mDiscussList.add(mDiscuss);
					}
					mDiscussMap.put(date, mDiscussList);
				}
			} else {
				mDiscussMap = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mDiscussMap;
	}

	/**
	 * Maps each staff "type" to the people in its "group" array. It returns null when status is
	 * not 1, and a repeated type keeps only its last list.
	 */
	public Map<String, List<Person>> getStaffMap(String path) {
		String readTxtFile = ReadTxtFile(path);
		Map<String, List<Person>> mPersonMap = new HashMap<String, List<Person>>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("staff");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject staff_item = jsonArray.getJSONObject(i);
					String type = staff_item.optString("type");
					JSONArray jsonArrayDetail = staff_item
							.getJSONArray("group");
					ArrayList<Person> mPersonList = new ArrayList<Person>();
					for (int j = 0; j < jsonArrayDetail.length(); j++) {
						JSONObject detail_item = jsonArrayDetail
								.getJSONObject(j);
						Person mPerson = new Person();
						mPerson.setRealname(detail_item.optString("realname"));
						mPerson.setIntroduction(detail_item
								.optString("introduction"));
						mPerson.setAvatar(detail_item.optString("avatar"));
						mPerson.setSex(detail_item.optString("sex"));
						mPerson.setFolk(detail_item.optString("folk"));
						mPerson.setEmail(detail_item.optString("email"));
						mPerson.setMobile(detail_item.optString("mobile"));
						mPerson.setHotel(detail_item.optString("hotel"));
						mPerson.setRoom(detail_item.optString("room"));
						mPerson.setRoom_phone(detail_item
								.optString("room_phone"));
						mPerson.setRemark(detail_item.optString("remark"));
						mPerson.setWork_unit(detail_item
								.optString("work_unit"));
						mPersonList.add(mPerson);
					}
					mPersonMap.put(type, mPersonList);
				}
			} else {
				mPersonMap = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mPersonMap;
	}

	/**
	 * Replaces stored resources for one category. It first deletes rows whose category equals the
	 * parameter, then saves each item as it is parsed. An exception mid-loop leaves the rows saved
	 * so far. The delete key comes from the parameter, while each saved row takes its category
	 * from the item's own field.
	 */
	public void getResources(String path, MyDbHelper dbHelper, int category) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Resource> mResourceList = new ArrayList<Resource>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArrayDoc = jsonObj.getJSONArray("resource");
				// The delete only runs after the "resource" array is found, so a reply without it
				// leaves the existing rows untouched.
				dbUtil.configAllowTransaction(true);
				dbUtil.delete(Resource.class,
						WhereBuilder.b("category", "==", category));
				dbUtil.configAllowTransaction(false);
				for (int i = 0; i < jsonArrayDoc.length(); i++) {
					JSONObject detail_item = jsonArrayDoc.getJSONObject(i);
					Resource mResource = new Resource();
					mResource.setId(detail_item.optString("id"));
					mResource.setTitle(detail_item.optString("title"));
					mResource.setUrl(detail_item.optString("url"));
					mResource.setType(detail_item.optString("type"));
					mResource.setSize(detail_item.optString("size"));
					mResource.setLecturer(detail_item.optString("lecturer"));
					mResource.setIntroduction(detail_item
							.optString("introduction"));
					mResource.setCreate_time(detail_item
							.optString("create_time"));
					
					// The file name is the last "/"-separated segment of the url, the name the
					// download is saved under, e.g. "/res/a.pdf" gives "a.pdf".
					String[] split = detail_item.optString("url").split("/");
					mResource.setFile_name(split[split.length - 1]);

					mResource.setCategory(detail_item.optString("category"));
					// 0 marks a resource with no child items; parseMicroCourse sets 1 on an entry
					// that has scorm children.
					mResource.setIs_child(0);
					mResourceList.add(mResource);
					// Transactions are switched on only around the single save and off again after
					// it, the same pattern used around the other writes here.
					dbUtil.configAllowTransaction(true);
					dbUtil.save(mResource);
					dbUtil.configAllowTransaction(false);
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Rebuilds the notice table from the server list while carrying over each notice's stored
	 * is_read value. Notices absent from the new list are dropped by the table-wide delete.
	 */
	public void getNotice(String path, MyDbHelper dbHelper) {
		List<Notice> list = new ArrayList<Notice>();
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);

		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("notice");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Notice mNotice = new Notice();
					mNotice.setId(detail_item.optInt("id"));
					mNotice.setContent(detail_item.optString("content"));
					mNotice.setCreate_time(detail_item.optString("create_time"));
					
					// The stored row is looked up only when isNoticeWith reports the id, and its
					// first match supplies is_read. A notice not reported keeps whatever is_read a
					// new Notice starts with.
					boolean noticeWith = dbHelper.isNoticeWith(detail_item
							.optInt("id"));
					if (noticeWith) {
						List<Notice> notice = dbUtil.findAll(Selector
								.from(Notice.class)
								.where("id",
										"=",
										detail_item.optInt("id")));
						int is_read = notice.get(0).getIs_read();
						mNotice.setIs_read(is_read);
					}
					list.add(mNotice);
				}
				// The read flags were captured in the loop above, which is why that loop must run
				// before this delete wipes the old rows.
				dbUtil.configAllowTransaction(true);
				dbUtil.execNonQuery("DELETE FROM notice");
				dbUtil.saveOrUpdateAll(list);
				dbUtil.configAllowTransaction(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the photos from "photo", removing any stored row for the same id first, then deletes
	 * every id listed in "delete_photo". Nothing is returned.
	 */
	public void parserPhotos(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Photo> mList = new ArrayList<Photo>();

		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Photo mPhoto = new Photo();
					mPhoto.setId(detail_item.optInt("id"));
					mPhoto.setTitle(detail_item.optString("title"));
					mPhoto.setRealname(detail_item.optString("realname"));
					mPhoto.setZan_count(detail_item.optInt("zan_count"));
					mPhoto.setCreate_time(detail_item.optString("create_time"));
					mPhoto.setZan(detail_item.optInt("zan"));
					mPhoto.setUrl(detail_item.optString("url"));
					mPhoto.setUser_id(detail_item.optInt("user_id"));
					// When dbHelper.isPhoto reports true for this id, the stored row is
					// removed first so the batch save below stores the server copy.
					if (dbHelper.isPhoto(detail_item.optInt("id"))) {
						dbUtil.delete(Photo.class,
								WhereBuilder.b("id", "==",
										detail_item.optInt("id")));
					}
					mList.add(mPhoto);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				
				// getJSONArray throws when "delete_photo" is absent. By then the photos are
				// already saved, so only the deletions are skipped.
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_photo");
				for (int i = 0; i < jsonArraydel.length(); i++) {
					dbHelper.deletePhoto(jsonArraydel.optInt(i));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves the photos and returns them. Unlike parserPhotos, it deletes no stored rows first and
	 * ignores "delete_photo". It returns null when status is not 1 or any exception is caught.
	 */
	public List<Photo> getListPhotos(String path, MyDbHelper dbHelper) {

		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Photo> mList = new ArrayList<Photo>();

		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Photo mPhoto = new Photo();
					mPhoto.setId(detail_item.optInt("id"));
					mPhoto.setTitle(detail_item.optString("title"));
					mPhoto.setRealname(detail_item.optString("realname"));
					mPhoto.setZan_count(detail_item.optInt("zan_count"));
					mPhoto.setCreate_time(detail_item.optString("create_time"));
					mPhoto.setZan(detail_item.optInt("zan"));
					mPhoto.setUrl(detail_item.optString("url"));
					mPhoto.setUser_id(detail_item.optInt("user_id"));
					mList.add(mPhoto);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				return mList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Deletes each id in "delete_photo" through the helper and returns the ids in order, e.g.
	 * [3,9] gives {3,9}. An empty array gives a zero-length result. A failure returns null, but
	 * the deletions already made stay done.
	 */
	public int[] getDelPhotos(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_photo");
				int[] deleteIds = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					deleteIds[i] = jsonArraydel.optInt(i);
					dbHelper.deletePhoto(deleteIds[i]);
				}
				return deleteIds;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Saves every chat and then deletes the ids in "delete_chat". Unlike parserPhotos, it removes
	 * no existing row before saving. Only JSONException and DbException are caught here.
	 */
	public void ParserChats(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Chat> mList = new ArrayList<Chat>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.optJSONObject(i);
					Chat mChat = new Chat();
					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					mList.add(mChat);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				for (int i = 0; i < jsonArraydel.length(); i++) {
					dbHelper.deleteChat(jsonArraydel.optInt(i));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Saves the chats and returns them, or null when status is not 1. On a caught exception the
	 * list as built so far is returned: a DbException from saveAll returns the full list even
	 * though the save failed.
	 */
	public List<Chat> getListChats(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<Chat> mList = new ArrayList<Chat>();
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("chat");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Chat mChat = new Chat();
					mChat.setId(detail_item.optInt("id"));
					mChat.setUser_id(detail_item.optInt("user_id"));
					mChat.setRealname(detail_item.optString("realname"));
					mChat.setContent(detail_item.optString("content"));
					mChat.setCreate_time(detail_item.optString("create_time"));
					mChat.setAvatar(detail_item.optString("avatar"));
					mList.add(mChat);
				}
				dbUtil.configAllowTransaction(true);
				dbUtil.saveAll(mList);
				dbUtil.configAllowTransaction(false);
				return mList;
			} else {
				mList = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (DbException e) {
			e.printStackTrace();
		}
		return mList;
	}

	/**
	 * Works like getDelPhotos for chats: it deletes each listed id and returns them, or null on a
	 * JSONException.
	 */
	public int[] getdelChats(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArraydel = jsonObj.getJSONArray("delete_chat");
				int[] deleteIds = new int[jsonArraydel.length()];
				for (int i = 0; i < jsonArraydel.length(); i++) {
					deleteIds[i] = jsonArraydel.optInt(i);
					dbHelper.deleteChat(deleteIds[i]);
				}
				return deleteIds;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}
	/**
	 * Updates only the zan_count column of existing photo rows, one statement per item, e.g.
	 * {id:5, zan_count:3} gives "update photo set zan_count = '3' where id = '5'". An id with no
	 * stored row changes nothing.
	 */
	public void getPhotosZanCount(String path, MyDbHelper dbHelper) {
		dbUtil = dbHelper.getDbUtils();
		String readTxtFile = ReadTxtFile(path);
		ArrayList<PhotoZanCount> mList = new ArrayList<PhotoZanCount>();

		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("photo");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					PhotoZanCount mCount = new PhotoZanCount();
					mCount.setId(detail_item.optInt("id"));
					mCount.setZan_count(detail_item.optInt("zan_count"));
					mList.add(mCount);
				}
				dbUtil.configAllowTransaction(true);
				// Uses the SQLiteDatabase transaction directly so all updates commit together. If
				// any statement throws, setTransactionSuccessful is skipped and endTransaction in
				// finally rolls the whole batch back.
				dbUtil.getDatabase().beginTransaction();
				try {
					for (int i = 0; i < mList.size(); i++) {
						int id = mList.get(i).getId();
						int count = mList.get(i).getZan_count();
						String sql = "update photo set zan_count = '" + count
								+ "' where id = '" + id + "'";
						dbUtil.getDatabase().execSQL(sql);
					}
					dbUtil.getDatabase().setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					dbUtil.getDatabase().endTransaction();
				}
				dbUtil.configAllowTransaction(false);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the categories with each id raised by 10000, e.g. 7 becomes 10007. It returns an
	 * empty list when status is not 1, and the entries parsed so far on any exception.
	 */
	public List<Category> getSubject(String jsonPath) {
		List<Category> list = new ArrayList<Category>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("category");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject categoryItem = jsonArray.getJSONObject(i);
					Category mCategory = new Category();
					int id = categoryItem.optInt("id");
					// parseRecommend adds the same 10000 to subject_id, so a recommendation's
					// subject matches a category id from here.
					mCategory.setId(id + 10000);
					mCategory.setName(categoryItem.optString("name"));
					mCategory
							.setCourse_count(categoryItem.optInt("course_count"));
					mCategory.setUrl(categoryItem.optString("url"));
					list.add(mCategory);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	/**
	 * Stores the "microcourse" items under the given category. Ids get an "m_" prefix. An item
	 * with a non-empty scorm array gets is_child 1, and its children are deleted by parent id and
	 * saved again one by one with that parent id as their category. Example: item 12 in category 3
	 * becomes "m_12" with category "3", and its child 40 becomes "m_40" with category "m_12". Any
	 * exception is caught and printed.
	 */
	public void parseMicroCourse(String jsonPath, int category) {
		List<Resource> list = new ArrayList<Resource>();
		List<Resource> scormList = new ArrayList<Resource>();
		String json = ReadTxtFile(jsonPath);
		// Obtains the helper from the stored context and keeps it in the static field, unlike the
		// other database methods, which take a helper parameter.
		dbHelper = MyDbHelper.getInstance(context);
		dbUtil = dbHelper.getDbUtils();
		try {
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("microcourse");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Resource mResource = new Resource();
					// parseRecommend builds course_id with the same "m_" prefix, so a
					// recommendation names the stored resource id.
					String id = "m_" + mItem.optString("id");
					mResource.setId(id);
					mResource.setTitle(mItem.optString("name"));
					mResource.setLogo(mItem.optString("logo"));
					mResource.setUrl(mItem.optString("url"));
					mResource.setLecturer(mItem.optString("lecturer"));
					mResource.setIntroduction(mItem.optString("introduction"));

					mResource.setDuration(mItem.optInt("duration"));
					String[] split = mItem.optString("url").split("/");
					// As in getResources, the file name is the last url segment, e.g.
					// "x/y/z.mp4" gives "z.mp4", so any depth of path works.
					mResource.setFile_name(split[split.length - 1]);

					// optJSONArray returns null when "scorm" is absent, so an absent and an empty
					// array both make the item a leaf with is_child 0.
					JSONArray scormArray = mItem.optJSONArray("scorm");
					if (scormArray != null && scormArray.length() > 0) {
						mResource.setIs_child(1);
						dbUtil.configAllowTransaction(true);
						// deleteList receives the parent's prefixed id, the same string the
						// children below store as their category.
						dbHelper.deleteList(id);
						dbUtil.configAllowTransaction(false);
						for (int j = 0; j < scormArray.length(); j++) {
							JSONObject mScormItem = scormArray.getJSONObject(j);
							Resource mScormResource = new Resource();
							mScormResource.setId("m_"+mScormItem.optString("id"));
							mScormResource.setTitle(mScormItem.optString("name"));
							mScormResource.setUrl(mScormItem.optString("url"));
							String[] splititem = mScormItem.optString("url").split("/");
							mScormResource.setFile_name(splititem[splititem.length-1]);
							mScormResource.setIs_child(0);
							mScormResource.setCategory(id);
							scormList.add(mScormResource);
							dbUtil.configAllowTransaction(true);
							dbUtil.save(mScormResource);
							dbUtil.configAllowTransaction(false);
						}

					} else {
						mResource.setIs_child(0);
					}
					// The int category becomes a string, e.g. 3 gives "3". This same string is
					// passed to deleteList below.
					mResource.setCategory("" + category);
					list.add(mResource);
				}
				// Parents are saved in one batch after the loop, so all children are written
				// before any parent of this category. The old parents are removed only after every
				// item has parsed.
				dbUtil.configAllowTransaction(true);
				dbHelper.deleteList("" + category);
				dbUtil.saveAll(list);
				dbUtil.configAllowTransaction(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the recommendations with subject_id raised by 10000 and course_id prefixed "m_",
	 * e.g. 7 and "12" give 10007 and "m_12". The list is empty when status is not 1.
	 */
	public List<Recommend> parseRecommend(String jsonPath) {
		List<Recommend> list = new ArrayList<Recommend>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("recommend");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Recommend mRecommend = new Recommend();
					mRecommend.setType(mItem.optInt("type"));
					mRecommend.setSubject_id(mItem.optInt("subject_id") + 10000);
					mRecommend.setCourse_id("m_"+mItem.optString("course_id"));
					mRecommend.setLogo(mItem.optString("logo"));
					list.add(mRecommend);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the suggestions, with an empty list when status is not 1 and the items parsed so far
	 * when an exception is caught.
	 */
	public List<Suggestion> parseSuggestion(String jsonPath) {
		List<Suggestion> list = new ArrayList<Suggestion>();
		String json = ReadTxtFile(jsonPath);
		try {
			JSONObject jsonObj = new JSONObject(json);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("suggestion");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject mItem = jsonArray.getJSONObject(i);
					Suggestion mSuggestion = new Suggestion();
					mSuggestion.setContent(mItem.optString("content"));
					mSuggestion.setCreate_time(mItem.optString("create_time"));
					mSuggestion.setRealname(mItem.optString("realname"));
					list.add(mSuggestion);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns the students from the "student" array. The list is empty when status is not 1 or the
	 * text fails to parse, and holds the earlier entries when a later one fails.
	 */
	public List<Student> getProfile(String path) {
		List<Student> list = new ArrayList<Student>();
		String readTxtFile = ReadTxtFile(path);
		try {
			JSONObject jsonObj = new JSONObject(readTxtFile);
			int status = jsonObj.optInt("status");
			if (status == 1) {
				JSONArray jsonArray = jsonObj.getJSONArray("student");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject detail_item = jsonArray.getJSONObject(i);
					Student mStudent = new Student();
					mStudent.setId(detail_item.optInt("id"));

					mStudent.setUuid(detail_item.optString("uuid"));
					mStudent.setRealname(detail_item.optString("realname"));
					mStudent.setAvatar(detail_item.optString("avatar"));
					list.add(mStudent);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
