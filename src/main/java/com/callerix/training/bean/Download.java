/*
 * Row of the download table that tracks one resource download by resource_id, with a status code,
 * progress, creation time and a father_id string. There are only getters and setters, so no status
 * change or progress range is enforced.
 */
package com.callerix.training.bean;

import com.lidroid.xutils.db.annotation.Table;

/**
 * @describe 下载记录；status 0 未下载 1 下载中 2 等待 3 完成
 */
@Table(name = "download")
public class Download {
	private int id;
	private String resource_id;
	/**
	 * Values outside the documented codes are stored unchanged.
	 */
	private int status;
	private int progress;
	private String create_time;
	private String father_id;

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
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getProgress() {
		return progress;
	}
	public void setProgress(int progress) {
		this.progress = progress;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getFather_id() {
		return father_id;
	}
	public void setFather_id(String father_id) {
		this.father_id = father_id;
	}
}
