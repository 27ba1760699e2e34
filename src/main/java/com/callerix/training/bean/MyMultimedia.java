/*
 * Row of the my_multimedia table for the user's own recordings, videos, photos and notes. It
 * implements Serializable, so Java serialization can write it.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * @describe 我的录音、视频、照片、笔记；type 1 录音 2 视频 3 照片 4 笔记
 */
@Table(name = "my_multimedia")
public class MyMultimedia implements Serializable {
	private int id;
	/**
	 * MyMultimediaAdapter uses this value, not id, for its picks and for database deletes.
	 */
	private String uuid;
	private int type;
	private int user_id;
	/**
	 * For videos and photos MyMultimediaAdapter treats this as a file name inside the media
	 * folder, and MyRecordAdapter shows it as the row text.
	 */
	private String title;
	private String createtime;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
}
