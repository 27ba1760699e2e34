/*
 * Records voice notes from the microphone into the record folder and lists them from the local
 * database, filtered by TYPE. The save button switches between startRecord and stopRecord.
 * Stopping writes a MyMultimedia row that keeps the file name as its title, then reloads the list.
 * Tapping a row plays its file through one MediaPlayer. Sliding a row to delete opens an
 * ActionSheet whose first button removes the file, the database row and the list entry.
 */
package com.callerix.training.ui;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.MyRecordAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.util.ActionSheet;
import com.callerix.training.util.UIs;
import com.callerix.training.widget.DelSlideListView;
import com.callerix.training.widget.ListViewonSingleTapUpListenner;
import com.callerix.training.widget.OnDeleteListioner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * 我的录音：录音保存在录音文件夹，最新的在前；点击播放，左滑删除
 */
public class MyRecordActivity extends BaseActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener {
	/**
	 * Stored with every row this screen saves and used to filter the list, so only entries with
	 * this type appear here.
	 */
	private static final int TYPE = 1;
	private MyRecordAdapter adapter;
	private List<MyMultimedia> mList;
	private DelSlideListView mListView;
	private ImageView iv_save;
	private MediaRecorder recorder;
	private MediaPlayer player;
	private File recordFile;
	/**
	 * The position picked by onDelete, held until the ActionSheet answers.
	 */
	private int delID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.record_album);
		findViewById(R.id.iv_back).setOnClickListener(this);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(this);
		mList = dbHelper.getMyMediaList(TYPE);
		mListView = (DelSlideListView) findViewById(R.id.mList);
		adapter = new MyRecordAdapter(this, mList, TYPE);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		adapter.setOnDeleteListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the file name is stored, as the title, so the full path is rebuilt from the
				// record folder.
				play(new File(MyApp.getRecordDir(), mList.get(position).getTitle()).getPath());
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_save:
			// A non-null recorder means a recording is running, so the same button starts or stops
			// it.
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord();
			}
			break;
		}
	}

	private void startRecord() {
		// The name is the start time to the second plus .amr, so two recordings started within the
		// same second share a file name.
		recordFile = new File(MyApp.getRecordDir(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".amr");
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(recordFile.getPath());
			recorder.prepare();
			recorder.start();
			iv_save.setImageResource(R.drawable.button_luyin_down);
		} catch (Exception e) {
			e.printStackTrace();
			// Releasing and clearing the recorder on failure makes the next tap call startRecord
			// again instead of stopRecord.
			recorder.release();
			recorder = null;
			UIs.showToast(activity, "无法录音");
		}
	}

	private void stopRecord() {
		recorder.stop();
		recorder.release();
		recorder = null;
		iv_save.setImageResource(R.drawable.button_luyin);
		MyMultimedia mMedia = new MyMultimedia();
		// A 32-character uuid with the dashes removed; deletion later finds the row by it.
		mMedia.setUuid(UUID.randomUUID().toString().replace("-", ""));
		mMedia.setType(TYPE);
		mMedia.setUser_id(MyApp.login.getUser_id());
		mMedia.setTitle(recordFile.getName());
		mMedia.setCreatetime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		dbHelper.saveMyMedia(mMedia);
		// The list is reloaded from the database instead of appended to, so its order matches the
		// database query.
		mList = dbHelper.getMyMediaList(TYPE);
		adapter.setlist(mList);
	}

	private void play(String path) {
		// The previous player is released first, so only one recording plays at a time.
		if (player != null) {
			player.release();
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(path);
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			UIs.showToast(activity, "无法播放");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recorder != null) {
			recorder.release();
		}
		if (player != null) {
			player.release();
		}
	}

	@Override
	public boolean isCandelete(int position) {
		return true;
	}

	@Override
	public void onDelete(int position) {
		delID = position;
		ActionSheet.showSheet(this, this, this);
	}

	@Override
	public void onClick(int whichButton) {
		// Only button 0 deletes. The file goes first, then the database row, then the list entry
		// and the slide view's open row.
		if (whichButton == 0) {
			MyMultimedia mMedia = mList.get(delID);
			new File(MyApp.getRecordDir(), mMedia.getTitle()).delete();
			dbHelper.deleteMyMedia(mMedia.getUuid());
			mList.remove(delID);
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
	}

	@Override
	public void onSingleTapUp() {
	}

	@Override
	public void onBack() {
	}
}
