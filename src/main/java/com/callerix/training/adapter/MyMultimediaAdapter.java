/*
 * Shows a grid of the user's saved videos or photos and lets the user pick some in edit mode and
 * delete them. type picks the thumbnail (a fixed video icon for 2, the decoded file for any other
 * value) and the folder that file() resolves titles in. IsEdit turns edit mode on or off and
 * clears the picks, choiceState toggles one pick by uuid, and del removes every picked item from
 * disk, database and list, then redraws.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.db.MyDbHelper;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 我的视频（type 2）与我的照片（type 3）网格；编辑状态下点选，del() 删除选中的文件和记录
 */
public class MyMultimediaAdapter extends BaseAdapter {
	private int type;
	private Context ctx;
	private LayoutInflater mInflater;
	private List<MyMultimedia> list;
	private boolean isEdit;
	/**
	 * Picks are stored by uuid, not position, so each pick stays with the same item.
	 */
	private Set<String> chosen = new HashSet<String>();

	public MyMultimediaAdapter(int type, Context c, List<MyMultimedia> mList) {
		this.type = type;
		this.ctx = c;
		mInflater = LayoutInflater.from(c);
		list = mList;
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
			convertView = mInflater.inflate(R.layout.item_published_grida, null);
		}
		MyMultimedia mMedia = list.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		if (type == 2) {
			image.setImageResource(R.drawable.icon_video);
		} else {
			// The whole image file is decoded again on every bind.
			image.setImageBitmap(BitmapFactory.decodeFile(file(mMedia).getPath()));
		}
		((TextView) convertView.findViewById(R.id.tv_name)).setText(mMedia.getCreatetime());
		// The check mark shows only in edit mode and only for a picked uuid.
		convertView.findViewById(R.id.iv_check)
				.setVisibility(isEdit && chosen.contains(mMedia.getUuid()) ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public void IsEdit(boolean isEdit) {
		this.isEdit = isEdit;
		chosen.clear();
		notifyDataSetChanged();
	}

	/**
	 * 选中或取消选中一项
	 */
	public void choiceState(int position) {
		String uuid = list.get(position).getUuid();
		// Set.remove returns false when the uuid was not picked, so this toggles: the first call
		// adds it and the second removes it.
		if (!chosen.remove(uuid)) {
			chosen.add(uuid);
		}
		notifyDataSetChanged();
	}

	/**
	 * 删除选中的文件和记录
	 */
	public void del() {
		MyDbHelper dbHelper = MyDbHelper.getInstance(ctx);
		// Walks backward so list.remove(i) never shifts an item that has not been visited yet;
		// with three items where 0 and 2 are picked, index 2 goes first, then index 0.
		for (int i = list.size() - 1; i >= 0; i--) {
			MyMultimedia mMedia = list.get(i);
			if (chosen.contains(mMedia.getUuid())) {
				file(mMedia).delete();
				dbHelper.deleteMyMedia(mMedia.getUuid());
				list.remove(i);
			}
		}
		chosen.clear();
		notifyDataSetChanged();
	}

	public void setMultimedia(List<MyMultimedia> mList) {
		list = mList;
		notifyDataSetChanged();
	}

	private File file(MyMultimedia mMedia) {
		// Example: type 2 and title a.mp4 give a.mp4 inside MyApp.getVideoDir(); any other type
		// uses MyApp.getPhotoDir().
		return new File(type == 2 ? MyApp.getVideoDir() : MyApp.getPhotoDir(), mMedia.getTitle());
	}
}
