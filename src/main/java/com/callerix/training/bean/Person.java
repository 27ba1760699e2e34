/*
 * Holds one person's profile: name, contact details, lodging, group, tutor, work unit and a
 * numeric user id. It implements Serializable because PersonnelAdapter passes it to the detail
 * screen with putSerializable, and every field is a String or an int. With no equals or hashCode,
 * two copies of the same person are always distinct objects.
 */
package com.callerix.training.bean;

import java.io.Serializable;

/**
 * @describe 学员或教职人员
 */
public class Person implements Serializable {
	/**
	 * Kept as a string and turned into display text by GetCh.getGroupString in the personnel list.
	 */
	private String group_no;
	/**
	 * The only field the personnel filter searches; a null value means this person never matches.
	 */
	private String realname;
	private String introduction;
	private String avatar;
	private String sex;
	private String folk;
	private String email;
	private String mobile;
	private String hotel;
	private String room;
	private String room_phone;
	/**
	 * Only the value 1 shows the leader mark in the personnel list.
	 */
	private int group_leader;
	private String tutor;
	/**
	 * An int, the same type Chat and MyMultimedia use for user_id.
	 */
	private int user_id;
	private String work_unit;
	private String remark;

	public String getGroup_no() {
		return group_no;
	}
	public void setGroup_no(String group_no) {
		this.group_no = group_no;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getIntroduction() {
		return introduction;
	}
	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getFolk() {
		return folk;
	}
	public void setFolk(String folk) {
		this.folk = folk;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getHotel() {
		return hotel;
	}
	public void setHotel(String hotel) {
		this.hotel = hotel;
	}
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public String getRoom_phone() {
		return room_phone;
	}
	public void setRoom_phone(String room_phone) {
		this.room_phone = room_phone;
	}
	public int getGroup_leader() {
		return group_leader;
	}
	public void setGroup_leader(int group_leader) {
		this.group_leader = group_leader;
	}
	public String getTutor() {
		return tutor;
	}
	public void setTutor(String tutor) {
		this.tutor = tutor;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getWork_unit() {
		return work_unit;
	}
	public void setWork_unit(String work_unit) {
		this.work_unit = work_unit;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
