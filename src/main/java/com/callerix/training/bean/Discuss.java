/*
 * Plain holder for a group discussion entry: time, group number, topic, location and participants,
 * all stored as strings without parsing. group_no has the same String type as Person.group_no.
 */
package com.callerix.training.bean;

/**
 * @describe 分组讨论
 */
public class Discuss {
	private String time;
	private String group_no;
	private String topic;
	private String location;
	/**
	 * Kept as one string; this class does not split it into names.
	 */
	private String participants;

	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getGroup_no() {
		return group_no;
	}
	public void setGroup_no(String group_no) {
		this.group_no = group_no;
	}
	public String getTopic() {
		return topic;
	}
	public void setTopic(String topic) {
		this.topic = topic;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getParticipants() {
		return participants;
	}
	public void setParticipants(String participants) {
		this.participants = participants;
	}
}
