/*
 * Builds banner pages for recommendations: each page shows a logo loaded through BitmapUtils at
 * the width from MyApp.getWidth() and half that height. Tapping the logo starts
 * LearnCourseActivity with the recommendation's subject and course ids.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.Recommend;
import com.callerix.training.ui.LearnCourseActivity;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * Endless pager over the recommendations; page positions wrap around the list.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private Activity ctx;
	private List<Recommend> list;
	/**
	 * The list size is captured at construction, and instantiateItem maps pages with position %
	 * size, so later growth of the list is not reflected.
	 */
	private int size;
	private BitmapUtils bitmapUtils;

	public ViewPagerAdapter(Activity ctx, List<Recommend> list) {
		super();

		this.ctx = ctx;
		this.list = list;
		size = list.size();
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);
	}

	@Override
	public int getCount() {
		// A near-unbounded count lets the user keep swiping; with size 3, page 7 shows item 7 % 3
		// = 1.
		return Integer.MAX_VALUE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void startUpdate(ViewGroup container) {

	}

	@Override
	public float getPageWidth(int position) {
		return 1;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View view = LayoutInflater.from(ctx).inflate(
				R.layout.recommend_item, null);
		ImageView iv_hotinfo = (ImageView) view.findViewById(R.id.iv_hotinfo);
		int width = MyApp.getWidth();
		// Height is half the width, giving a 2:1 image box; a width of 1080 gives a box of 1080 by
		// 540.
		iv_hotinfo.setLayoutParams(new LinearLayout.LayoutParams(width, width / 2));
		final Recommend Info = list.get(position % size);
		String image_url = Info.getLogo();
		bitmapUtils
				.configDefaultLoadFailedImage(R.drawable.bg_hotinfo_image);
		bitmapUtils.configDefaultLoadingImage(R.drawable.bg_hotinfo_image);
		bitmapUtils.display(iv_hotinfo, image_url);
		// Adding at index 0 places each new page first among the container's children.
		container.addView(view, 0);
		iv_hotinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int subject_id;
				// course_id stays "0" for type 2 recommendations, while other types send the
				// recommendation's course id. The subject id is sent under the key "category".
				String course_id="0";
				if (Info.getType() == 2) {
					subject_id = Info.getSubject_id();
				} else {
					subject_id = Info.getSubject_id();
					course_id = Info.getCourse_id();
				}
				Intent intent = new Intent(ctx, LearnCourseActivity.class);
				intent.putExtra("category", subject_id);
				intent.putExtra("course_id", course_id);
				ctx.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public Parcelable saveState() {
		// Returning null means the pager keeps no adapter state across restores.
		return null;
	}
}
