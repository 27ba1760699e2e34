/*
 * Plain holder for one feedback entry: its content text, its creation time kept as a string, and a
 * real name. No field is parsed or checked.
 */
package com.callerix.training.bean;

/**
 * @describe 意见建议
 */
public class Suggestion {
	private String content;
	private String create_time;
	private String realname;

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
	public String getRealname() {
		return realname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
}
