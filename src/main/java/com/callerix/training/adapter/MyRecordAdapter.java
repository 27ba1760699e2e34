/*
 * Lists recordings or notes, each row with a title line, a creation time and a delete button. The
 * adapter deletes nothing itself: tapping the button passes the row position to the listener set
 * through setOnDeleteListioner, and setlist swaps the list and redraws.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.widget.OnDeleteListioner;

import java.util.List;

/**
 * 我的录音（type 1）与我的笔记（type 2）列表：标题或笔记内容、时间，左滑出现删除按钮
 */
public class MyRecordAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<MyMultimedia> list;
	private int type;
	private OnDeleteListioner mOnDeleteListioner;

	public MyRecordAdapter(Context c, List<MyMultimedia> mList, int type) {
		mInflater = LayoutInflater.from(c);
		list = mList;
		this.type = type;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_record, null);
		}
		MyMultimedia mMedia = list.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(mMedia.getTitle());
		// Type 2 rows keep the text on a single line; other types let it wrap.
		name.setSingleLine(type == 2);
		((TextView) convertView.findViewById(R.id.createtime)).setText(mMedia.getCreatetime());
		View deleteButton = convertView.findViewById(R.id.deleteButton);
		// The button is hidden on every bind, so a recycled row never shows a button that was
		// revealed on another item.
		deleteButton.setVisibility(View.GONE);
		// A new listener is attached on every bind so it captures this row's position; a recycled
		// view would otherwise report the position it was first bound to.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps do nothing.
				if (mOnDeleteListioner != null) {
					mOnDeleteListioner.onDelete(position);
				}
			}
		});
		return convertView;
	}

	public void setlist(List<MyMultimedia> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	public void setOnDeleteListioner(OnDeleteListioner listener) {
		mOnDeleteListioner = listener;
	}
}
