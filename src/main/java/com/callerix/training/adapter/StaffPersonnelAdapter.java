/*
 * Presents a map of people as an expandable list: each map key is a group, shown in sorted key
 * order, and the people in its list are the children. Group and child positions index into a
 * sorted array of keys taken once at construction. Keys added to the map later do not appear,
 * while changes to an existing key's list do.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StaffPersonnelAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context ctx;
	private Object[] keys;
	private Map<String, List<Person>> childs;

	public StaffPersonnelAdapter(Context c,
			Map<String, List<Person>> staffMap) {
		this.ctx = c;
		// keySet().toArray() makes a separate array, and sorting it fixes the group order by the
		// keys' natural ordering.
		this.keys = staffMap.keySet().toArray();
		Arrays.sort(keys);
		this.childs = staffMap;
		mInflater =(LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getGroupCount() {
		return keys.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		final String title = (String) keys[groupPosition];
		// A key mapped to null counts as zero children.
		return childs.get(title) != null ? childs.get(title).size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return keys[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childs.get(keys[groupPosition]).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are plain positions, reported as stable.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new group view is inflated on each call and convertView is not reused. The header text
		// is the key passed through GetCh.getStaffString.
		LinearLayout linearLayout = (LinearLayout) mInflater.inflate(
				R.layout.parent_item, null);
		TextView textView = (TextView) linearLayout
				.findViewById(R.id.tv_group);
		String title = GetCh.getStaffString((String) keys[groupPosition]);
		textView.setText(title);
		return linearLayout;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		RelativeLayout linearLayout = (RelativeLayout) mInflater.inflate(
				R.layout.personnel_item, null);
		TextView tv_name = (TextView) linearLayout.findViewById(R.id.tv_name);
		TextView tv_post = (TextView) linearLayout.findViewById(R.id.tv_post);
		ImageView iv=(ImageView) linearLayout.findViewById(R.id.iv_bg);
		TextView tv_leader = (TextView) linearLayout.findViewById(R.id.tv_leader);
		Person mPerson = (Person) getChild(groupPosition, childPosition);
		// The background image and the leader label are always hidden; only the real name and the
		// introduction are filled in.
		iv.setVisibility(View.GONE);
		tv_leader.setVisibility(View.GONE);
		tv_name.setText(mPerson.getRealname());
		tv_post.setText(mPerson.getIntroduction());
		return linearLayout;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
