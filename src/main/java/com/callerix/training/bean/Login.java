/*
 * Mutable holder of login result values: user and class ids, type, status and sign codes, a
 * display name, a class name and two uuid strings. No method checks or converts anything, so
 * whatever the caller sets is returned as is. The int fields start at 0 when unset, while tribe_id
 * starts as null. MyClass carries several of the same class-level fields, but names the user type
 * userType instead of user_type.
 */
package com.callerix.training.bean;

/** 
 * @describe  登录接口JavaBean
 */
public class Login {
	private int class_id;
	private int user_type;
	private int status;
	private int user_id;
	private String realname;
	private String class_name;
	private int staff_type;
	private int sign;
	/**
	 * Boxed Long, so unlike the int fields it can hold null; unboxing a null result into a long
	 * would throw NullPointerException.
	 */
	private Long tribe_id;
	private String uuid;

	/**
	 * Kept apart from uuid: one string identifies the class, the other the login itself.
	 */
	private String class_uuid;
	
	
	
	public String getClass_uuid() {
		return class_uuid;
	}
	public void setClass_uuid(String class_uuid) {
		this.class_uuid = class_uuid;
	}
	public int getClass_id() {
		return class_id;
	}
	public void setClass_id(int class_id) {
		this.class_id = class_id;
	}
	public int getUser_type() {
		return user_type;
	}
	public void setUser_type(int user_type) {
		this.user_type = user_type;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public int getStaff_type() {
		return staff_type;
	}
	public void setStaff_type(int staff_type) {
		this.staff_type = staff_type;
	}

	public int getSign() {
		return sign;
	}
	public void setSign(int sign) {
		this.sign = sign;
	}
	public Long getTribe_id() {
		return tribe_id;
	}
	public void setTribe_id(Long tribe_id) {
		this.tribe_id = tribe_id;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

}
