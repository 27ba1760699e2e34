/*
 * Row of the notice table holding content, creation time and an is_read int. equals and hashCode
 * use only id, so two notices with the same id count as one in sets, maps and list removal, even
 * when their content differs.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * @describe 通知
 */
@Table(name = "notice")
public class Notice {
	private int id;
	private String content;
	private String create_time;
	private int is_read;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public int getIs_read() {
		return is_read;
	}
	public void setIs_read(int is_read) {
		this.is_read = is_read;
	}

	/** 按 id 判断是否同一条 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Notice && ((Notice) o).id == id;
	}
	@Override
	public int hashCode() {
		return id;
	}
}
