/*
 * Shows a grid of the user's stored videos or photos and lets the user add one with the system
 * camera or delete several at once. The "type" extra picks the album: 2 means videos and any other
 * value means photos. findList loads the rows for that type from dbHelper and prunes every row
 * whose file is gone. It runs on create, on restart and after each successful capture. A capture
 * gets a 32-character id in onClick, the camera writes to "<id>.mp4" or "<id>.jpg", and
 * onActivityResult stores a row under that same id and file name.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.MyMultimediaAdapter;
import com.callerix.training.bean.MyMultimedia;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 我的相册
 */
public class MultimediaActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request codes that route the camera results in onActivityResult; a video capture returns
	 * under 2 and a photo capture under 1.
	 */
	private static final int REQUEST_CODE_CAPTURE_IMAGE = 1;
	private static final int REQUEST_CODE_TAKE_VIDEO = 2;
	private ImageView iv_Multimedia;
	private RelativeLayout rl_del;
	private MyMultimediaAdapter mAdapter;
	private TextView tv_edit;
	private List<MyMultimedia> mList;
	/**
	 * 2 selects the video folder, icon and title; any other value selects the photo ones, and it
	 * is also the type passed to the database query.
	 */
	private int type;
	/**
	 * Id of the capture in progress, set just before the camera starts and read when its result
	 * arrives.
	 */
	private String MultimediaUuid;
	/**
	 * While true, grid taps toggle an item's selection instead of opening it.
	 */
	private boolean isEdit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// With no extra the screen defaults to the video album.
		type = getIntent().getIntExtra("type", 2);
		// A screen rebuilt while the camera ran keeps the id the capture is saved under.
		if (savedInstanceState != null) {
			MultimediaUuid = savedInstanceState.getString("MultimediaUuid");
		}
		findView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("MultimediaUuid", MultimediaUuid);
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_Multimedia = (ImageView) findViewById(R.id.iv_group);
		ImageView iv_del = (ImageView) findViewById(R.id.iv_del);
		rl_del = (RelativeLayout) findViewById(R.id.rl_del);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_edit.setText("编辑");
		iv_Multimedia.setVisibility(View.VISIBLE);
		iv_del.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		iv_Multimedia.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		mList=dbHelper.getMyMediaList(type);
		if (type == 2) {
			iv_Multimedia.setImageResource(R.drawable.button_luxiang);
			tView.setText(getResources().getString(R.string.video_album));
		} else {
			iv_Multimedia.setImageResource(R.drawable.button_zhaoxiang);
			tView.setText(getResources().getString(R.string.photo_album));
		}
		PullToRefreshGridView mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo);
		// Pull-to-refresh is turned off, so the widget acts as a plain grid.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		GridView mGridView = mPullToRefreshGridView.getRefreshableView();
		// Must run before the adapter is built, because the adapter takes the list findList leaves
		// in mList. tv_edit must already be found, since findList sets its visibility.
		findList();
		mAdapter = new MyMultimediaAdapter(type,this, mList);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isEdit) {// 删除列表多项选择
					mAdapter.choiceState(position);
				} else {
					if (type == 2) {// 播放
						Intent intent = new Intent(MultimediaActivity.this, VideoViewActivity.class);
						intent.putExtra("resource", false);
						intent.putExtra("title", mList.get(position).getTitle());
						// The stored title is the file name inside the video folder, so it is
						// joined to that folder to form the path.
						intent.putExtra("url", MyApp.getVideoDir()+"/"+mList.get(position).getTitle());
						startActivity(intent);
					} else {// 查看图片
						Intent intent = new Intent(MultimediaActivity.this, PhotoDetailActivity.class);
						intent.putExtra("position", position);
						// The whole list goes with the tapped index, so the list object must be
						// serializable for the extra.
						intent.putExtra("listPhoto", (Serializable) mList);
						intent.putExtra("type", 1);
						startActivity(intent);
					}
				}
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Files may have been added or removed while the screen was hidden, so the list is rebuilt
		// and handed to the adapter.
		findList();
		mAdapter.setMultimedia(mList);
	}

	/**
	 * Keeps the list in step with disk. For example, with rows a, b, c where b's file is missing,
	 * b is deleted from the database and the list, and then i steps back so c, now at index 1, is
	 * still checked.
	 */
	private void findList() {
		mList = dbHelper.getMyMediaList(type);
		if (mList != null && mList.size() > 0) {
			tv_edit.setVisibility(View.VISIBLE);
			for (int i = 0; i < mList.size(); i++) {
				MyMultimedia myMultimedia = mList.get(i);
				String title = myMultimedia.getTitle();
				File mFile;
				if (type == 2) {
					mFile = new File(MyApp.getVideoDir(), title);
				} else {
					mFile = new File(MyApp.getPhotoDir(), title);
				}
				if (!mFile.exists()) {
					dbHelper.deleteMyMedia(myMultimedia.getUuid());
					mList.remove(i);
					// Without this step the element that shifted into slot i would be skipped.
					i--;
				}
			}
		} else {
			// A null or empty result becomes an empty list, so the adapter and click handler never
			// see null; the edit button hides because there is nothing to edit.
			mList = new ArrayList<MyMultimedia>();
			tv_edit.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_CAPTURE_IMAGE:
			// RESULT_OK alone is trusted here. If no file ended up at the capture path, the
			// findList call below deletes the new row again.
			if (resultCode == RESULT_OK) {// 拍照返回
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				MyMultimedia mPhoto = new MyMultimedia();
				// MultimediaUuid was set in onClick just before the camera started, and kept
				// through onSaveInstanceState. The row therefore shares its id with the capture
				// file name, and the title equals that file name.
				mPhoto.setUuid(MultimediaUuid);
				mPhoto.setType(type);
				// MyApp.login must hold the logged-in user at this point.
				mPhoto.setUser_id(MyApp.login.getUser_id());
				mPhoto.setTitle(MultimediaUuid + ".jpg");
				mPhoto.setCreatetime(time);
				dbHelper.saveMyMedia(mPhoto);
				// The list is reloaded rather than appended, so the new row shows up through the
				// same query and file check as every other row.
				findList();
				mAdapter.setMultimedia(mList);
			}
			break;
		case REQUEST_CODE_TAKE_VIDEO:
			if (resultCode == RESULT_OK) {// 录像返回
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String time = sdf.format(new Date());
				MyMultimedia mVideo = new MyMultimedia();
				mVideo.setUuid(MultimediaUuid);
				mVideo.setType(type);
				mVideo.setUser_id(MyApp.login.getUser_id());
				mVideo.setTitle(MultimediaUuid + ".mp4");
				mVideo.setCreatetime(time);
				dbHelper.saveMyMedia(mVideo);
				findList();
				mAdapter.setMultimedia(mList);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_group:// 添加
			String uuid = UUID.randomUUID().toString();
			// The four hyphens of the random UUID are cut out:
			// "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
			// That string is both the row id and the file's base name.
			MultimediaUuid = uuid.substring(0, 8) + uuid.substring(9, 13) + uuid.substring(14, 18)
					+ uuid.substring(19, 23) + uuid.substring(24);
			if (type == 2) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				String fileName = MultimediaUuid + ".mp4";
				// The output file name must match the title saved in onActivityResult, or findList
				// will later prune the row.
				File out = new File(MyApp.getVideoDir(), fileName);
				Uri uri = Uri.fromFile(out);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);// 设置视频质量，0为最low,1为最高的质量
				startActivityForResult(intent, REQUEST_CODE_TAKE_VIDEO);
			} else {
				Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				String fileName = MultimediaUuid + ".jpg";
				File out = new File(MyApp.getPhotoDir(), fileName);
				Uri uri = Uri.fromFile(out);
				imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri); // set
																			// the
																			// image
																			// file
																			// name
				imageCaptureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
				startActivityForResult(imageCaptureIntent, REQUEST_CODE_CAPTURE_IMAGE);
			}
			break;
		// Toggles edit mode. The delete bar shows and the add button goes INVISIBLE, which keeps
		// its space in the layout; leaving edit mode reverses both.
		case R.id.tv_edit:
			if (isEdit) {
				isEdit = false;
				tv_edit.setText("编辑");
				rl_del.setVisibility(View.GONE);
				iv_Multimedia.setVisibility(View.VISIBLE);
			} else {
				isEdit = true;
				tv_edit.setText("取消");
				rl_del.setVisibility(View.VISIBLE);
				iv_Multimedia.setVisibility(View.INVISIBLE);
			}
			mAdapter.IsEdit(isEdit);
			// The edit button stays visible only while the adapter has items.
			if (mAdapter.getCount() > 0) {
				tv_edit.setVisibility(View.VISIBLE);
			} else {
				tv_edit.setVisibility(View.GONE);
			}
			break;
		case R.id.iv_del:// 删除
			// The adapter removes the items chosen in edit mode.
			mAdapter.del();
			break;
		default:
			break;
		}
	}
}
