/*
 * Supplies the pages of a photo pager in one of two modes: with type 1 each page decodes a local
 * file named by a multimedia title; otherwise each page shows a photo, decoded from the image
 * directory when a file for its URL exists there, else loaded by the image loader. Tapping the
 * delete icon on the logged-in user's own photo stores the page in index and asks for confirmation
 * in deletePhoto. On confirm it runs the deletePhoto task, which reads index and, on success,
 * removes the local record and finishes the activity.
 */
package com.callerix.training.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.bean.Photo;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.img.cache.ImageLoader;
import com.callerix.training.util.FileUtil;
import com.callerix.training.util.UIs;
import com.callerix.training.view.ZoomImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.List;

public class PhotoViewAdapter extends PagerAdapter {
	private BitmapDisplayConfig bigPicDisplayConfig;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private List<Photo> list;
	private List<MyMultimedia> mylist;
	/**
	 * Photo to delete; overwritten with the page position on each delete tap and read later by the
	 * deletePhoto task.
	 */
	private int index;
	private int type;
	private Activity ctx;
	private BitmapUtils bitmapUtils;
	private String mPath;
	private NetWorkUtil netWorkUtil;
	private MyDbHelper dbHelper;

	public PhotoViewAdapter(Activity ctx, LayoutInflater mInflater, List<Photo> list,
			int index, ImageLoader mImageLoader,int type,List<MyMultimedia> mylist,NetWorkUtil netWorkUtil,MyDbHelper dbHelper) {
		this.ctx = ctx;
		this.mInflater = mInflater;
		this.list = list;
		this.mylist=mylist;
		this.index = index;
		this.type = type;
		this.mImageLoader = mImageLoader;
		this.netWorkUtil = netWorkUtil;
		this.dbHelper = dbHelper;
	}

	@Override
	public int getCount() {
		return type == 0 ? list.size() : mylist.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		final Bitmap mBitmap;
		final View view = mInflater.inflate(R.layout.photo_detail_item, null);
		final ImageView iv_delete = (ImageView) view
				.findViewById(R.id.iv_delete);
		final ProgressBar pb_downloading = (ProgressBar) view
				.findViewById(R.id.pb_downloading);
		final ZoomImageView zoomImageView = (ZoomImageView) view
				.findViewById(R.id.div);
		// Local mode hides the spinner and the delete icon, and passes the decoded file to
		// FileUtil.rotateBitmap with the degree read from that same file.
		if (type == 1) {
			pb_downloading.setVisibility(View.GONE);
			iv_delete.setVisibility(View.GONE);
			mPath = MyApp.getPhotoDir() + "/" + mylist.get(position).getTitle();
			mBitmap = BitmapFactory.decodeFile(mPath);
			int degree = FileUtil.readPictureDegree(mPath);
			Bitmap bitmap = FileUtil.rotateBitmap(degree, mBitmap);
			zoomImageView.setImageBitmap(bitmap);
			
		} else {
			final Photo mPhotoDetail = list.get(position);
			String url = "http://training.example/dzj" + mPhotoDetail.getUrl();
			pb_downloading.setVisibility(View.GONE);
			// The path is the image directory plus the name FileUtil derives from the full URL, so
			// a saved copy is decoded instead of fetched.
			mPath = MyApp.getImgDir() + "/" + new FileUtil().getFileName(url);
			if (fileIsExists(mPath)) {
				mBitmap = BitmapFactory.decodeFile(mPath);
				zoomImageView.setImageBitmap(mBitmap);
			} else {
				mImageLoader.DisplayImage(url, zoomImageView, false);
			}
			// The delete icon is shown only when the photo's user id equals the logged-in user's
			// id.
			if (mPhotoDetail.getUser_id() == MyApp.login.getUser_id()) {
				iv_delete.setVisibility(View.VISIBLE);
				iv_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(netWorkUtil.isNetworkAvailable()) {
							// index must be set before deletePhoto, because the task reads it
							// rather than taking the position as a parameter.
							index=position;
							deletePhoto();
						}else {
							 UIs.showToast(ctx,ctx.getResources().getString(R.string.network_not_available));
						}
						
					}
				});
			} else {
				iv_delete.setVisibility(View.GONE);
			}
		}
		// The returned view is also the key that isViewFromObject matches and destroyItem removes.
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public void deletePhoto() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.multimedia_surelogout);
		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new deletePhoto().execute();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Returns true only when a file exists at the path; any exception, such as one from a null
	 * path, yields false.
	 */
	public boolean fileIsExists(String FilePath) {
		try {
			File f = new File(FilePath);
			if (!f.exists()) {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	class deletePhoto extends AsyncTask<String, Integer, Integer> {
		
		
		@Override
		protected Integer doInBackground(String... params) {
			Integer result;
			try {
				if(netWorkUtil.isNetworkAvailable()) {
					String mString=netWorkUtil.deletePhoto(list.get(index).getId()+"");
					// A non-numeric reply or any other exception becomes -1, the same code as no
					// network.
					result = Integer.parseInt(mString);
				}else {
					result=-1;
				}
			} catch (Exception e) {
				result=-1;
			}
			return result;

		}
	
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Example: reply 0 shows the failure message; reply 5, or any value besides -1 and 0,
			// shows success, deletes that id from the local database and finishes the activity.
			if(result==-1) {
				 UIs.showToast(ctx,ctx.getResources().getString(R.string.network_not_available));
			} else if (result == 0) {
				UIs.showToast(ctx,
						"删除失败!");
			} else {
				UIs.showToast(ctx,
						"删除成功!");
				dbHelper.deletePhoto(list.get(index).getId());
				ctx.finish();
			}
		}

	}
}
