/*
 * Mutable holder for one class entry: id, name, user type code, sign value, tribe id and class
 * uuid. Accessors store and return values unchanged.
 */
package com.callerix.training.bean;

public class MyClass {
	private int class_id;// 班级id
	private String class_name;// 班级名称
	private int userType;//用户类型
	private int sign;
	/**
	 * Boxed Long, so it may be null, unlike the int fields, which default to 0.
	 */
	private Long tribe_id;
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
	public String getClass_name() {
		return class_name;
	}
	public void setClass_name(String class_name) {
		this.class_name = class_name;
	}
	public int getUserType() {
		return userType;
	}
	public void setUserType(int userType) {
		this.userType = userType;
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
	
}
