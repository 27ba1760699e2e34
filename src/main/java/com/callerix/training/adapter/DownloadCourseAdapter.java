/*
 * Binds a list of Resource records to list rows in one of three layouts, picked by the ismove and
 * ischild flags: a course card, a child-lesson entry or a file row. Row clicks open, download,
 * queue, cancel or delete each resource. Download state lives in the database through MyDbHelper,
 * as a status code and a progress value. Progress rings, download icons and HTTP handlers sit in
 * maps shared through MyApp and keyed by resource id, so DataRequestCallBack can update whichever
 * row currently shows that id. Clicks go through iv_status_click and downloadCourse. Each cancel,
 * success or failure may start waiting downloads. setList swaps the data and mode flags and
 * redraws.
 */
package com.callerix.training.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.pdf.MuPDFActivity;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.Download;
import com.callerix.training.bean.Resource;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.DownloadManager;
import com.callerix.training.download.DownloadService;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.ui.CourseListActivity;
import com.callerix.training.ui.DataManageActivity;
import com.callerix.training.ui.DownloadActivity;
import com.callerix.training.ui.PdfActivity;
import com.callerix.training.ui.VideoViewActivity;
import com.callerix.training.util.BitmapHelp;
import com.callerix.training.util.FileDelUtil;
import com.callerix.training.util.UIs;
import com.callerix.training.view.RoundProgressBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class DownloadCourseAdapter extends BaseAdapter {
	/**
	 * Status codes as returned by MyDbHelper.getDownloadStatus. setButtonStatus also accepts -1
	 * and draws it like NO_DOWNLOAD.
	 */
	final int DOWNLOADING = 1;
	final int WAIT = 2;
	final int NO_DOWNLOAD = 0;
	final int DOWNLOAD_COMPLETE = 3;
	private Activity ctx;
	private List<Resource> list;
	private LayoutInflater mInflater;
	/**
	 * Target file path: the resource directory plus the last URL segment, set by downloadCourse
	 * and removeResource.
	 */
	private String path;

	private MyDbHelper dbHelper;
	private DownloadManager downloadManager;
	private NetWorkUtil netWorkUtil;
	private BitmapUtils bitmapUtils;

	/**
	 * ischild selects the lesson layout; ismove without ischild selects the course card; otherwise
	 * the file row is used. When isonline is false, deleting a finished download also removes its
	 * row from the list.
	 */
	private boolean ischild = false;
	private boolean ismove = false;
	private boolean isonline = true;

	/**
	 * index is the highlighted child row. isFirst lets the very first click on position 0, which
	 * equals the default index, still start playback.
	 */
	private int index;
	private boolean isFirst = true;
	private int MyWidth = MyApp.getWidth();
	/**
	 * Assigned from MyApp's fields, so every adapter instance reads and writes the same maps.
	 */
	private Map<String, RoundProgressBar> pbMaps;
	private Map<String, ImageView> ivMaps;
	public static Map<String, HttpHandler<File>> downloadHandlers;

	public DownloadCourseAdapter(Activity context, List<Resource> docList,
			boolean type, boolean ismove, boolean isChild) {
		this.ctx = context;
		this.list = docList;
		// The type argument becomes isonline.
		this.isonline = type;
		this.ismove = ismove;
		this.ischild = isChild;

		dbHelper = MyDbHelper.getInstance(ctx);
		bitmapUtils = BitmapHelp.getBitmapUtils(ctx);

		// The same placeholder shows while a logo loads and when loading fails.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.course_bg_g);
		bitmapUtils.configDefaultLoadingImage(R.drawable.course_bg_g);

		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		netWorkUtil = NetWorkUtil.getInstance(context,
				(MyApp) context.getApplication());
		downloadManager = DownloadService.getDownloadManager(ctx
				.getApplicationContext());

		pbMaps = MyApp.pbMaps;
		ivMaps = MyApp.ivMaps;
		downloadHandlers = MyApp.downloadHandlers;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is. Each branch below sets the visibility of the layouts it
		// needs, so the reused row shows the right layout.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_download, null);
		}

		RelativeLayout rl_pb = (RelativeLayout) convertView.findViewById(R.id.rl_pb);
		final RoundProgressBar rPb = (RoundProgressBar) convertView.findViewById(R.id.rpb);

		final ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		final ImageView iv_to = (ImageView) convertView.findViewById(R.id.iv_to);

		RelativeLayout rlView = (RelativeLayout) convertView.findViewById(R.id.rlView);
		final View view = convertView.findViewById(R.id.view);

		RelativeLayout dataView = (RelativeLayout) convertView.findViewById(R.id.dataRl);
		ImageView iv_bg = (ImageView) convertView.findViewById(R.id.iv);
		TextView tv_title = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tv_size = (TextView) convertView.findViewById(R.id.tv_size);

		final RelativeLayout moveView = (RelativeLayout) convertView.findViewById(R.id.moveRl);
		TextView tv_Coursetitle = (TextView) convertView.findViewById(R.id.tv_Coursetitle);
		TextView tv_Courselecturer = (TextView) convertView.findViewById(R.id.tv_Courselecturer);
		TextView tv_Courseintroduction = (TextView) convertView.findViewById(R.id.tv_Courseintroduction);
		TextView tv_CourseDuration = (TextView) convertView.findViewById(R.id.tv_CourseDuration);
		final ImageView iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);

		LinearLayout ischildView = (LinearLayout) convertView.findViewById(R.id.ischildView);
		ImageView iv_childbg = (ImageView) convertView.findViewById(R.id.iv_bg);
		TextView tv_childtitle = (TextView) convertView.findViewById(R.id.tv_Courselisttitle);

		final Resource mResource = list.get(position);

		if (ismove && !ischild) {
			dataView.setVisibility(View.GONE);
			ischildView.setVisibility(View.GONE);
			moveView.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(mResource.getLogo())) {
				bitmapUtils.display(iv_logo, mResource.getLogo());
			}
			// Category entries (is_child 1) show an arrow instead of the download ring and icon.
			if (mResource.getIs_child()==1) {
				iv_to.setVisibility(View.VISIBLE);
				rPb.setVisibility(View.INVISIBLE);
				iv_down.setVisibility(View.INVISIBLE);
			} else {
				iv_to.setVisibility(View.INVISIBLE);
				rPb.setVisibility(View.VISIBLE);
				iv_down.setVisibility(View.VISIBLE);
			}
			
			// One-shot listener. If the card is narrower than the screen, it sizes the logo to 2/5
			// of the card width, with a 163:126 aspect ratio plus one pixel. For a width of 500
			// this gives 200 by 200*126/163+1 = 155. The flag makes later layout passes do
			// nothing.
			moveView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				boolean isFirst = true;

				@Override
				public void onGlobalLayout() {
					if (isFirst) {
						isFirst = false;
						int width = moveView.getWidth();
						if (width < MyWidth) {
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
									width * 2 / 5, width * 2 / 5 * 126 / 163 + 1);
							iv_logo.setLayoutParams(params2);
						}
					}
				}
			});

			String strLecturer = String.format(ctx.getResources().getString(R.string.tv_course_teacher), mResource.getLecturer());
			tv_Coursetitle.setText(mResource.getTitle());
			tv_Courselecturer.setText(strLecturer);
			tv_Courseintroduction.setText(mResource.getIntroduction());
			int duration = mResource.getDuration();
			String durationText = String.format(ctx.getResources().getString(R.string.tv_course_duration),
					duration);

			// Colours just the number inside the formatted duration. For duration 45 and the text
			// "Duration: 45 min", the span runs from index 10 to 12.
			int start = durationText.indexOf(String.valueOf(duration));
			int end = start + String.valueOf(duration).length();

			SpannableStringBuilder style = new SpannableStringBuilder(durationText);
			style.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.color_radiobutton)),start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_CourseDuration.setText(style);
		} else if (ischild) {
			moveView.setVisibility(View.GONE);
			dataView.setVisibility(View.GONE);
			ischildView.setVisibility(View.VISIBLE);
			view.setVisibility(View.GONE);
			tv_childtitle.setText(mResource.getTitle());
			// Only the row at index gets the highlight colour and icon. The others are reset,
			// which matters because views are recycled.
			if (index == position) {
				tv_childtitle.setTextColor(ctx.getResources().getColor(R.color.time));
				iv_childbg.setImageResource(R.drawable.ico_item3);
			} else {
				tv_childtitle.setTextColor(ctx.getResources().getColor(R.color.black));
				iv_childbg.setImageResource(R.drawable.ico_item0);
			}
		} else {
			moveView.setVisibility(View.GONE);
			ischildView.setVisibility(View.GONE);
			dataView.setVisibility(View.VISIBLE);
			String Resourcetype = mResource.getType();
			// Only these four types get an icon.
			if (Resourcetype.equals("PPT")) {
				iv_bg.setImageResource(R.drawable.ico_ppt);
			} else if (Resourcetype.equals("PDF")) {
				iv_bg.setImageResource(R.drawable.ico_pdf);
			} else if (Resourcetype.equals("MP3")) {
				iv_bg.setImageResource(R.drawable.ico_mp3);
			} else if (Resourcetype.equals("MP4")) {
				iv_bg.setImageResource(R.drawable.ico_mp4);
			}

			tv_title.setText(mResource.getTitle());
			tv_size.setText(mResource.getSize());
		}
		// Rows alternate backgrounds: even positions are white, odd positions gray.
		if ((position & 1) == 0) {
			convertView.setBackgroundResource(R.color.white);
		} else {
			convertView.setBackgroundResource(R.color.gray1);
		}

		final View itemView = convertView;
		// On first layout, sizes the side strip to 5 px wide and the row's height, then removes
		// itself, so a recycled row does not gather listeners.
		tv_title.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					boolean isFirst = true;

					@Override
					public void onGlobalLayout() {
						if (isFirst) {
							isFirst = false;
							LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
									5, itemView.getHeight());
							view.setLayoutParams(params2);
							tv_title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					}
				});

		// Draws the stored status first, then registers this row's ring and icon under the
		// resource id. Any views of a row that showed the id earlier are replaced, so callbacks
		// reach the visible ones.
		setButtonStatus(mResource, iv_down, rPb);
		putViewToMap(mResource.getId(), iv_down, rPb);
		
		rl_pb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A category opens CourseListActivity, with its own id passed as the category.
				if (mResource.getIs_child()==1) {
					Intent intent = new Intent(ctx,CourseListActivity.class);
					intent.putExtra("category", mResource.getId());
					ctx.startActivity(intent);
				} else {
					// The status is read again at click time, because it may have changed since
					// the row was bound.
					int status = dbHelper.getDownloadStatus(mResource.getId());
					iv_status_click(mResource, status, path, position);
				}
				
			}
		});
		
		rlView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In card mode, a lesson plays in VideoViewActivity. It uses the local file once
				// the download is complete, and the resource URL otherwise.
				if (ismove && !ischild) {
					if (mResource.getIs_child()==1) {
						Intent intent = new Intent(ctx,CourseListActivity.class);
						intent.putExtra("category", mResource.getId());
						ctx.startActivity(intent);
					} else {
						int status = dbHelper.getDownloadStatus(mResource.getId());
						Intent intent = new Intent(ctx,VideoViewActivity.class);
						intent.putExtra("resource", true);
						intent.putExtra("id", mResource.getId());
						if (status==DOWNLOAD_COMPLETE) {
							intent.putExtra("url",MyApp.getResourceDir() + "/"+ mResource.getFile_name());
							ctx.startActivity(intent);
						} else {
							intent.putExtra("url",mResource.getUrl());
							ctx.startActivity(intent);
						}
					}
				} else if (ischild) {
					// In child mode, only a different position (or the very first click) moves the
					// highlight and asks the host to play. ctx must be a CourseListActivity here.
					if (index != position || isFirst) {
						isFirst = false;
						index = position;
						notifyDataSetChanged();
						((CourseListActivity) ctx).PlayVideo(index);
					}
				} else {
					int status = dbHelper.getDownloadStatus(mResource.getId());
					String Resourcetype = mResource.getType();
					// Audio and video stream from the server when not downloaded: the server
					// prefix is joined with the resource's relative URL.
					if (Resourcetype.equals("MP3") || Resourcetype.equals("MP4")) {
						Intent intent = new Intent(ctx,VideoViewActivity.class);
						intent.putExtra("resource", true);
						intent.putExtra("id", mResource.getId());
						if (status==DOWNLOAD_COMPLETE) {
							intent.putExtra("url",MyApp.getResourceDir() + "/"+ mResource.getFile_name());
							ctx.startActivity(intent);
						} else {
							intent.putExtra("url","http://training.example/dzj" + mResource.getUrl());
							ctx.startActivity(intent);
						}
					} else if (status==DOWNLOAD_COMPLETE) {
						if (Resourcetype.equals("PPT")) {
							Intent intent = new Intent(ctx,MuPDFActivity.class);
							intent.putExtra("name", mResource.getFile_name());
							intent.setAction(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(MyApp.getResourceDir()+ "/"+ mResource.getFile_name()));
							ctx.startActivity(intent);
						} else if (Resourcetype.equals("PDF")) {
							Intent intent = new Intent(ctx,PdfActivity.class);
							intent.putExtra("name", mResource.getFile_name());
							intent.setAction(Intent.ACTION_VIEW);
							ctx.startActivity(intent);
						}
					} else {
						// Views are registered again just before the download, so progress lands
						// on this row.
						putViewToMap(mResource.getId(), iv_down, rPb);
						iv_status_click(mResource, status, path, position);
					}
				}
			}
		});

		return convertView;
	}
	
	//删除与下载
	protected void iv_status_click(final Resource mResource,int status, String path,final int position) {
		// A finished download asks for confirmation before deleting. Any other status tries to
		// download, but only when the network is available; otherwise a toast is shown.
		if (status==DOWNLOAD_COMPLETE) {
			new AlertDialog.Builder(ctx).setMessage("删除该下载内容").setCancelable(false)
			.setPositiveButton(ctx.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Deletion order: the database row, then the file if it resolves inside the
					// resource directory, then the list row in offline mode, then the host's
					// free-space display, then a redraw.
					dbHelper.deleteResource(mResource.getId());
					String filePath = MyApp.getResourceDir()+"/"+mResource.getFile_name();
					if (isInResourceDir(filePath)) {
						FileDelUtil.delFolder(filePath);
					}
					if (!isonline) {
						// Removes by the position captured when the row was bound.
						list.remove(position);
					}

					// The cast depends on mode: DataManageActivity when not ismove,
					// DownloadActivity when ismove.
					if (!ismove && !isonline) {
						((DataManageActivity) ctx).getFreeSpace();
					} else if (ismove && !isonline) {
						((DownloadActivity) ctx).getFreeSpace();
					}
					notifyDataSetChanged();
				}
            }).setNegativeButton(ctx.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            	public void onClick(DialogInterface dialog, int id) {
            		dialog.cancel();
            	}
            }).show();
		} else if (netWorkUtil.isNetworkAvailable()) {
			downloadCourse(mResource);
		} else {
			UIs.showToast(ctx, ctx.getResources().getString(R.string.network_not_available));
		}
	}
	
	//点击下载
	private void downloadCourse(final Resource mResource) {
		// For a fresh resource, the code saves a record already marked DOWNLOADING and deletes any
		// old file at the target path. The local status stays 0, so the call continues to the else
		// branch below. The father id is the resource's own id, or its category in child mode.
		int downloadStatus = dbHelper.getDownloadStatus(mResource.getId());
		if (downloadStatus == NO_DOWNLOAD) {
			Download download = new Download();
			download.setResource_id(mResource.getId());
			download.setStatus(DOWNLOADING);
			download.setCreate_time(getCurrentTime());
			download.setFather_id(mResource.getId());
			if (ischild) {
				download.setFather_id(mResource.getCategory());
			}
			dbHelper.saveDownloadResource(download);
			String[] split = mResource.getUrl().split("/");
			path = MyApp.getResourceDir() + "/"+ split[split.length-1];
			if (isInResourceDir(path)) {
				FileDelUtil.delFolder(path);
			}
		}

		// Tapping a running download cancels its handler, if one is registered, and drops its
		// maps, record and file. Then each waiting record is started while the database counts at
		// most one download running.
		if (downloadStatus == DOWNLOADING) {
			HttpHandler<File> httpHandler = downloadHandlers.get(mResource.getId());
			if (httpHandler != null) {
				httpHandler.cancel();
				removeResource(mResource);
				notifyDataSetChanged();
			}
			List<Download> waitList = dbHelper.getWaitDownload();
			if (waitList != null && waitList.size() > 0) {
				for (Download download : waitList) {
					if (dbHelper.getDownloadingCount() <= 1) {
						String resourceId = download.getResource_id();
						Resource DownloadResource = dbHelper.getResource(resourceId);
						downloadManager.downloadResource(DownloadResource,new DataRequestCallBack(resourceId));
					}
				}
			}
		} else {
			// With more than two counted as running, a WAIT entry is un-queued (set to NO_DOWNLOAD
			// and removed) and any other entry is marked WAIT. Below that limit, the download
			// starts now with a callback keyed by the resource id.
			if (dbHelper.getDownloadingCount() > 2) {
				if (downloadStatus == WAIT) {
					dbHelper.updateDownloadStatus(mResource.getId(),NO_DOWNLOAD);
					notifyDataSetChanged();
					removeResource(mResource);
				} else {
					dbHelper.updateDownloadStatus(mResource.getId(),WAIT);
					notifyDataSetChanged();
				}
			} else {
				downloadManager.downloadResource(mResource,new DataRequestCallBack(mResource.getId()));
			}
		}
	}

    /**
     * Clears the shared maps, the database row and the file. The name is the last URL segment,
     * the one the download was saved under: for "/a/b.mp4" the file is "b.mp4".
     */
    public void removeResource(Resource mResource) {
		removeDownloadMap(mResource.getId());
		dbHelper.deleteResource(mResource.getId());
		String url = mResource.getUrl();
		String[] split = url.split("/");
		path = MyApp.getResourceDir() + "/"+ split[split.length-1];
		if (isInResourceDir(path)) {
			FileDelUtil.delFolder(path);
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, so a name such as "../x" that leads outside
	 * the resource directory gives false. The added separator stops a sibling such as "dirX" from
	 * matching "dir". The directory itself also gives false. An IOException gives false, so
	 * nothing is deleted.
	 */
	private boolean isInResourceDir(String filePath) {
		try {
			String base = new File(MyApp.getResourceDir()).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 获得当前的时间
	public String getCurrentTime() {
		// A new formatter is built on each call, in the device's default time zone, producing text
		// such as "2000-01-31 13:05:09".
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	/* 设置按钮状态 */
	private void setButtonStatus(Resource mResource, ImageView iv_down,
			RoundProgressBar rPb) {
		// Icon per status: -1 and 0 show the normal icon with the ring at 0. 1 shows the wait icon
		// with the stored progress. 2 shows the wait icon with the ring at 0. 3 shows the delete
		// icon and hides the ring. Category cards in card mode keep the ring hidden. Any other
		// value leaves the views unchanged.
		switch (dbHelper.getDownloadStatus(mResource.getId())) {
		case -1:
			iv_down.setImageResource(R.drawable.download_normal);
			if (ismove && !ischild && mResource.getIs_child()==1) {
				rPb.setVisibility(View.INVISIBLE);
			}else {
				rPb.setVisibility(View.VISIBLE);
			}
			
			rPb.setProgress(0);
			break;
		case NO_DOWNLOAD:
			if (ismove && !ischild && mResource.getIs_child()==1) {
				rPb.setVisibility(View.INVISIBLE);
			}else {
				rPb.setVisibility(View.VISIBLE);
			}
			iv_down.setImageResource(R.drawable.download_normal);
			rPb.setProgress(0);
			break;
		case DOWNLOADING:
			if (ismove && !ischild && mResource.getIs_child()==1) {
				rPb.setVisibility(View.INVISIBLE);
			}else {
				rPb.setVisibility(View.VISIBLE);
			}
			int progress = dbHelper.getDownloadpb(mResource.getId());
			iv_down.setImageResource(R.drawable.download_wait);
			rPb.setProgress(progress);
			break;
		case WAIT:
			if (ismove && !ischild && mResource.getIs_child()==1) {
				rPb.setVisibility(View.INVISIBLE);
			}else {
				rPb.setVisibility(View.VISIBLE);
			}
			
			iv_down.setImageResource(R.drawable.download_wait);
			rPb.setProgress(0);
			break;
		case DOWNLOAD_COMPLETE:
			iv_down.setImageResource(R.drawable.download_del);
			rPb.setProgress(0);
			rPb.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	private void putViewToMap(String id,final ImageView iv_down,final RoundProgressBar rPb) {
		// Either branch ends with this row's views stored, so each id maps to the last-bound row.
		if (pbMaps.containsKey(id)&&pbMaps.get(id)!=rPb) {
			pbMaps.remove(id);
			pbMaps.put(id, rPb);
		}else {
			pbMaps.put(id, rPb);
		}
		if (ivMaps.containsKey(id)&&ivMaps.get(id)!=iv_down) {
			ivMaps.remove(id);
			ivMaps.put(id, iv_down);
		}else {
			ivMaps.put(id, iv_down);
		}
	}
	
	/**
	 * Called by removeResource and onSuccess once a download no longer needs its handler or views.
	 */
	public void removeDownloadMap(String downloadId) {
		downloadHandlers.remove(downloadId);
		pbMaps.remove(downloadId);
		ivMaps.remove(downloadId);
	}

	/* 下载进度条回调 */
	private class DataRequestCallBack extends RequestCallBack<File> {
		private String downloadId;

		public DataRequestCallBack(String resourceId) {
			this.downloadId = resourceId;
		}

		@Override
		public void onStart() {
			super.onStart();
			dbHelper.updateDownloadStatus(downloadId, DOWNLOADING);
			notifyDataSetChanged();
		}

		@Override
		public void onLoading(long total, long current, boolean isUploading) {
			super.onLoading(total, current, isUploading);
			// Multiplies in long before narrowing: current 3,000,000 of total 12,000,000 gives 25.
			int progress = (int) (current * 100 / total);
			dbHelper.updateDownloadProgress(downloadId, progress);
			// A row never shown, or already dropped from the map, has no ring to update.
			RoundProgressBar roundProgressBar = pbMaps.get(downloadId);
			if (roundProgressBar != null) {
				roundProgressBar.setProgress(progress);
			}
			
		}

		@Override
		public void onSuccess(ResponseInfo<File> responseInfo) {
			// On success, the record is marked complete and the registered row switches to the
			// delete icon with the ring hidden. The map entries are then dropped and waiting
			// downloads start while at most one counts as running.
			dbHelper.updateDownloadStatus(downloadId, DOWNLOAD_COMPLETE);
			RoundProgressBar roundProgressBar = pbMaps.get(downloadId);
			if (roundProgressBar != null) {
				roundProgressBar.setProgress(0);
				roundProgressBar.setVisibility(View.INVISIBLE);
				// The icon lookup relies on putViewToMap always registering the ring and icon
				// together.
				ivMaps.get(downloadId).setImageResource(R.drawable.download_del);
			}
			notifyDataSetChanged();

			removeDownloadMap(downloadId);

			List<Download> waitList = dbHelper.getWaitDownload();
			if (waitList != null && waitList.size() > 0) {
				for (Download download : waitList) {
					if (dbHelper.getDownloadingCount() <= 1) {
						String resourceId = download.getResource_id();
						Resource DownloadResource = dbHelper.getResource(resourceId);
						downloadManager.downloadResource(DownloadResource,
								new DataRequestCallBack(resourceId));
					}
				}
			}
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// The resource is loaded before its record is deleted, because removeResource needs
			// its URL to find the file.
			Resource resource = dbHelper.getResource(downloadId);
			dbHelper.deleteResource(downloadId);
			notifyDataSetChanged();
			removeResource(resource);

			List<Download> waitList = dbHelper.getWaitDownload();
			if (waitList != null && waitList.size() > 0) {
				for (Download download : waitList) {
					if (dbHelper.getDownloadingCount() <= 1) {
						String resourceId = download.getResource_id();
						Resource DownloadResource = dbHelper.getResource(resourceId);
						downloadManager.downloadResource(DownloadResource,new DataRequestCallBack(resourceId));
					}
				}
			}
		}
	}

	/**
	 * Keeps the current ischild mode. The overload below also sets it.
	 */
	public void setList(List<Resource> docList, Boolean isonline,Boolean ismove) {
		this.ismove = ismove;
		this.list = docList;
		this.isonline = isonline;
		notifyDataSetChanged();
	}

	public void setList(List<Resource> docList, boolean isonline,boolean ismove, boolean ischild) {
		this.ismove = ismove;
		this.list = docList;
		this.isonline = isonline;
		this.ischild = ischild;
		notifyDataSetChanged();
	}
}
