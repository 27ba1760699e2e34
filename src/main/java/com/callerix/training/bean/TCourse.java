/*
 * Holds one course entry: a sort key, a date string, a single Course and a list of Course objects.
 * All of them are stored and returned as given.
 */
package com.callerix.training.bean;

import java.util.ArrayList;

public class TCourse{
    /**
     * Key read by MyCourseComparator; smaller values come first when a list is sorted with it.
     */
    private int sort;//排序用
    private String course_date;
    private Course mCourse;
    private ArrayList<Course> mCoursesList;
	public int getSort() {
		return sort;
	}
	public void setSort(int sort) {
		this.sort = sort;
	}
	public String getCourse_date() {
		return course_date;
	}
	public void setCourse_date(String course_date) {
		this.course_date = course_date;
	}
	public Course getmCourse() {
		return mCourse;
	}
	public void setmCourse(Course mCourse) {
		this.mCourse = mCourse;
	}
	public ArrayList<Course> getmCoursesList() {
		return mCoursesList;
	}
	public void setmCoursesList(ArrayList<Course> mCoursesList) {
		this.mCoursesList = mCoursesList;
	}
	
}
