/*
 * Row of the resource table for teaching materials and micro-courses, stored mostly as strings:
 * id, size and create_time are text, while is_child and duration are ints. Nothing here parses or
 * checks a value, so any format the source supplies is kept unchanged.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * @describe 教学资料与微课程；微课程的子课件以父课程 id 为 category
 */
@Table(name = "resource")
public class Resource {
	/**
	 * A String key; Download.resource_id and Resource_time.resource_id have the same String type.
	 */
	private String id;
	private String title;
	private String url;
	private String type;
	private String size;
	private String lecturer;
	private String introduction;
	private String create_time;
	private String category;
	private String file_name;
	/**
	 * An int flag with no range check; this class does not check it against category.
	 */
	private int is_child;
	private String logo;
	/**
	 * An int, while size is text; neither value is derived from the other here.
	 */
	private int duration;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getSize() {
		return size;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getLecturer() {
		return lecturer;
	}
	public void setLecturer(String lecturer) {
		this.lecturer = lecturer;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getFile_name() {
		return file_name;
	}
	public void setFile_name(String file_name) {
		this.file_name = file_name;
	}
	public int getIs_child() {
		return is_child;
	}
	public void setIs_child(int is_child) {
		this.is_child = is_child;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
