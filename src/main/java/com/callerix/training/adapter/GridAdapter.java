/*
 * Shows one page of a 3x3 navigation grid. Each adapter covers nine consecutive entries of a
 * shared item list, chosen by its page index. Positions are offset by page * 9 into that list. The
 * notification tile gets a badge carrying the unread-notice count from the local database.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.db.MyDbHelper;

import java.util.List;

public class GridAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context ctx;
	private List<NavItem> list;
	private int page;
	private MyDbHelper dbHelper;
	private int size;

	public GridAdapter(Context c, List<NavItem> getlist,
			int positionView, int totalPageNum) {
		ctx = c;
		list = getlist;
		page = positionView;
		dbHelper = MyDbHelper.getInstance(ctx);
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every page but the last holds nine items; the last holds the remainder. For example, 20
		// items on 3 pages give page 2 a size of 20 - 18 = 2.
		if (page + 1 < totalPageNum) {
			size = 9;
		} else {
			size = list.size() - page * 9;
		}
	}

	public int getCount() {
		return size;
	}

	public Object getItem(int position) {
		return list.get(position + page * 9);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		int mWidth = parent.getWidth();
		int mHeight = parent.getHeight();
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_item, null);
			holder = new GridHolder();
			holder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_iv_name);
			holder.tv_badgeView = (TextView) convertView
					.findViewById(R.id.badgeView);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv_bg);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}

		// Each cell takes a third of the grid's width and a third of its height less 3 pixels, so
		// three rows fill the parent.
		convertView.setLayoutParams(new AbsListView.LayoutParams(mWidth / 3,
				(mHeight - 3) / 3));

		// From here on, position indexes the whole list rather than this page.
		position = position + page * 9;
		String title = list.get(position).getTitle();

		holder.tv_name.setText(list.get(position).getTitle());
		holder.iv.setImageResource(list.get(position).getIcon());

		int count = dbHelper.getIntNewNotice();

		// The tile is recognised by its title matching the notification string resource. The badge
		// appears only when the count is above zero.
		if (title.equals(ctx.getResources()
				.getString(R.string.item_notification)) && count > 0) {
			holder.tv_badgeView.setVisibility(View.VISIBLE);
			holder.tv_badgeView.setText(dbHelper.getIntNewNotice() + "");
		} else {
			holder.tv_badgeView.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class GridHolder {
		ImageView iv;
		TextView tv_badgeView;
		TextView tv_name;
	}
}
