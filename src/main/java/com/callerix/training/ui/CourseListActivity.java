/*
 * Lists the courses of one category and plays them one after another in a video view, remembering
 * each course's position. PlayVideo saves the position of the course it leaves. It then opens the
 * next course, from a local file when its status is 3 or from its url otherwise, and seeks to the
 * stored second. A timer task, scheduled in onResume and cancelled in onPause, posts message 987
 * each second while playing to refresh the seek bar and time text. Messages 500 and 789 hide the
 * controls five seconds after playback starts or after a touch.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.view.MyVideoView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "ClickableViewAccessibility" })
public class CourseListActivity extends BaseActivity implements
		SeekBar.OnSeekBarChangeListener {
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.rl_title)
	RelativeLayout rl_title;
	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.mVideo)
	MyVideoView mVideoView;
	@ViewInject(R.id.rlController)
	RelativeLayout mediaControler;
	@ViewInject(R.id.iv_zoom)
	ImageView iv_zoom;
	@ViewInject(R.id.iv_play)
	ImageView iv_play;
	@ViewInject(R.id.tv_time)
	TextView tv_time;// 时间
	@ViewInject(R.id.tv_current_time)
	TextView tv_current_time;// 时间
	@ViewInject(R.id.sb_video_progress)
	SeekBar sbar; // 播放进度
	@ViewInject(R.id.bg_video)
	ImageView bg_video;
	@ViewInject(R.id.bg_play)
	ImageView bg_play;
	@ViewInject(R.id.tv_title)
	TextView tv_bar;
	@ViewInject(R.id.ll_video)
	FrameLayout ll_video;
	@ViewInject(R.id.rl_full_title)
	RelativeLayout rl_full_title;
	@ViewInject(R.id.iv_full_back)
	ImageView iv_full_back;
	@ViewInject(R.id.tv_full_title)
	TextView tv_full_title;
	@ViewInject(R.id.tv_full_speech)
	TextView tv_full_speech;

	// Courses of the category, handed to the adapter; playback advances through them in this
	// order.
	private List<Resource> list;
	// Created in initVideoView, which onCreate calls before onResume schedules on it; cancelled in
	// onDestroy.
	private Timer timer;
	private TimerTask videoProgressTask; // 更新进度条任务
	// In seconds, refreshed by message 987 only while playing. A duration of 0 means no length has
	// been measured since the last switch, and then nothing is saved.
	private int duration = 0, current_time = 0;// 标志播放时间

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				// Each message gets its own one-shot timer, so every start hides the controls 5 s
				// later independently.
				final Timer singleController = new Timer();
				singleController.schedule(new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(789);
						// One shot: the timer's thread ends with it.
						singleController.cancel();
					}
				}, 5000);
				break;
			case 789:
				if (mediaControler != null) {
					mediaControler.setVisibility(View.GONE);
					rl_full_title.setVisibility(View.GONE);
				}
				break;
			case 987:
				// Converts milliseconds to whole seconds, the seek bar's unit.
				duration = mVideoView.getDuration() / 1000;
				current_time = mVideoView.getCurrentPosition() / 1000;
				int max = sbar.getMax();
				sbar.setProgress(current_time);// 刷新seekbar
				// The max follows the length, since each course can differ.
				if (max != duration) {
					sbar.setMax(duration);
				}
				// Minutes wrap at 60. A length of 3725 s shows as 02:05 and a position of 75 s as
				// 01:15, giving 01:15/02:05.
				int rem_min = duration / 60 % 60; // 总时长分
				int rem_sec = duration % 60; // 总时长秒
				int pro_min = current_time / 60 % 60; // 进度分
				int pro_sec = current_time % 60; // 进度秒
				// tv_current_time is shown in full screen and tv_time otherwise, so both get the
				// same text.
				tv_current_time.setText(String.format("%02d:%02d", pro_min,
						pro_sec)
						+ "/"
						+ String.format("%02d:%02d", rem_min, rem_sec));
				tv_time.setText(String.format("%02d:%02d", pro_min, pro_sec)
						+ "/"
						+ String.format("%02d:%02d", rem_min, rem_sec));
				break;
			}
		}

	};

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume schedules a new progress task, which onPause cancels.
		updateProgress();
	}

	/**
	 * 每秒更新当前视频进度
	 */
	private void updateProgress() {
		videoProgressTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer's thread, so the UI update goes through the handler.
				if (mVideoView != null && mVideoView.isPlaying()) {
					handler.sendEmptyMessage(987);
				}
			}
		};
		// Runs once at once, then every second at a fixed rate.
		timer.scheduleAtFixedRate(videoProgressTask, 0, 1000);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_course);
		ViewUtils.inject(this);
		int width = MyApp.getWidth();
		// A 16:9 box at full width: a width of 1080 gives 1080 * 9 / 16 = 607.
		ll_video.setLayoutParams(new LinearLayout.LayoutParams(width, width * 9
				/ 16));
		tv_bar.setText("详细");
		String category = getIntent().getStringExtra("category");

		list = dbHelper.getCourse(category);
		DownloadCourseAdapter adapter = new DownloadCourseAdapter(this, list,
				true, true, true);
		mListView.setAdapter(adapter);
		initVideoView();
	}

	// Index in list of the course playing or last played; it starts at 0.
	private int current_index = 0;

	// Switches to the list entry at index, which must be inside list.
	public void PlayVideo(int index) {
		if (duration != 0) {
			Resource resource = list.get(current_index);
			if (dbHelper.isResourceTime(resource.getId())) {
				dbHelper.updateCurrent(resource.getId(), current_time, duration);
			} else {
				dbHelper.saveCurrent(resource.getId(), current_time, duration);
			}
		}
		// The next resource is measured afresh, so nothing of this one is saved under it.
		duration = 0;
		current_index = index;
		Resource mResource = list.get(index);
		// Stored resume point in seconds, turned into milliseconds for seekTo below.
		resourceCurrentTime = dbHelper.getResourceTime(mResource.getId());
		bg_play.setVisibility(View.GONE);
		bg_video.setVisibility(View.GONE);
		int status = dbHelper.getDownloadStatus(list.get(index).getId());
		String url = list.get(index).getUrl();
		// With status 3, the course is read from the resource dir under its file name instead of
		// from its url.
		if (status == 3) {
			url = MyApp.getResourceDir() + "/"
					+ list.get(index).getFile_name();
		}
		tv_full_title.setText(list.get(index).getTitle());
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.seekTo(resourceCurrentTime * 1000);
		mVideoView.start();// 开始播放
		// Starts the 5 s one-shot timer that hides the controls.
		handler.sendEmptyMessage(500);
		iv_play.setImageResource(R.drawable.btn_pause_blue);
	}

	/**
	 * 初始化视频播放器
	 */
	private void initVideoView() {
		timer = new Timer();
		sbar.setOnSeekBarChangeListener(this);
		// Any touch shows the controls; returning false passes the event on to the view.
		mVideoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				showMediaControler();
				return false;
			}
		});
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				iv_play.setImageResource(R.drawable.btn_pause_blue);
			}
		});
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Each finished course moves on to the next.
				nextSpeech();
			}
		});
	}

	/**
	 * 显示影音控制条
	 */
	private void showMediaControler() {
		mediaControler.setVisibility(View.VISIBLE);
		if (fullscreen) {
			rl_full_title.setVisibility(View.VISIBLE);
		}
		// Dropping the pending hide restarts the 5 s count from this touch.
		if (handler.hasMessages(789)) {
			handler.removeMessages(789);
		}
		handler.sendEmptyMessageDelayed(789, 5000);
	}

	/**
	 * 设置视频播放状态图标
	 */
	public void setVideoStatus() {
		if (mVideoView.isPlaying()) {
			iv_play.setImageResource(R.drawable.btn_pause_blue);
		} else {
			iv_play.setImageResource(R.drawable.btn_play_blue);
		}
	}

	// 是否全屏
	private boolean fullscreen = false;
	private int seekbar_video = -1;
	// Resume point, in seconds, of the course being opened, read from the database.
	private int resourceCurrentTime;

	@OnClick({ R.id.iv_back, R.id.iv_play, R.id.iv_full_back, R.id.bg_play,
			R.id.iv_zoom, R.id.tv_full_speech })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Saves the current position before leaving; with nothing played there is none.
			if (duration != 0) {
				Resource resource = list.get(current_index);
				if (dbHelper.isResourceTime(resource.getId())) {
					dbHelper.updateCurrent(resource.getId(), current_time,
							duration);
				} else {
					dbHelper.saveCurrent(resource.getId(), current_time,
							duration);
				}
			}
			this.finish();
			break;
		case R.id.iv_play:
			if (mVideoView.isPlaying()) {
				mVideoView.pause();// 暂停播放
			} else {
				// seekbar_video starts at -1 and is only ever set to -1, so resuming continues where
				// playback was paused.
				if (seekbar_video != -1) {
					mVideoView.seekTo(seekbar_video * 1000);
					seekbar_video = -1;
				}
				mVideoView.start();// 开始播放
			}
			setVideoStatus();
			break;
		case R.id.iv_full_back:
			// Leaves full screen: brings back the title bar and list, switches to portrait, and
			// sizes the box 16:9 from MyApp.getHeight().
			rl_title.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			rl_full_title.setVisibility(View.GONE);
			int width = MyApp.getHeight();
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			ll_video.setLayoutParams(new LinearLayout.LayoutParams(width,
					width * 9 / 16));
			iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
			tv_current_time.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
			fullscreen = false;
			break;
		case R.id.tv_full_speech:
			nextSpeech();
			break;
		case R.id.iv_zoom:
			if (!fullscreen) {
				rl_title.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				// Hides the list and title bar, switches to landscape, sizes the box from MyApp's
				// height and width, and shows the controls and the full-screen title.
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				ll_video.setLayoutParams(new LinearLayout.LayoutParams(MyApp
						.getHeight(), MyApp.getWidth()));
				iv_zoom.setImageResource(R.drawable.btn_closesrc_blue);
				rl_full_title.setVisibility(View.VISIBLE);
				mediaControler.setVisibility(View.VISIBLE);
				tv_current_time.setVisibility(View.VISIBLE);
				tv_time.setVisibility(View.GONE);
				fullscreen = true;
			} else {
				rl_title.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);

				width = MyApp.getHeight();
				rl_full_title.setVisibility(View.GONE);
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				ll_video.setLayoutParams(new LinearLayout.LayoutParams(width,
						width * 9 / 16));
				iv_zoom.setImageResource(R.drawable.btn_fullsrc_blue);
				fullscreen = false;
				tv_current_time.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bg_play:
			// Opens the first course, but takes the resume point of the entry at current_index,
			// which is 0 until PlayVideo changes it.
			int status = dbHelper.getDownloadStatus(list.get(0).getId());
			String url = list.get(0).getUrl();
			if (status == 3) {
				url = MyApp.getResourceDir() + "/" + list.get(0).getFile_name();
			}
			Resource mResource = list.get(current_index);
			resourceCurrentTime = dbHelper.getResourceTime(mResource.getId());
			tv_full_title.setText(list.get(0).getTitle());
			mVideoView.setVideoURI(Uri.parse(url));
			mVideoView.seekTo(resourceCurrentTime * 1000);
			mVideoView.start();// 开始播放
			bg_play.setVisibility(View.GONE);
			bg_video.setVisibility(View.GONE);
			handler.sendEmptyMessage(500);
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onResume schedules a new task.
		videoProgressTask.cancel();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the progress timer and its thread before the final save.
		timer.cancel();
		if (duration != 0) {
			Resource resource = list.get(current_index);
			if (dbHelper.isResourceTime(resource.getId())) {
				dbHelper.updateCurrent(resource.getId(), current_time, duration);
			} else {
				dbHelper.saveCurrent(resource.getId(), current_time, duration);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only a drag seeks. Progress set by message 987 arrives with fromUser false and would
		// otherwise seek the video every second.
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

	// At the last course only the icon turns to play; an empty list does nothing.
	public void nextSpeech() {
		if (list.size() > 0) {
			if (current_index == list.size() - 1) {
				iv_play.setImageResource(R.drawable.btn_play_blue);
			} else {
				PlayVideo(current_index + 1);
			}
		}
	}

}
