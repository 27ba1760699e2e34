/*
 * Lists the courses already downloaded, read from the local database, above a storage bar. The bar
 * shows the downloaded size, the free space and the share of external storage in use. The list and
 * bar are rebuilt in onStart, so returning to the screen shows changes made elsewhere.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.util.FileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

public class DownloadActivity extends BaseActivity {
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		ViewUtils.inject(this);
		tView.setText(R.string.tv_download);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Queried here rather than in onCreate so that each return to the screen reads the
		// database again. A new adapter replaces the old one each time.
		List<Resource> list = dbHelper.getDownloadCourse();

		DownloadCourseAdapter adapter = new DownloadCourseAdapter(this, list,
				false, true, false);
		mListView.setAdapter(adapter);
		getFreeSpace();
	}

	/**
	 * The annotation binds this handler to the back button once ViewUtils.inject has run in
	 * onCreate.
	 */
	@OnClick({ R.id.iv_back })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			break;

		default:
			break;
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
		String sizeString = "已下载:" + routine + "/可用:" + avail;
		pb_tv.setText(sizeString);

		// Same rule as in DataManageActivity: used space times 100, divided by the total, so 3 GB
		// used of 4 GB gives 75.
		long progress = (totalSize - availSize) * 100 / totalSize;
		pb_size.setMax(100);
		pb_size.setProgress((int) progress);
	}
}
