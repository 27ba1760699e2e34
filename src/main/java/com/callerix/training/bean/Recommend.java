/*
 * Holds one featured recommendation: an int type, an int subject_id, a String course_id and a logo
 * string. Nothing is checked, so the mixed id types are stored exactly as set.
 */
package com.callerix.training.bean;

/**
 * @describe 精品推荐
 */
public class Recommend {
	private int type;
	private int subject_id;
	private String course_id;
	private String logo;

	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getSubject_id() {
		return subject_id;
	}
	public void setSubject_id(int subject_id) {
		this.subject_id = subject_id;
	}
	public String getCourse_id() {
		return course_id;
	}
	public void setCourse_id(String course_id) {
		this.course_id = course_id;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
}
