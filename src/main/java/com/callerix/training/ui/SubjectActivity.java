/*
 * Category screen: a header with an auto-rotating pager of recommendations and one dot per page,
 * above a list of categories that each open LearnCourseActivity. Online, the loading dialog stays
 * up through a chain: getRecommend downloads recommend.json, then on success or failure parses it,
 * builds the pager and calls getJson, which downloads category.json, fills the list and dismisses
 * the dialog either way. Offline, both files are parsed from what is already stored. Paging runs
 * on one shared Timer whose task is cancelled on touch and in onStop and replaced on touch release
 * and in onRestart, while isContinue gates each tick.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.SubjectAdapter;
import com.callerix.training.adapter.ViewPagerAdapter;
import com.callerix.training.bean.Category;
import com.callerix.training.bean.Recommend;
import com.callerix.training.util.UIs;
import com.callerix.training.view.MyListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类别
 */
public class SubjectActivity extends BaseActivity {
	
	private List<Category> list = new ArrayList<Category>();
	private SubjectAdapter adapter;
	private String recommendJsonPath;
	private String jsonPath;
	@ViewInject(R.id.iv_back)ImageView iv_back;
	@ViewInject(R.id.tv_title)TextView tView;
	@ViewInject(R.id.iv_group)ImageView iv_group;
	@ViewInject(R.id.vp)
	ViewPager mViewPager;
	@ViewInject(R.id.mList)
	MyListView mListView;
	@ViewInject(R.id.page_view)
	FrameLayout page_view;
	@ViewInject(R.id.ll_dot)
	LinearLayout ll_dot;			
	/**
	 * One dot per recommendation, indexed like the pager pages; sized in initHotViewPager before
	 * initHotDots fills it.
	 */
	private ImageView[] imageViews;
	
	private ViewPagerAdapter VPadapter;		
			
	/**
	 * Page the next tick moves to; written on the timer thread in autoSwitch and read on the main
	 * thread by handler.
	 */
	private int currentItem;

	/**
	 * False while a finger is on the pager, so a tick that fires anyway does nothing.
	 */
	private boolean isContinue = true;
	/**
	 * One Timer is reused, but each scheduling needs a new TimerTask because a cancelled TimerTask
	 * cannot be scheduled again.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	
	private List<Recommend> mList= new ArrayList<Recommend>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		ViewUtils.inject(this);
		
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		adapter = new SubjectAdapter(SubjectActivity.this, list);
		View TitleView = infoTitleView();
		// The header shifts list positions by one, so category i sits at position i + 1; it is
		// added before setAdapter, as ListView requires on older platforms.
		mListView.addHeaderView(TitleView);
		mListView.setAdapter(adapter);
		
		jsonPath = MyApp.getJsonDir() + "/category.json";
		recommendJsonPath = MyApp.getJsonDir() + "/recommend.json";
		
		iv_group.setImageResource(R.drawable.btn_download);
		iv_group.setVisibility(View.VISIBLE);
		
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			getRecommend();
		}else{
			mList = parse.parseRecommend(recommendJsonPath);
			initHotViewPager();
			
			list = parse.getSubject(jsonPath);
			adapter.setList(list);
			
			UIs.showToast(activity,getResources().getString(R.string.network_not_available));
		}
		
		mListener();
	}
	
	private View infoTitleView() {
		View title_view = mInflater.inflate(R.layout.listview_title, null);
		// Binds page_view, mViewPager and ll_dot from the inflated header view, which is where
		// this injection looks them up.
		ViewUtils.inject(this, title_view);
		// Pager height is half the screen width, e.g. 1080 px wide gives a 540 px banner.
		int pageHeight = MyApp.getWidth() / 2;
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
				pageHeight);
		page_view.setLayoutParams(params);
		mViewPager.setFocusable(true);
		mViewPager.setFocusableInTouchMode(true);
		mViewPager.requestFocus();
		mViewPager.requestFocusFromTouch();
		
		return title_view;

	}
	
	private void mListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Position 0 is the header view, which opens nothing
				if (arg2 == 0) {
					return;
				}
				// arg2 - 1 undoes the header offset: tapping position 3 opens list.get(2).
				int category = list.get(arg2-1).getId();
				Intent intent = new Intent(activity,LearnCourseActivity.class);
				intent.putExtra("category", category); 
				intent.putExtra("course_id","0");
				startActivity(intent);				
			}
		});
	}
	
	private void getJson(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("system_id",MyApp.system_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://training.example/device/micro_course!subject.action",jsonPath,null, 
				true, new RequestCallBack<File>() 
		{
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Parses the fresh file and dismisses the dialog onCreate opened, ending the
				// getRecommend then getJson chain.
				list = parse.getSubject(jsonPath);
				dialog_loading.dismiss();
				adapter.setList(list);
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				dialog_loading.dismiss();
				jsonPath = MyApp.getJsonDir() + "/category.json";
				// On failure the list comes from category.json as already stored, e.g. from an
				// earlier successful download.
				list = parse.getSubject(jsonPath);
				adapter.setList(list);
				UIs.showToast(activity,
						getResources().getString(R.string.network_not_available));
			}
		});
	}
	
	private void getRecommend(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("system_id",MyApp.system_id);
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://training.example/device/micro_course!recommend.action",recommendJsonPath,null, 
				true, new RequestCallBack<File>() 
		{
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				// Recommendations are parsed and the category download started whether or not this
				// request worked, so a failure falls back to the stored recommend.json.
				mList = parse.parseRecommend(recommendJsonPath);
				initHotViewPager();
				getJson();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				jsonPath = MyApp.getJsonDir() + "/category.json";
				
				mList = parse.parseRecommend(recommendJsonPath);
				initHotViewPager();
				getJson();
			}
		});
	}
	@OnClick({R.id.iv_back,R.id.iv_group})
	public void onClick(View v){
		switch(v.getId()){
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.iv_group:
			Intent intent = new Intent(this,DownloadActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	private void initHotViewPager() {	
		// With no recommendations the dots array is empty and no adapter or task is created,
		// leaving task null for the checks in the touch listener and onStop.
		int big_size = mList.size();
		imageViews = new ImageView[big_size];		
		initHotDots();	
		if (big_size > 0) {
			VPadapter = new ViewPagerAdapter(this, mList);
			mViewPager.setAdapter(VPadapter);
			mViewPager.setCurrentItem(0);	
			
			task = new TimerTask() {
				public void run() {
					autoSwitch();
				}
			};
			// First tick after 5 s, then every 5 s, on the Timer's own thread.
			timer.scheduleAtFixedRate(task, 5000, 5000);
		}
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				for (int i = 0; i < imageViews.length; i++) {
					// position % big_size maps the page to its dot, e.g. page 7 with 5 items
					// lights dot 2; every other dot is set gray.
					imageViews[position%big_size].setImageResource(R.drawable.bg_dot_blue);
					if ((position%big_size)!=i) {
						imageViews[i].setImageResource(R.drawable.bg_dot_gray);
					}
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Pause auto-switching while the user touches the pager
		mViewPager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Down and move stop paging and cancel the task; up and cancel schedule a fresh
				// task with the same 5 s delay, so paging resumes 5 s after release.
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					if (task != null) {
						task.cancel();
					}
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					isContinue = true;
					task = new TimerTask() {
						public void run() {
							autoSwitch();
						}
					};
					timer.scheduleAtFixedRate(task, 5000, 5000);
					break;
				case MotionEvent.ACTION_MOVE:
					isContinue = false;
					if (task != null) {
						task.cancel();
					}
					break;
				}
				// Returning false lets the ViewPager still receive the touch and handle swipes.
				return false;
			}
		});
	}	
	
	private void initHotDots() {
		for (int i = 0; i < mList.size(); i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.bg_dot_gray);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(5, 0, 5, 0);
			dot.setLayoutParams(layoutParams);
			imageViews[i] = dot;
			// The first dot starts blue to match page 0 set in initHotViewPager.
			if (i == 0) {
				imageViews[i].setImageResource(R.drawable.bg_dot_blue);
			} else {
				imageViews[i].setImageResource(R.drawable.bg_dot_gray);
			}
			ll_dot.addView(imageViews[i]);
		}		
	}
	
	/**
	 * Called on the timer thread, so it only computes the next page and posts message 500; the
	 * page change itself runs on the main thread in handler.
	 */
	private void autoSwitch() {
		if (isContinue) {
			currentItem = mViewPager.getCurrentItem();
			currentItem++;
			// Removing any pending 500 first keeps at most one page change queued.
			if (handler.hasMessages(500)) {
				handler.removeMessages(500);
			}
			handler.sendEmptyMessage(500);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 500:
				mViewPager.setCurrentItem(currentItem);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mList.size() > 0) {
			// onStop cancels the running task, so a fresh one is needed when the screen comes
			// back.
			task = new TimerTask() {
				public void run() {
					autoSwitch();
				}
			};
			timer.scheduleAtFixedRate(task, 5000, 5000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// task is null when no recommendations were shown.
		if (task != null) {
			task.cancel();			
		}
	}
}
