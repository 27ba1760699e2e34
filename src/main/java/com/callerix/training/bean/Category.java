/*
 * Holds one micro-course category: a numeric id, a name, a course count and a url string. It has
 * only getters and setters and checks no value.
 */
package com.callerix.training.bean;

/**
 * @describe 微课程类别
 */
public class Category {
	private int id;
	private String name;
	private int course_count;
	private String url;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getCourse_count() {
		return course_count;
	}
	public void setCourse_count(int course_count) {
		this.course_count = course_count;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
