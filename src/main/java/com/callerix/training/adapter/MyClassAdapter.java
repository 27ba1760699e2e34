/*
 * Shows one row per class, with only its class name, for choosing a class at login. The list is
 * held by reference and rows are recycled, and no method here swaps the data.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.MyClass;

import java.util.List;

/**
 * 登录时选择班级
 */
public class MyClassAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyClass> list;

	public MyClassAdapter(Context c, List<MyClass> myClasses) {
		mInflater = LayoutInflater.from(c);
		list = myClasses;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent ignores the parent's layout params; only the class name
			// text view is then filled.
			convertView = mInflater.inflate(R.layout.item_myclass, null);
		}
		((TextView) convertView.findViewById(R.id.tv_class_name)).setText(list.get(position).getClass_name());
		return convertView;
	}
}
