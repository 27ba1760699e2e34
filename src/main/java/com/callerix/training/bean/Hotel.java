/*
 * Plain mutable holder for a hotel name, room number and room phone string. Each getter and setter
 * stores or returns the value unchanged, with no validation.
 */
package com.callerix.training.bean;

/**
 * @describe 酒店
 */
public class Hotel {
	private String hotel;// 酒店名称
	private String room;// 房间号

	public String getHotel() {
		return hotel;
	}

	public void setHotel(String hotel) {
		this.hotel = hotel;
	}

	public String getRoom_phone() {
		return room_phone;
	}

	public void setRoom_phone(String room_phone) {
		this.room_phone = room_phone;
	}

	private String room_phone;// 电话号码


	public String getRoom() {
		return room;
	}

	public void setRoom(String room) {
		this.room = room;
	}
	
}
