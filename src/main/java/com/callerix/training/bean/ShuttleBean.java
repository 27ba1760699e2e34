package com.callerix.training.bean;

import java.io.Serializable;

public class ShuttleBean implements Serializable{
	public int status;//状态
	public  Shuttel depart;//班车
	public Room lodging;//客房
	public Board restaurant;//餐厅

	/**
	 * depart1 and depart2 hold further Shuttel values of the same shape, so one entry can nest
	 * others.
	 */
	public static class Shuttel implements Serializable{//班车
		public String class_id;//班级编号
		public String depart_time;//出发时间
		public String depart_stand;//出发站点
		public String traffic_number;//车次
		public int traffic_type;//交通方式
		public int depart_type;//去程或返程
		public String name;//标题
		public String work_station;//上车站点
		public String message;//拼车信息
		public Shuttel depart1;//班车信息
		public Shuttel depart2;//班车信息
		public int is_depart;// 是否有出发班车
	}
	
	public static class Board implements Serializable{//餐厅信息
		public String name;//标题
		public String title;//餐厅名称
		public String location;//餐厅位置
		public String rest_time;//就餐时间
		public String remark;
		/**
		 * Each element is itself a Board, so meal entries reuse the same fields as the restaurant.
		 */
		public Board[] repast;//餐别数组
	}
	
	public static class Room implements Serializable{//客房信息
		public String name;//标题
		public String hotel;//酒店名称
		public String room;//房号
		public String room_phone;//房间电话
	}

}
