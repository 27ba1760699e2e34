/*
 * Lists categories, each with a name, an image loaded by xUtils BitmapUtils, and a course-count
 * line whose number is drawn in a highlight color. Rows are recycled through an annotated holder.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Category;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Category> list;
	private BitmapUtils bitmapUtils;

	public SubjectAdapter(Context c, List<Category> mlist) {
		this.ctx = c;
		list = mlist;
		mInflater = (LayoutInflater) ctx
				.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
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
		SubjectHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_subject, null);
			holder = new SubjectHolder();
			// ViewUtils fills each @ViewInject field of the holder with the child view of that id.
			ViewUtils.inject(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (SubjectHolder) convertView.getTag();
		}
		Category mCategory = list.get(position);
		holder.tv_title.setText(mCategory.getName());
		int count = mCategory.getCourse_count();
		String tv_count = String.format(
				ctx.getResources().getString(R.string.tv_course_count), count);
		// The span covers the first occurrence of the count's digits in the formatted text. For a
		// count of 12 in a string where "12" starts at index 3, start is 3 and end is 5.
		int start = tv_count.indexOf(String.valueOf(count));
		int end = start + String.valueOf(count).length();
		SpannableStringBuilder sp = new SpannableStringBuilder(tv_count);
		// SPAN_EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge.
		sp.setSpan(
				new ForegroundColorSpan(ctx.getResources().getColor(
						R.color.color_radiobutton)), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tv_num.setText(sp);
		// The same drawable serves as both loading and failure placeholder, set on this adapter's
		// BitmapUtils before each display call.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_subject_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_subject_image);
		bitmapUtils.display(holder.iv_logo, mCategory.getUrl());
		return convertView;
	}

	/**
	 * Replaces the category list and refreshes the view.
	 */
	public void setList(List<Category> mlist) {
		list = mlist;
		notifyDataSetChanged();
	}

	private class SubjectHolder {
		@ViewInject(R.id.tv_title)
		TextView tv_title;
		@ViewInject(R.id.tv_num)
		TextView tv_num;
		@ViewInject(R.id.iv_logo)
		ImageView iv_logo;
	}
}
