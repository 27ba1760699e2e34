/*
 * Renders courses as schedule rows with times, name, lecturer, location, a sign-in icon and an
 * optional introduction. Rows are reused through a holder kept in the view tag, and backgrounds
 * are striped by position.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Course;

import java.util.List;

public class ScheduleAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Course> list;

	public ScheduleAdapter(Context c, List<Course> mCourseList) {
		this.ctx = c;
		list = mCourseList;
		mInflater =(LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseHolder holder=null;
		// Every holder field is set on each call, since a recycled row still shows the previous
		// course.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.schedule_item, null);
			holder = new CourseHolder();
			holder.tv_startTime = (TextView) convertView.findViewById(R.id.tv_startTime);
			holder.tv_endTime = (TextView) convertView.findViewById(R.id.tv_endTime);
			holder.tv_course_name = (TextView) convertView.findViewById(R.id.tv_course_name);
			holder.tv_teacher_name = (TextView) convertView.findViewById(R.id.tv_teacher_name);
			holder.tv_introduction = (TextView) convertView.findViewById(R.id.tv_introduction);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			holder.image_sign = (ImageView) convertView.findViewById(R.id.image_sign);
			convertView.setTag(holder);
		} else {
			holder = (CourseHolder) convertView.getTag();
		}
		holder.tv_startTime.setText(list.get(position).getStartTime());
		holder.tv_endTime.setText(list.get(position).getEndTime());
		holder.tv_course_name.setText(list.get(position).getCourse_name());
		holder.tv_teacher_name.setText(list.get(position).getLecturer());
		holder.tv_location.setText(list.get(position).getLocation());
		// A sign value of 1 shows the signed-in icon; any other value shows the sign-in button.
		if (list.get(position).getSign() == 1) {
			holder.image_sign.setImageResource(R.drawable.btn_signed_in);
		} else {
			holder.image_sign.setImageResource(R.drawable.btn_sign_in);
		}
		String s = list.get(position).getIntroduction();
		// Visibility is set in both branches, so a recycled row that hid an empty introduction
		// shows the next non-empty one, and the reverse.
		if(!s.equals("")){
			holder.tv_introduction.setVisibility(View.VISIBLE);
			holder.tv_introduction.setText(s);
		}else {
			holder.tv_introduction.setVisibility(View.GONE);
		}
		
		// Even positions get white and odd ones gray1: position 3 gives 3&1 = 1, so gray1.
		convertView.setBackgroundResource((position&1)==0?R.color.white:R.color.gray1);
		return convertView;
	}
	/**
	 * Swaps in a new course list and triggers a redraw; the old list is no longer read.
	 */
	public void setlist(List<Course> mCourseList) {
		list = mCourseList;
		notifyDataSetChanged();
	}
	private class CourseHolder {
		TextView tv_course_name,tv_startTime,tv_endTime,tv_teacher_name,tv_introduction,tv_location;
		ImageView image_sign;

	}
}
