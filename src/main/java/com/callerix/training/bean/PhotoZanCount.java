/*
 * Pairs a photo id with its like count, two ints and nothing else, unlike the full Photo.
 */
package com.callerix.training.bean;

/**
 * @describe 照片点赞数
 */
public class PhotoZanCount {
	private int id;
	private int zan_count;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getZan_count() {
		return zan_count;
	}
	public void setZan_count(int zan_count) {
		this.zan_count = zan_count;
	}
}
