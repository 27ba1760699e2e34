/*
 * Course schedule: a horizontal strip of date tabs above a list of the courses on the selected
 * date, plus a sign-in button. Online, findView and a successful sign-in result run DownloadJson,
 * whose result code 1 leads to loaddata; offline, loaddata reads the stored course.json directly.
 * loaddata sorts the dates, formats today's date and calls initNav, which builds one tab per date,
 * picks the first date not before today, scrolls it into view and shows its courses. Tab clicks
 * swap the adapter's list for that date's courses.
 */
package com.callerix.training.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.ScheduleAdapter;
import com.callerix.training.bean.MyCourseComparator;
import com.callerix.training.bean.TCourse;
import com.callerix.training.util.UIs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * 签到的课程
 */
@SuppressLint("SimpleDateFormat")
public class TeachingScheduleActivity extends BaseActivity implements
		View.OnClickListener {

	private String jsonPath;
	private HorizontalScrollView mHorizontalScrollView;
	private LinearLayout mLinearLayout;
	private ListView mListView;
	private List<TCourse> mapCourse;
	private int width;
	/**
	 * Width of one tab, a third of the screen rounded to the nearest pixel, so three tabs fit
	 * across.
	 */
	private int item_width;
	/**
	 * Position of the selected tab; initNav sets it only when a tab matches and never resets it.
	 */
	private int index = 0;
	private ScheduleAdapter adapter;
	private ArrayList<TextView> text_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teaching_schedule);
		jsonPath = MyApp.getJsonDir() + "/course.json";
		
		 DisplayMetrics metric = new DisplayMetrics();
		 getWindowManager().getDefaultDisplay().getMetrics(metric);
		 width = metric.widthPixels;
		 // Rounds to nearest: 1080 / 3.0 + 0.5 = 360.5 gives 360, and 1000 gives 333.83, so 333.
		 item_width = (int)(width / 3.0 + 0.5);
		 
		 findView();		
	}

	private void findView() {
		TextView tView = (TextView) this.findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
		TextView tv_right = (TextView) this.findViewById(R.id.tv_right);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.sign_in);
		tv_right.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		mHorizontalScrollView = (HorizontalScrollView) this
				.findViewById(R.id.hsv_view);
		mLinearLayout = (LinearLayout) this.findViewById(R.id.hsv_content);
		mListView = (ListView) this.findViewById(R.id.mList);
		
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		}else{
			loaddata();
			UIs.showToast(activity,getResources().getString(R.string.network_not_available));
		}
		
	}

	// Builds the date tabs and selects the first course date not before today
	private void initNav(String today) {
		text_list = new ArrayList<TextView>();
		mLinearLayout.removeAllViews();
		for (int i = 0; i < mapCourse.size(); i++) {
			final int j = i;
			final TextView view = new TextView(this);
			text_list.add(view);
			String course_date = mapCourse.get(i).getCourse_date();
			// substring(5) drops the first five characters, which in the pattern loaddata uses for
			// today are the four-digit year and its marker.
			view.setText(course_date.substring(5));
			view.setGravity(Gravity.CENTER);
			// Here the division is integer first, so the result is width / 3 rounded down, e.g.
			// 1000 px gives 333.
			mLinearLayout.addView(view, (int) (width / 3 + 0.5F), LinearLayout.LayoutParams.MATCH_PARENT);
			view.setTextAppearance(this, R.style.Variable);
			
			// Dates are compared as strings, which follows date order only when both use the same
			// zero-padded pattern. The first tab on or after today is picked; the last tab is
			// picked whenever the one before it is past. E.g. dates 03-01, 03-05, 03-09 with today
			// 03-04 pick index 1, and with today 03-10 pick index 2.
			if (i == 0) {
				if (course_date.compareTo(today) >= 0) {
					view.setTextAppearance(this, R.style.VariableCheck);
					index = i;
				}
			} else if (i == mapCourse.size()-1) {
				if (mapCourse.get(i - 1).getCourse_date().compareTo(today) < 0) {
					view.setTextAppearance(this, R.style.VariableCheck);
					index = mapCourse.size()-1;
				}
			} else {
				String course_date_before = mapCourse.get(i - 1).getCourse_date();
				if ((course_date.compareTo(today) >= 0) && (course_date_before.compareTo(today) < 0)) {
					view.setTextAppearance(this, R.style.VariableCheck);
					index = i;
				}
			}
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// (j - 1) * item_width leaves one tab to the left of the tapped one, centring
					// it among three visible tabs; for j = 0 the negative offset is clamped to the
					// start.
					mHorizontalScrollView.smoothScrollTo((j - 1) * item_width, 0);
					for (TextView tv : text_list) {
						tv.setTextAppearance(TeachingScheduleActivity.this,R.style.Variable);
					}
					view.setTextAppearance(TeachingScheduleActivity.this,R.style.VariableCheck);
					Animation alphaAnimation = AnimationUtils.loadAnimation(
							TeachingScheduleActivity.this, R.anim.alpha_up);
					mListView.startAnimation(alphaAnimation);	
					adapter.setlist(mapCourse.get(j).getmCoursesList());
				}
			});
		}
		// Posted so the scroll runs after the new tabs have been laid out; scrollTo then jumps
		// straight to the position the smooth scroll is heading for.
		mHorizontalScrollView.post(new Runnable() {

			@Override
			public void run() {
				mHorizontalScrollView.smoothScrollTo((index - 1) * item_width, 0);
				mHorizontalScrollView.scrollTo((index - 1) * item_width, 0);
			}
		});
		// Shows the selected date's courses; mapCourse must be non-empty here, as loaddata also
		// reads get(0).
		adapter.setlist(mapCourse.get(index).getmCoursesList());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;
		case R.id.tv_right:
			Intent intent = new Intent(this, CaptureActivity.class);
			intent.putExtra("name", getResources().getString(R.string.course_sign_in));
			startActivityForResult(intent, 0);
			break;			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);		
		// Request 0 is the sign-in scan; result code 1 from CaptureActivity reloads the schedule,
		// downloading when online.
		if (requestCode == 0) {
			if (resultCode == 1) {				
				if (netWorkUtil.isNetworkAvailable()) {
					dialog_loading.show();
					new DownloadJson().execute();
				}else{
					loaddata();
					UIs.showToast(activity,getResources().getString(R.string.network_not_available));
				}
			}
		}	
	}

	public void loaddata() {
		mapCourse = parse.getMapCourse(jsonPath);
		// A null result leaves the previous adapter and tabs as they were.
		if(mapCourse !=null){
			MyCourseComparator myCourseComparator = new MyCourseComparator();
			Collections.sort(mapCourse, myCourseComparator);
			// today uses the same pattern the course dates are compared against in initNav.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
			Date curDate = new Date(System.currentTimeMillis());
			String today = formatter.format(curDate);
			adapter = new ScheduleAdapter(TeachingScheduleActivity.this, mapCourse.get(0).getmCoursesList());
			mListView.setAdapter(adapter);
			initNav(today);
		}
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {		
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					return netWorkUtil.downloadCourse(MyApp.login.getClass_id()+"",MyApp.login.getUser_id()+"");								
				}else{					
					return 0;
				}				
			} catch (Exception e) {
				return -1;
			}	
		}
		
		@Override
		protected void onPostExecute(Integer i) {
			super.onPostExecute(i);
			dialog_loading.dismiss();
			// Only code 1 rebuilds the screen; 0 and -1 just show a message and leave whatever was
			// shown before.
			switch (i) {
			case -1: //下载json数据异常
				UIs.showToast(activity, "更新异常!");
				break;
			case 0://没网络
				UIs.showToast(activity,getResources().getString(R.string.network_not_available));
				break;
			case 1://下载成功
				loaddata();
				break;
				
			default:
				break;
			}
		}
	}

}
