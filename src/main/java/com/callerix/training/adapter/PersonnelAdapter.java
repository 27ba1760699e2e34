/*
 * Lists people by real name and group, marks group leaders, and opens a detail screen on tap. Two
 * lists are kept: allList, fixed at construction, is what the name filter searches, and list is
 * what the rows show, replaced by setlist or by filter results. The filter searches in
 * performFiltering off the UI thread and swaps list in publishResults.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Person;
import com.callerix.training.ui.PersonDetailActivity;
import com.callerix.training.util.GetCh;

import java.util.ArrayList;
import java.util.List;

/**
 * 学员列表：姓名与分组，组长有标记；可按姓名筛选，点击进入个人详情
 */
public class PersonnelAdapter extends BaseAdapter implements Filterable {
	private Context ctx;
	private LayoutInflater mInflater;
	// 全部人员（按姓名搜索的范围）与当前显示的人员
	private List<Person> allList;
	private List<Person> list;

	public PersonnelAdapter(Context c, List<Person> mList) {
		this.ctx = c;
		allList = mList;
		list = mList;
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
			convertView = mInflater.inflate(R.layout.personnel_item, null);
		}
		final Person mPerson = list.get(position);
		// This layout's iv_bg is always hidden for these rows.
		convertView.findViewById(R.id.iv_bg).setVisibility(View.GONE);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mPerson.getRealname());
		((TextView) convertView.findViewById(R.id.tv_post)).setText(GetCh.getGroupString(mPerson.getGroup_no()));
		// A group_leader value of exactly 1 shows the leader mark; any other value hides it.
		convertView.findViewById(R.id.tv_leader).setVisibility(mPerson.getGroup_leader() == 1 ? View.VISIBLE : View.GONE);
		// A fresh listener on each bind captures this row's Person, which goes into the intent
		// extras under the key "Serializable"; putSerializable needs Person to be Serializable.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, PersonDetailActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Serializable", mPerson);
				intent.putExtras(mBundle);
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Only the shown list changes; later filtering still searches the list passed to the
	 * constructor.
	 */
	public void setlist(List<Person> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	/**
	 * 按姓名筛选
	 */
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Person> found = new ArrayList<Person>();
				// Matching is a plain substring test on realname, and people with a null name
				// never match. An empty constraint keeps every named person.
				for (Person p : allList) {
					if (p.getRealname() != null && p.getRealname().contains(constraint)) {
						found.add(p);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Results replace list but not allList, so each new filter starts again from
				// everyone.
				list = (List<Person>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
