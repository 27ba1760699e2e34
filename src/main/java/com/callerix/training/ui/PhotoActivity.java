/*
 * Shows the class photo wall, backed by the local database, and keeps it in step with the server.
 * onCreate syncs starting from the newest stored photo id: downloadNewPhoto posts that id, parse
 * stores new and deleted photos into dbHelper, and download is then always called to refresh like
 * counts and reload the grid. Pull-down repeats the sync and merges the result into the in-memory
 * list, while pull-up only reads more rows from the database. Uploads start from a popup: the
 * camera or album result fills list, ysImage rotates and re-saves each file off the main thread,
 * and uploadPhoto posts them and resyncs on success.
 */
package com.callerix.training.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.PhotoAdapter;
import com.callerix.training.bean.MyPhotoComparator;
import com.callerix.training.bean.Photo;
import com.callerix.training.util.BitmapCompress;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from an album result.
	 */
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

	private PullToRefreshGridView mPullToRefreshGridView;
	private GridView mGridView;
	private PhotoAdapter photoAdapter;
	private List<Photo> photos = new ArrayList<Photo>();
	/**
	 * Page size: the first load reads 20 rows from the database, and each pull-up asks for 20 more
	 * than are currently shown.
	 */
	private int count = 20;
	private SelectPicPopupWindow menuWindow;

	/**
	 * Set on every popup button press and read back in onActivityResult for a camera result,
	 * because the camera writes its image into this file.
	 */
	private File sdcardTempFile;
	private String fileName;

	private ProgressDialog m_Dialog;

	/**
	 * Filled by ysImage with the paths of the re-saved files and handed to uploadPhoto.
	 */
	public ArrayList<String> listPhoto;

	/**
	 * Highest photo id stored locally, sent as the id parameter of the sync request.
	 */
	private int paramsId;

	private View top_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);

		findView();

		// 调用相机弹出的popupwindow
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 为popupWindow设置dismiss监听事件
		menuWindow.setOnDismissListener(new poponDismissListener());

		// Type 1 means that after the sync the grid is simply reloaded from the database rather
		// than merged.
		paramsId = dbHelper.getMaxPhotoId();

		downloadNewPhoto(paramsId, 1);

	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView iv_photo = (ImageView) findViewById(R.id.iv_group);
		top_view = findViewById(R.id.top_view);

		iv_photo.setImageResource(R.drawable.button_camera);
		iv_photo.setVisibility(View.VISIBLE);
		iv_photo.setOnClickListener(this);
		iv_back.setOnClickListener(this);

		String name = getIntent().getStringExtra("name");
		tView.setText(name);

		mPullToRefreshGridView = (PullToRefreshGridView) findViewById(R.id.gv_photo);
		mGridView = mPullToRefreshGridView.getRefreshableView();

		// BOTH enables pull-down, which runs a server sync with merge (type 2), and pull-up, which
		// loads more local rows.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				downloadNewPhoto(dbHelper.getMaxPhotoId(), 2);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				new GetOldDataTask().execute();
			}

		});

		photoAdapter = new PhotoAdapter(PhotoActivity.this, photos);
		mGridView.setAdapter(photoAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
				int photoId = photos.get(position).getId();
				intent.putExtra("id", photoId);
				intent.putExtra("position", position);
				// The whole current list is passed so the detail screen can page through it from
				// position; the cast requires photos to be a serializable list implementation.
				intent.putExtra("listPhoto", (Serializable) photos);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to this screen reloads only the first count rows, so any extra rows loaded
		// by pull-ups are dropped.
		photos = dbHelper.getPhotos(count);
		photoAdapter.setPhoto(photos);
		mPullToRefreshGridView.onRefreshComplete();
	}

	/**
	 * Pull-up handler. The background step only waits one second and always returns 0.
	 * onPostExecute, on the main thread, then widens the read by count rows; for example, 20 shown
	 * becomes a read of 40.
	 */
	class GetOldDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {

			switch (result) {
			case 0:
				photos = dbHelper.getPhotos(photos.size() + count);
				photoAdapter.setPhoto(photos);
				break;
			}
			mPullToRefreshGridView.onRefreshComplete();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.iv_group:
			// top_view stays visible while the popup is open and is hidden again by
			// poponDismissListener.
			top_view.setVisibility(View.VISIBLE);
			menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;

		default:
			break;
		}
	}

	/*
	 * 执行拍照上传或本地相册上传 onClick
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		/*
		 * android.provider.MediaStore.ACTION_IMAGE_CAPTURE:
		 * MediaStore.EXTRA_OUTPUT
		 */
		public void onClick(View v) {
			menuWindow.dismiss();
			// 设置图片成为本地文件的JPEG。
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = sDateFormat.format(new java.util.Date());
			// Each press creates a fresh timestamped file under the photo directory, even for the
			// album choice; the camera writes into it through EXTRA_OUTPUT.
			fileName = MyApp.getPhotoDir() + "/" + "pic_" + date + ".jpg";
			sdcardTempFile = new File(fileName);
			if (!sdcardTempFile.getParentFile().exists()) {
				sdcardTempFile.getParentFile().mkdirs();
			}
			if (!sdcardTempFile.exists()) {
				try {
					sdcardTempFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			switch (v.getId()) {
			// 拍照上传
			case R.id.btn_take_photo:
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
				break;
			// 本地相册上传
			case R.id.btn_pick_photo:
				Intent intent1 = new Intent(PhotoActivity.this, AlbumActivity.class);
				startActivityForResult(intent1, SELECT_PIC_BY_PICK_PHOTO);
				break;
			default:
				break;
			}
		}
	};

	private List<String> list = new ArrayList<String>();

	/**
	 * Posts the user, the class and each file as image0, image1, and so on in one multipart
	 * request. A body of "1" counts as success and triggers a merging resync. m_Dialog must
	 * already be showing, because both callbacks dismiss it.
	 */
	public void uploadPhoto(ArrayList<String> strList) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		params.addBodyParameter("title", "");
		for (int j = 0; j < strList.size(); j++) {
			params.addBodyParameter("image" + j, new File(strList.get(j)));
		}

		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://app.training.example/dzj/device/photo!upload.action", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				m_Dialog.dismiss();
				if (result.equals("1")) {
					UIs.showToast(activity, "上传成功");
					paramsId = dbHelper.getMaxPhotoId();
					downloadNewPhoto(paramsId, 2);
				} else {
					UIs.showToast(activity, "上传失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				m_Dialog.dismiss();
				UIs.showToast(activity, "上传失败");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Album result: AlbumActivity returns the chosen paths under "image", and nothing is
		// uploaded if that list is missing.
		if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_PICK_PHOTO) {
			if (null == data) {
				Toast.makeText(this, "选择图片文件出错!", Toast.LENGTH_LONG).show();
				return;
			} else {
				list = data.getStringArrayListExtra("image");
				if (null != list) {
					// The dialog is cancelable and stays up until a callback in uploadPhoto
					// dismisses it.
					m_Dialog = ProgressDialog.show(PhotoActivity.this, "请等待...", "正在上传中...", true, true);
					new ysImage().execute();
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == SELECT_PIC_BY_TAKE_PHOTO) {
			// The camera saves the photo to fileName, whether or not it also returns an intent.
			if (null != fileName) {
				// 把单张图片作为数组中唯一的一张图片
				list.removeAll(list);
				list = new ArrayList<String>();
				list.add(fileName);
				m_Dialog = ProgressDialog.show(PhotoActivity.this, "请等待...", "正在上传中...", true, true);
				new ysImage().execute();
			} else {
				Toast.makeText(this, "请重新拍照上传!", Toast.LENGTH_LONG).show();
				return;
			}
		}

	}

	/**
	 * Runs on a worker thread over the shared list field, so list must not change until the upload
	 * starts. The resulting paths are passed to uploadPhoto back on the main thread.
	 */
	class ysImage extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			listPhoto = new ArrayList<String>();
			for (int j = 0; j < list.size(); j++) {
				// A photo stored rotated is turned upright before it is shrunk for the upload.
				Bitmap bm = BitmapCompress.rotateBitmap(BitmapCompress.readPictureDegree(list.get(j)),
						BitmapFactory.decodeFile(list.get(j)));
				// saveBitmap receives the source path, and the path it returns is the one that
				// gets uploaded.
				String newPath = BitmapCompress.saveBitmap(bm, list.get(j));
				listPhoto.add(newPath);
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			uploadPhoto(listPhoto);
		}
	}

	/**
	 * Fetches like counts for the class into a JSON file, stores them through parse, then reloads
	 * the first count rows. On failure it still reloads from the database, so the refresh
	 * indicator is always cleared.
	 */
	public void download() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		final String url = "http://app.training.example/dzj/device/photo!zancount.action";
		final String target = MyApp.getJsonDir() + "/photo_zan.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, true, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				parse.getPhotosZanCount(target, dbHelper);
				photos = dbHelper.getPhotos(count);
				photoAdapter.setPhoto(photos);
				mPullToRefreshGridView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				photos = dbHelper.getPhotos(count);
				photoAdapter.setPhoto(photos);
				mPullToRefreshGridView.onRefreshComplete();
			}
		});
	}

	public void downloadNewPhoto(int paramsId, final int type) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		params.addBodyParameter("id", paramsId + "");
		// The request's count and type are fixed here; the method's own type argument only decides
		// how the result is shown.
		params.addBodyParameter("count", 99999 + "");
		params.addBodyParameter("type", 2 + "");
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");

		final String url = "http://app.training.example/dzj/device/photo.action";
		final String target = MyApp.getJsonDir() + "/photo.json";
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params, true, new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Parsing also writes into dbHelper, and the reload in download later reads from
				// it.
				List<Photo> list = parse.getListPhotos(target, dbHelper);
				int[] delPhotos = parse.getDelPhotos(target, dbHelper);

				// Started before the grid update. When it succeeds, it replaces photos with the
				// first count rows from the database, so the merged list below is shown only until
				// then.
				download();

				if (type == 1) {
					photos = dbHelper.getPhotos(count);
					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				} else {
					// Drops deleted ids from the in-memory list. After a removal, i steps back so
					// the item shifted into that slot is checked too; for example, with ids 5 and
					// 6 both deleted, both are removed.
					if (delPhotos != null) {
						for (int i = 0; i < photos.size(); i++) {
							int id = photos.get(i).getId();
							for (int j = 0; j < delPhotos.length; j++) {
								if (id == delPhotos[j]) {
									photos.remove(i);
									// 删除后下一项移到当前位置，需要重新检查
									i--;
									break;
								}
							}
						}
					}

					// Adds only photos not already present; contains compares using Photo's
					// equals.
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							Photo mJsonPhoto = list.get(i);
							if (!photos.contains(mJsonPhoto))
								photos.add(mJsonPhoto);
						}
					}

					MyPhotoComparator myComparator = new MyPhotoComparator();
					// Re-sorts after new photos were appended at the end, so the list follows the
					// comparator's order.
					Collections.sort(photos, myComparator);

					photoAdapter.setPhoto(photos);
					mPullToRefreshGridView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

				// Even when the sync fails, download still runs and reloads the grid from the
				// database.
				download();
			}
		});
	}

	/**
	 * 实现PopupWindow监听用户按或点击了空白屏幕、Back或Home事件以隐藏上传照片、评论浮层。
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			// Hides the overlay however the popup closes, including when a popup button dismisses
			// it.
			top_view.setVisibility(View.GONE);
		}

	}
}
