/*
 * Row of the resource_time table recording playback per resource: current_time and duration are
 * int seconds, keyed by a String resource_id. No check keeps current_time at or below duration.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * @describe 课件播放进度（秒）
 */
@Table(name = "resource_time")
public class Resource_time {
	private int id;
	private String resource_id;
	private int current_time;
	private int duration;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getResource_id() {
		return resource_id;
	}
	public void setResource_id(String resource_id) {
		this.resource_id = resource_id;
	}
	public int getCurrent_time() {
		return current_time;
	}
	public void setCurrent_time(int current_time) {
		this.current_time = current_time;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
}
