/*
 * Plain holder for one scheduled class session: its date, a sort number, start and end times,
 * name, lecturer, introduction, location and a sign value. Dates and times are stored as strings
 * exactly as set, with no parsing or checks.
 */
package com.callerix.training.bean;

/**
 * @describe 日程中的一节课
 */
public class Course {
	/**
	 * A string; nothing in this class parses it or orders sessions by it.
	 */
	private String course_date;
	/**
	 * An int with no range check; this class does not sort by it.
	 */
	private int sort;
	private String startTime;
	private String endTime;
	private String course_name;
	private String lecturer;
	private String introduction;
	private String location;
	private int sign;

	public String getCourse_date() {
		return course_date;
	}
	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getCourse_name() {
		return course_name;
	}
	public void setCourse_name(String course_name) {
		this.course_name = course_name;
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
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
}
