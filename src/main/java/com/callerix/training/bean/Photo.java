/*
 * Row of the photo table for one class album photo: the uploader's name, the like count, the
 * current user's like flag and a server path in url. It is Serializable, and equals and hashCode
 * depend only on id, so a refreshed copy with a new like count still equals the old one.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;
import java.io.Serializable;

/**
 * @describe 班级相册照片；zan 为 1 时本人已赞
 */
@Table(name = "photo")
public class Photo implements Serializable {
	private int id;
	private String title;
	private String realname;
	/**
	 * Shown as text under each photo in the album grid.
	 */
	private int zan_count;
	private String create_time;
	private int zan;
	/**
	 * A path rather than a full address; PhotoAdapter puts a fixed server base in front of it
	 * before loading.
	 */
	private String url;
	private int user_id;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public int getZan_count() {
		return zan_count;
	}
	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getZan() {
		return zan;
	}
	public void setZan(int zan) {
		this.zan = zan;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	/** 按 id 判断是否同一条 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Photo && ((Photo) o).id == id;
	}
	@Override
	public int hashCode() {
		return id;
	}
}
