/*
 * Holds one chat message and is stored in the chat table through the xUtils Table annotation. Two
 * messages are equal whenever their ids match, whatever their content, so contains and remove
 * treat them as the same message. hashCode returns the id to keep HashSet and HashMap consistent
 * with equals.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * @describe 班级交流消息；avatar 须为第五列（MyDbHelper.getAvatar 按位置读取）
 */
@Table(name = "chat")
public class Chat {
	private int id;
	/**
	 * Compared with the logged-in user's id to put the message on the right or the left.
	 */
	private int user_id;
	private String realname;
	private String content;
	private String avatar;
	private String create_time;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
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
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	/** 按 id 判断是否同一条 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Chat && ((Chat) o).id == id;
	}
	@Override
	public int hashCode() {
		return id;
	}
}
