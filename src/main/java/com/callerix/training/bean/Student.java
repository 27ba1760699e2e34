/*
 * Mutable holder for one person's record: a numeric id, a uuid string, a real name and an avatar
 * string. Values are stored as given, and unlike Restaurant it is not Serializable.
 */
package com.callerix.training.bean;

/**
 * @describe 个人信息
 */
public class Student {
	private int id;
	private String uuid;
	private String realname;
	private String avatar;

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
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
