/*
 * Lets the user pick photos from the device's media library in two steps on one screen: first a
 * list of folders built from a MediaStore query, then a grid of the chosen folder's images.
 * Tapping a cell toggles the item's isSelected flag and adds or removes its path in one shared
 * list, capped at PublicWay.num, and the finish button shows the running count. Finishing returns
 * RESULT_OK with the paths under the image extra. Back from the grid returns to the folder list
 * instead of leaving.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.util.ImageBucket;
import com.callerix.training.util.ImageItem;
import com.callerix.training.util.PublicWay;
import com.callerix.training.util.UIs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 从手机相册选图：先选文件夹，再选图片（最多 PublicWay.num 张），完成后以 image 返回图片路径
 */
public class AlbumActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Folders appear in the order first seen in the query, which is sorted newest modified first,
	 * so the folder with the latest image comes first.
	 */
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	private ImageBucket bucket;
	/**
	 * One list of paths across all folders, so the limit counts the total number of picks and not
	 * the picks per folder.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ListView album_list;
	private GridView myGrid;
	private TextView ok_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.album);
		findViewById(R.id.iv_back).setOnClickListener(this);
		ok_button = (TextView) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		album_list = (ListView) findViewById(R.id.album_list);
		myGrid = (GridView) findViewById(R.id.myGrid);
		loadBuckets();
		album_list.setAdapter(new BucketAdapter());
		album_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Swaps the folder list for the grid in place. A new adapter is set so the grid
				// reads the bucket just chosen.
				bucket = buckets.get(position);
				album_list.setVisibility(View.GONE);
				myGrid.setVisibility(View.VISIBLE);
				myGrid.setAdapter(new ImageAdapter());
			}
		});
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ImageItem item = bucket.imageList.get(position);
				// Deselecting is always allowed; only a new pick is refused once the limit is
				// reached. With num 9, for example, a tenth new pick shows a toast and changes
				// nothing.
				if (!item.isSelected && selected.size() >= PublicWay.num) {
					UIs.showToast(activity, getResources().getString(R.string.only_choose_num, PublicWay.num));
					return;
				}
				item.isSelected = !item.isSelected;
				if (item.isSelected) {
					selected.add(item.imagePath);
				} else {
					selected.remove(item.imagePath);
				}
				((BaseAdapter) myGrid.getAdapter()).notifyDataSetChanged();
				showCount();
			}
		});
		showCount();
	}

	/**
	 * 从媒体库读出全部图片，按文件夹分组
	 */
	private void loadBuckets() {
		// LinkedHashMap keeps the folders in the cursor's newest-first order, and the lookup by
		// name merges rows from the same folder.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor leaves buckets empty, so the folder list shows no rows.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			// The indexes follow the columns array: 0 is the id, 1 the file path, 2 the folder
			// name.
			String name = cursor.getString(2);
			ImageBucket b = map.get(name);
			if (b == null) {
				b = new ImageBucket();
				b.bucketName = name;
				b.imageList = new ArrayList<ImageItem>();
				map.put(name, b);
			}
			ImageItem item = new ImageItem();
			item.imageId = cursor.getString(0);
			item.imagePath = cursor.getString(1);
			b.imageList.add(item);
			b.count++;
		}
		cursor.close();
		buckets.addAll(map.values());
	}

	private void showCount() {
		ok_button.setText(getResources().getString(R.string.tv_finish) + "(" + selected.size() + "/" + PublicWay.num + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back first leaves the grid. The screen closes only from the folder list.
			if (myGrid.getVisibility() == View.VISIBLE) {
				myGrid.setVisibility(View.GONE);
				album_list.setVisibility(View.VISIBLE);
			} else {
				finish();
			}
			break;
		case R.id.ok_button:
			Intent intent = new Intent();
			intent.putStringArrayListExtra("image", selected);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}

	class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plugin_camera_image_file, null);
			}
			ImageBucket b = buckets.get(position);
			((TextView) convertView.findViewById(R.id.album_name)).setText(b.bucketName);
			((TextView) convertView.findViewById(R.id.album_num)).setText(b.count + "");
			// Every bucket has at least one image, because a bucket is created only while a row is
			// being added to it, so index 0 always exists and serves as the cover.
			bitmapUtils.display((ImageView) convertView.findViewById(R.id.album_pic), b.imageList.get(0).imagePath);
			return convertView;
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return bucket.imageList.size();
		}

		@Override
		public Object getItem(int position) {
			return bucket.imageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.plugin_camera_select_imageview, null);
			}
			ImageItem item = bucket.imageList.get(position);
			bitmapUtils.display((ImageView) convertView.findViewById(R.id.album_iv), item.imagePath);
			convertView.findViewById(R.id.choosedbt).setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
