/*
 * Fills a grid of class album photos, each showing its image, the uploader's name and the like
 * count. Images load through BitmapUtils from a fixed server base plus the photo's url path, and
 * setPhoto swaps the list and redraws.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Photo;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 班级相册网格：照片、上传者和点赞数
 */
public class PhotoAdapter extends BaseAdapter {
	private Context ctx;
	private LayoutInflater mInflater;
	private List<Photo> list;
	private BitmapUtils bitmapUtils;

	public PhotoAdapter(Context c, List<Photo> photos) {
		this.ctx = c;
		list = photos;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.photo_item, null);
		}
		Photo mPhoto = list.get(position);
		// Placeholder and failure images are set on the shared BitmapUtils before every display
		// call, so the loading and failed states both show the same default picture.
		bitmapUtils.configDefaultLoadingImage(R.drawable.course_bg_g);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.course_bg_g);
		bitmapUtils.display((ImageView) convertView.findViewById(R.id.iv), "http://training.example/dzj" + mPhoto.getUrl());
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mPhoto.getRealname());
		((TextView) convertView.findViewById(R.id.tv_zan)).setText(mPhoto.getZan_count() + "");
		return convertView;
	}

	public void setPhoto(List<Photo> photos) {
		list = photos;
		notifyDataSetChanged();
	}
}
