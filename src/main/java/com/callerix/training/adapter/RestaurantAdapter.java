/*
 * Feeds restaurant beans into a list view, one row per bean showing title, rest time and location,
 * with row views recycled through a holder tag.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Restaurant;

import java.util.ArrayList;

public class RestaurantAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private ArrayList<Restaurant> list;

	public RestaurantAdapter(Context c, ArrayList<Restaurant> mRestaurantList) {
		this.ctx = c;
		list = mRestaurantList;
		mInflater =(LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so item lookups go through the caller's own list.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RestaurantHolder holder=null;
		// A fresh row is inflated and its three text views are cached in a holder stored as the
		// tag. Recycled rows reuse that holder, so all three fields are rewritten on each call.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.restaurant_item, null);
			holder = new RestaurantHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_rest_time = (TextView) convertView.findViewById(R.id.tv_rest_time);
			holder.tv_location = (TextView) convertView.findViewById(R.id.tv_location);
			convertView.setTag(holder);
		} else {
			holder = (RestaurantHolder) convertView.getTag();
		}
		holder.tv_title.setText(list.get(position).getTitle());
		holder.tv_rest_time.setText(list.get(position).getRest_time());
		holder.tv_location.setText(list.get(position).getLocation());
		return convertView;
	}
	/**
	 * Replaces the whole list reference and asks the attached view to redraw with the new count.
	 */
	public void setList(ArrayList<Restaurant> mRestaurantList) {
		list = mRestaurantList;
		notifyDataSetChanged();
	}
	private class RestaurantHolder {
		TextView tv_title,tv_rest_time,tv_location;

	}
}
