/*
 * Plays the audio or video at the intent's "url" in a MyVideoView. A play/pause button, a seek bar
 * and a minutes:seconds label are refreshed by a handler task that reposts itself while the screen
 * is shown. For course material ("resource" true) it reads the saved position for "id" from
 * dbHelper at start. On pause it writes back the current position and the duration, updating the
 * record if one exists and creating it otherwise. The seek bar and the database work in whole
 * seconds, the player in milliseconds.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.view.MyVideoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 播放音视频：url 为本地文件或网址；课程资料（resource 为 true）从上次的位置续播，离开时保存位置（秒）
 */
public class VideoViewActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {
	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.mVideo)
	MyVideoView mVideoView;
	@ViewInject(R.id.iv_play)
	ImageView iv_play;
	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar;
	@ViewInject(R.id.tv_time)
	TextView tv_time;

	/**
	 * True when the playback position is restored and saved under id.
	 */
	private boolean resource;
	private String id;
	private final Handler handler = new Handler();
	// 每秒刷新进度
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			showProgress();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning_video);
		ViewUtils.inject(this);
		resource = getIntent().getBooleanExtra("resource", false);
		id = getIntent().getStringExtra("id");
		String title = getIntent().getStringExtra("title");
		tView.setText(title == null ? "" : title);
		sbar.setOnSeekBarChangeListener(this);
		mVideoView.setVideoPath(getIntent().getStringExtra("url"));
		if (resource) {
			// The stored time is in seconds and seekTo takes milliseconds, so a saved 75 resumes
			// at 75000.
			mVideoView.seekTo(dbHelper.getResourceTime(id) * 1000);
		}
		mVideoView.start();
		iv_play.setImageResource(R.drawable.btn_pause_blue);
		handler.post(progressTask);
	}

	private void showProgress() {
		// Integer division truncates to whole seconds; a duration of 125300 ms gives 125.
		int duration = mVideoView.getDuration() / 1000;
		int current = mVideoView.getCurrentPosition() / 1000;
		sbar.setMax(duration);
		sbar.setProgress(current);
		// Minutes are taken modulo 60, so 125 seconds prints as "02:05" and a 3725-second file
		// would show "02:05" as well.
		tv_time.setText(String.format("%02d:%02d/%02d:%02d", current / 60 % 60, current % 60, duration / 60 % 60,
				duration % 60));
	}

	@OnClick({ R.id.iv_back, R.id.iv_play })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_play:
			// Player state and icon change together: the pause icon shows while playing, the play
			// icon while paused.
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				iv_play.setImageResource(R.drawable.btn_play_blue);
			} else {
				mVideoView.start();
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(progressTask);
		int duration = mVideoView.getDuration() / 1000;
		// Saves only when a positive duration is known, so a player that never prepared does not
		// overwrite the stored position with 0.
		if (resource && duration > 0) {
			int current = mVideoView.getCurrentPosition() / 1000;
			// isResourceTime chooses update or insert, which keeps one record per id.
			if (dbHelper.isResourceTime(id)) {
				dbHelper.updateCurrent(id, current, duration);
			} else {
				dbHelper.saveCurrent(id, current, duration);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate already posted the task, so removing it first keeps exactly one copy queued.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags seek; the task's own setProgress calls arrive with fromUser false, which
		// avoids a seek on every refresh.
		if (fromUser) {
			mVideoView.seekTo(progress * 1000);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
