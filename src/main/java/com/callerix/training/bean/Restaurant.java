/*
 * Serializable holder for one meal entry. It keeps a title, a rest time and a location as plain
 * strings, and the getters and setters store and return them unchanged.
 */
package com.callerix.training.bean;

import java.io.Serializable;

/**
 * @describe 餐别
 */
public class Restaurant implements Serializable {
	private String title;
	private String rest_time;
	private String location;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getRest_time() {
		return rest_time;
	}
	public void setRest_time(String rest_time) {
		this.rest_time = rest_time;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
