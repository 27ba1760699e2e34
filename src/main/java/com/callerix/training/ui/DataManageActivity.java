/*
 * Shows the training resources of one category, picked from the screen title, under two tabs: all
 * resources and those already downloaded. Lists are read from the local database through dbHelper.
 * When the network is up, a background task first asks the server for the category's resources. On
 * success it parses the saved resource.json into the database before the list is read again. The
 * downloaded tab also shows a storage bar filled by getFreeSpace.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.FileUtil;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataManageActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.mList)
	ListView mListView;

	@ViewInject(R.id.pb_size)
	ProgressBar pb_size;
	@ViewInject(R.id.pb_tv)
	TextView pb_tv;
	private String jsonPath;
	private int index;
	/**
	 * Category code passed to the database queries as a string: 1, 3 or 4, set from the title in
	 * onCreate, and left at 0 when the title matches none of them.
	 */
	private int category;
	@ViewInject(R.id.rg_study)
	RadioGroup rg_study;
	@ViewInject(R.id.online)
	RadioButton rb_online;
	@ViewInject(R.id.offline)
	RadioButton rb_offline;
	@ViewInject(R.id.download_bottom)
	RelativeLayout download_bottom;
	private DownloadCourseAdapter adapter;
	/**
	 * Rows currently shown. Each reload replaces this reference with a new list from dbHelper and
	 * hands it to the adapter, so the initial empty list only seeds the adapter.
	 */
	private List<Resource> docList = new ArrayList<Resource>();
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_datamanage);
		ViewUtils.inject(this);
		// File that the category download is parsed from after DownloadJson reports success.
		jsonPath = MyApp.getJsonDir() + "/resource.json";
		index = getIntent().getIntExtra("index", 0);
		parse = new Parse(this);
		String name = getIntent().getStringExtra("name");

		tView.setText(name);
		iv_back.setOnClickListener(this);
		// The title passed in the intent picks the category by comparison with the localized item
		// strings, so the caller must pass exactly one of those strings.
		if (name.equals(getResources().getString(R.string.item_teach_data))) {
			category = 1;

		} else if (name.equals(getResources().getString(
				R.string.item_homework_share))) {
			category = 3;

		} else if (name.equals(getResources().getString(
				R.string.item_college_disciplines))) {
			category = 4;

		}
		adapter = new DownloadCourseAdapter(this, docList, true, false, false);
		mListView.setAdapter(adapter);
		// The adapter starts empty and is filled at once with cached database rows, so the list
		// has content while the network refresh runs.
		docList = dbHelper.getResources(category + "");
		adapter.setList(docList, true, false);

		// The tabs switch lists from the start, so the downloaded tab works offline too.
		rg_study.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.online:
					setRadioButtonNotSelected();
					download_bottom.setVisibility(View.GONE);
					rb_online.setTextAppearance(DataManageActivity.this,
							R.style.RadioButtonCheck);
					docList = dbHelper.getResources(category + "");
					adapter.setList(docList, true, false);
					break;
				case R.id.offline:
					setRadioButtonNotSelected();
					// The storage bar appears only on this tab and is recomputed each time the tab
					// is selected.
					download_bottom.setVisibility(View.VISIBLE);
					getFreeSpace();
					rb_offline
							.setTextAppearance(
									DataManageActivity.this,
									R.style.RadioButtonCheck);
					// Downloaded tab: shows downloaded rows and passes false as the adapter's
					// first flag, where the all-resources tab passes true.
					docList = dbHelper.getDownloadResources(category
							+ "");
					adapter.setList(docList, false, false);
					break;
				default:
					break;
				}

			}

		});

		// With a network, the loading dialog stays up until DownloadJson finishes. Without one,
		// the cached rows are shown again with a notice.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			docList = dbHelper.getResources(category + "");
			adapter.setList(docList, true, false);
			UIs.showToast(activity,
					getResources().getString(R.string.network_not_available));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	private void setRadioButtonNotSelected() {
		rb_online.setTextAppearance(this, R.style.RadioButton);
		rb_offline.setTextAppearance(this, R.style.RadioButton);
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		/**
		 * Returns whatever downloadResource reports for this category, 0 if the network has gone
		 * by the time the task runs, and -1 on any exception.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					return netWorkUtil.downloadResource(category);
				} else {
					return 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// 1 means new data: resource.json is parsed into the database before it is queried,
			// otherwise the old rows would show. 0 falls back to cached rows; -1 only shows an
			// error and leaves the list as it was. Other values just close the dialog.
			switch (result) {
			case -1:
				UIs.showToast(activity, "更新异常!");
				break;
			case 1:
				parse.getResources(jsonPath, dbHelper, category);
				docList = dbHelper.getResources(category + "");
				adapter.setList(docList, true, false);
				break;
			case 0:
				docList = dbHelper.getResources(category + "");
				adapter.setList(docList, true, false);
				UIs.showToast(activity,
						getResources()
								.getString(R.string.network_not_available));
				break;

			default:
				break;
			}

		}

	}

	public void getFreeSpace() {
		File path = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(path.getPath());
		long blocSize = statfs.getBlockSize();
		long totalblocks = statfs.getBlockCount();
		long availaBlock = statfs.getAvailableBlocks();
		long totalSize = blocSize * totalblocks;
		long availSize = blocSize * availaBlock;
		long fileSize = FileUtil.getFileSize();
		String avail = Formatter.formatFileSize(context, availSize);
		String routine = Formatter.formatFileSize(context, fileSize);
		// The label pairs the size of downloaded files from FileUtil with the free space on
		// external storage, both in Android's readable size format.
		String sizeString = "已下载:" + routine + "/可用:" + avail;
		pb_tv.setText(sizeString);

		// This is the percentage of the whole external storage in use, not of the downloaded
		// files. Example: 4096-byte blocks, 1000 total and 250 free give 4,096,000 and 1,024,000
		// bytes, so (3,072,000 × 100) / 4,096,000 = 75. Multiplying before dividing keeps integer
		// division from rounding the result to 0.
		long progress = (totalSize - availSize) * 100 / totalSize;
		pb_size.setMax(100);
		pb_size.setProgress((int) progress);
	}
}
