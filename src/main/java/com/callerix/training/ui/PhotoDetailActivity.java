/*
 * Shows a swipeable pager of photos passed in through the intent, and lets the user like the photo
 * on screen. The intent's "type" picks the data: 0 reads a list of Photo into mList and shows the
 * uploader label and like button, while any other value reads a list of MyMultimedia into myList.
 * The pager listener keeps current_PageNum and the like icon in step with the visible page, and
 * raises a toast when the user drags past the first or last page. A tap on the like button starts
 * clickFavour, which calls the network and saves the returned value through dbHelper.setzan.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.training.R;
import com.callerix.training.adapter.PhotoViewAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Photo;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.training.util.UIs;

import java.util.List;

public class PhotoDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Index of the visible page: it starts from the intent's "position", onPageSelected updates
	 * it, and the edge toasts and the like click read it.
	 */
	private int current_PageNum;
	private List<Photo> mList;
	private List<MyMultimedia> myList;
	private ImageLoader mImageLoader;
	private Toast toast;
	private int type;
	private TextView tv;
	private Photo mPhotoDetail;
	private ImageView iv_zan;
	/**
	 * Latest ViewPager scroll state, kept so that onPageScrolled can tell a user drag from a page
	 * settling.
	 */
	private int currentPageScrollStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_detail);
		// With type 0 only mList is filled, and with any other value only myList is, so code
		// reading a list must check type first.
		type = getIntent().getIntExtra("type", 0);

		current_PageNum = getIntent().getIntExtra("position", 0);
		if (type == 0) {
			mList = (List<Photo>) getIntent().getSerializableExtra("listPhoto");
		} else {
			myList = (List<MyMultimedia>) getIntent().getSerializableExtra("listPhoto");
		}

		mImageLoader = new ImageLoader(this);
		findView();
	}

	private void findView() {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv = (TextView) findViewById(R.id.tv);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_title.setText(getResources().getString(R.string.person_detail));

		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		iv_zan.setOnClickListener(this);
		if (type == 0) {
			// The first page's like icon comes from the intent's Photo object, while later pages
			// read the stored record from dbHelper.
			mPhotoDetail = mList.get(current_PageNum);
			tv.setVisibility(View.VISIBLE);
			iv_zan.setVisibility(View.VISIBLE);
			tv.setText("上传者：" + mList.get(current_PageNum).getRealname());
			if (mPhotoDetail.getZan() == 0) {
				iv_zan.setImageResource(R.drawable.button_bg_dianzan);
			} else {
				iv_zan.setImageResource(R.drawable.button_bg_yizan);
			}
		}
		// The adapter gets both lists and type, so it can draw either kind of item from the same
		// starting position.
		PhotoViewAdapter mPhotoViewAdapter = new PhotoViewAdapter(this, getLayoutInflater(), mList, current_PageNum, mImageLoader, type, myList,netWorkUtil,dbHelper);

		ViewPager mViewPager = (ViewPager) findViewById(R.id.vp_photo);
		mViewPager.setAdapter(mPhotoViewAdapter);
		mViewPager.setCurrentItem(current_PageNum);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				current_PageNum = arg0;
				if (type == 0) {
					mPhotoDetail = mList.get(current_PageNum);
					tv.setText("上传者：" + mPhotoDetail.getRealname());
					int photo_id = mPhotoDetail.getId();
					// The stored record is read so that a like saved by setzan on this screen
					// shows up when the user returns to that page.
					Photo mPhoto = dbHelper.getPhoto(photo_id);
					if (mPhoto.getZan() == 0) {
						iv_zan.setImageResource(R.drawable.button_bg_dianzan);
					} else {
						iv_zan.setImageResource(R.drawable.button_bg_yizan);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// On the first page a drag gives an offset of 0 pixels, so zero offset while
				// dragging means the user is pulling past the edge; a toast is only made when none
				// exists or the last one is no longer showing, so repeated callbacks do not stack
				// toasts.
				if (current_PageNum == 0) {
					// 显示第一页
					if (arg2 == 0) {
						if (currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
							if (toast == null || !toast.getView().isShown()) {
								toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.first_page), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
				} else if ((type == 0 && current_PageNum == mList.size() - 1) || (type == 1 && current_PageNum == myList.size() - 1)) {
					// 显示最后一页
					if (arg2 == 0) {
						if (currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING) {
							if (toast == null || !toast.getView().isShown()) {
								toast = Toast.makeText(PhotoDetailActivity.this, getResources().getString(R.string.last_page), Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.CENTER, 0, 0);
								toast.show();
							}
						}
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				currentPageScrollStatus = arg0;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_zan:
			mPhotoDetail = mList.get(current_PageNum);
			Photo mPhoto = dbHelper.getPhoto(mPhotoDetail.getId());
			// The request is only sent when the stored zan value is 0, so tapping an already liked
			// photo does nothing.
			if (mPhoto.getZan() == 0) {
				try {
					if (netWorkUtil.isNetworkAvailable()) {
						new clickFavour().execute();
					} else {
						UIs.showToast(activity, getResources().getString(R.string.network_not_available));
					}
				} catch (Exception e) {
					UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				}
			}
			break;
		}
	}

	/**
	 * Sends the like off the UI thread and then reports the outcome on it.
	 */
	class clickFavour extends AsyncTask<String, Integer, Integer> {
		// The photo tapped, which stays the one liked if the user swipes on meanwhile.
		private final Photo photo = mPhotoDetail;

		@Override
		protected Integer doInBackground(String... params) {
			// -1 stands for no network or any exception, including a reply that is not a number.
			int result = -1;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String results = netWorkUtil.clickFavour(photo.getId() + "");
					result = Integer.parseInt(results);
				}
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// A reply of 0 counts as a refused like, and any other number counts as success and is
			// passed to setzan as its third argument.
			if (result == -1) {
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
			} else if (result == 0) {
				UIs.showToast(activity, "点赞失败!");
			} else {
				UIs.showToast(activity, "点赞成功!");
				// The identity check changes the icon only if the pager still shows the photo that
				// was liked.
				if (photo == mPhotoDetail) {
					iv_zan.setImageResource(R.drawable.button_bg_yizan);
				}
				dbHelper.setzan(photo.getId(), 1,result);
			}
		}

	}
}
