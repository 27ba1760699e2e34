/*
 * Lists group names and highlights the row at selectItem with a different text color and
 * background. setSelectItem only stores the index and does not redraw, so the caller must refresh
 * the list to show the new highlight.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.training.R;

import java.util.List;

/**
 * 分组选择列表，选中的一项高亮
 */
public class GroupAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private List<String> list;
	/**
	 * Index of the highlighted row; starts at the first row.
	 */
	private int selectItem = 0;

	public GroupAdapter(Context c, List<String> groups) {
		this.ctx = c;
		list = groups;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
			convertView = mInflater.inflate(R.layout.groupbar_list_item, null);
		}
		TextView tv_group = (TextView) convertView.findViewById(R.id.tv_group);
		tv_group.setText(list.get(position));
		// Color and background are set for every row, so a recycled view that was highlighted goes
		// back to black on white.
		boolean selected = position == selectItem;
		tv_group.setTextColor(ctx.getResources().getColor(selected ? R.color.time : R.color.black));
		convertView.setBackgroundResource(selected ? R.color.gray1 : R.color.white);
		return convertView;
	}

	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
}
