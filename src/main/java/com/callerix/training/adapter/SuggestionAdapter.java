/*
 * Shows suggestions one row each, with their content, submitter name and creation time, from a
 * list held by reference. setList replaces that list and calls notifyDataSetChanged so the list
 * view rereads getCount and rebinds the visible rows.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Suggestion;

import java.util.List;

/**
 * 意见建议列表：内容、提出人和时间
 */
public class SuggestionAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<Suggestion> list;

	public SuggestionAdapter(Context c, List<Suggestion> mList) {
		list = mList;
		mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			// Only a null convertView is inflated; recycled rows have all three texts refilled
			// below, so no text from another suggestion stays.
			convertView = mInflater.inflate(R.layout.feedback_item, null);
		}
		Suggestion mSuggestion = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(mSuggestion.getContent());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mSuggestion.getRealname());
		((TextView) convertView.findViewById(R.id.tv_time)).setText(mSuggestion.getCreate_time());
		return convertView;
	}

	public void setList(List<Suggestion> mList) {
		list = mList;
		notifyDataSetChanged();
	}
}
