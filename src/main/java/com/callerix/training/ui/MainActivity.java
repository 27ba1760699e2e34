/*
 * Shows the signed-in user's home screen: a paged menu grid built from GetGrid's item list, nine
 * items per page, with a dot indicator row that tracks the selected page. Tapping an item opens
 * its screen, or the class group chat after an IM login when needed. On the first start it fetches
 * class chat and photo JSON, and each result replaces its local table. A broadcast refreshes the
 * grid pages. The back key logs out of IM, then returns to the splash screen and exits the app.
 */
package com.callerix.training.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.IYWLoginService;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.GridAdapter;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.NavItem;
import com.callerix.training.bean.Photo;
import com.callerix.training.im.LoginSampleHelper;
import com.callerix.training.util.AppManager;
import com.callerix.training.util.GetGrid;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private GridView mGridView;
	private TextView tv_nr;

	private GridPagerAdapter adapter;
	private LinearLayout dot_layout;
	/**
	 * The dot of the currently shown page; onPageSelected resets it to the plain drawable before
	 * highlighting the new page's dot.
	 */
	private ImageView mPreSelectediv;

	public AppManager appManager;

	/**
	 * Number of menu pages, rounded up from the item count over nine: 10 items give 2 pages, 9
	 * give 1, and an empty list gives 0.
	 */
	private int totalPageNum;
	/**
	 * Overwritten by every instantiateItem call, so it points only at the adapter of the most
	 * recently created page.
	 */
	private GridAdapter gridAdapter;
	/**
	 * Makes the JSON downloads run on the first onStart of this instance only, not on every return
	 * to the screen.
	 */
	private boolean isFirst = true;
	// 未读消息统计
	private int count;

	private MsgReceiver receiver;
	private List<NavItem> getlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 注册广播 */
		setContentView(R.layout.activity_main);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		receiver = new MsgReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.callerix.training.activity.UPDATE_LISTVIEW");
		registerReceiver(receiver, intentFilter);

		getlist = GetGrid.getlist(this);
		// 计算页数
		totalPageNum = (int) Math.ceil(getlist.size() / 9.0);
		initView();
		initHotDots();
		// 选中第一页的圆点
		if (totalPageNum > 1) {
			if (mPreSelectediv != null)
				mPreSelectediv.setImageResource(R.drawable.roundborder);
			ImageView currentIV = (ImageView) dot_layout.getChildAt(0);
			currentIV.setImageResource(R.drawable.roundborder_check);
			mPreSelectediv = currentIV;
		}

		adapter = new GridPagerAdapter();
		mViewPager.setAdapter(adapter);
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mPreSelectediv != null)
					mPreSelectediv.setImageResource(R.drawable.roundborder);
				// Dot children were added in page order, so the page position doubles as the dot
				// index.
				ImageView currentIV = (ImageView) dot_layout.getChildAt(position);
				currentIV.setImageResource(R.drawable.roundborder_check);
				mPreSelectediv = currentIV;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 未读消息统计
		count = dbHelper.getIntNewNotice();
		String nrString = String.format(getResources().getString(R.string.train_content), MyApp.login.getRealname(),
				MyApp.login.getClass_name());
		tv_nr.setText(nrString);
		if (isFirst) {
			isFirst = false;
			new DownloadJson().execute();
		}
		if (gridAdapter != null) {
			gridAdapter.notifyDataSetChanged();
		}
		// Resets the pager's page counter, so every page is destroyed and rebuilt with fresh item
		// state.
		adapter.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();
		XGPushManager.onActivityStarted(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest launch data instead
		// of the first one.
		setIntent(intent);
	}

	// 给主界面布局文件初始化
	private void initView() {
		tv_nr = (TextView) findViewById(R.id.tv_nr);
		ImageView iv_set = (ImageView) findViewById(R.id.iv_set);
		ImageView iv_release = (ImageView) findViewById(R.id.iv_release);

		// Only user types 2, 3 and 4 see the post-message button; every other type has it removed
		// from the layout.
		int user_type = MyApp.login.getUser_type();
		switch (user_type) {
		case 2:
			iv_release.setVisibility(View.VISIBLE);
			break;
		case 3:
			iv_release.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv_release.setVisibility(View.VISIBLE);
			break;
		default:
			iv_release.setVisibility(View.GONE);
			break;
		}
		iv_set.setOnClickListener(this);
		iv_release.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.vp);
		dot_layout = (LinearLayout) findViewById(R.id.ll_dot);
	}

	// 初始化热点
	private void initHotDots() {
		if (totalPageNum > 1) {
			for (int i = 0; i < totalPageNum; i++) {
				ImageView iv_dot = new ImageView(this);
				// Each dot is 10 by 10 pixels with 5 pixels on each side.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
				layoutParams.setMargins(5, 0, 5, 0);
				iv_dot.setLayoutParams(layoutParams);
				iv_dot.setImageResource(R.drawable.roundborder);
				dot_layout.addView(iv_dot);
			}
		}
	}

	/**
	 * 点击GridView某一个item，处理相应业务
	 * 
	 * @param position
	 * @param parentposition
	 */
	void onGridViewItemClick(int position, int parentposition) {
		// Maps a cell on a page back into the flat list: cell 2 on page 1 gives 2 + 1 * 9 = 11.
		int index = position + parentposition * 9;
		String title = getlist.get(index).getTitle();
		// An already signed-in user gets only a toast; otherwise the sign-in item falls through to
		// the generic branch and opens its screen.
		if (title.equals(getResources().getString(R.string.item_sign_in)) && MyApp.login.getSign() == 1) {
			UIs.showToast(MainActivity.this, "您已经签到！");
		} else if (title.equals(getResources().getString(R.string.item_assessment))) {
			getSharedPreferences("config", MODE_PRIVATE).getString("ees_jlswdx", "no");
			Intent intent = new Intent(this, getlist.get(index).getDemo().demoClass);
			intent.putExtra("name", getlist.get(index).getTitle());
			startActivity(intent);
		} else if (title.equals(getResources().getString(R.string.item_class_communication))) {
			// The loading dialog stays up until onStop or a login error dismisses it; with an
			// existing IM session the chat opens directly.
			dialog_loading.show();
			if (MyApp.IsIMLogin) {
				YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
				Intent intent1 = imKit.getTribeChattingActivityIntent(MyApp.login.getTribe_id());
				startActivity(intent1);
			} else {
				loginAndStartActivity(MyApp.login.getUuid());
			}

		} else {
			Intent intent = new Intent(this, getlist.get(index).getDemo().demoClass);
			intent.putExtra("name", getlist.get(index).getTitle());
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_set:
			Intent intent = new Intent(MainActivity.this, SetActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_release:
			Intent intent1 = new Intent(MainActivity.this, FeedbackActivity.class);
			intent1.putExtra("name", activity.getResources().getString(R.string.item_post_message));
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	public class MsgReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any UPDATE_LISTVIEW broadcast refreshes the latest grid page and rebuilds all pages
			// so their item state is redrawn.
			if (gridAdapter != null) {
				gridAdapter.notifyDataSetChanged();
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 下载班级交流
	 */
	public void downloadchat() {
		// Posts the class id with a large count and type 2, saving the response to chat.json. On
		// success all Chat rows are deleted before the file is parsed back in, so the table holds
		// only the new download. A failed download leaves the old rows untouched. If the delete
		// throws, parsing still runs.
		RequestParams params = new RequestParams();
		// 班级id
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		// 课程表id
		params.addBodyParameter("id", "");
		// 数量
		params.addBodyParameter("count", "9999999");
		// type = 2 (我的班级)
		params.addBodyParameter("type", "2");
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://ta.training.example/dzj/device/chat.action",
				MyApp.getJsonDir() + "/chat.json", params, true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						DbUtils dbUtil = dbHelper.getDbUtils();
						try {
							dbUtil.deleteAll(Chat.class);
						} catch (DbException e) {
							e.printStackTrace();
						}
						parse.ParserChats(MyApp.getJsonDir() + "/chat.json", dbHelper);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * 下载班级相册
	 */
	public void downloadphoto() {
		// Same flow as downloadchat but also sends user_id, writes photo.json and replaces the
		// Photo table.
		final String path = MyApp.getJsonDir() + "/photo.json";
		String url = "http://ta.training.example/dzj/device/photo.action";
		RequestParams params = new RequestParams();
		// 班级id
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		// 课程表id
		params.addBodyParameter("id", "");
		// 数量
		params.addBodyParameter("count", "9999999");
		// type = 2 (我的班级)
		params.addBodyParameter("type", "2");
		// 用户id
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");

		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, path, params, true, true,
				new RequestCallBack<File>() {

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				DbUtils dbUtil = dbHelper.getDbUtils();
				try {
					dbUtil.deleteAll(Photo.class);
				} catch (DbException e) {
					e.printStackTrace();
				}
				parse.parserPhotos(path, dbHelper);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

	/**
	 * 主界面 item 适配器
	 * 
	 */
	class GridPagerAdapter extends PagerAdapter {

		/**
		 * Set to the page count on each refresh; getItemPosition returns POSITION_NONE that many
		 * times, so with 2 pages the first two calls force both pages to be rebuilt.
		 */
		private int mChildCount = 0;

		@Override
		public void notifyDataSetChanged() {
			mChildCount = getCount();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return totalPageNum;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public float getPageWidth(int position) {
			return 1;
		}

		// 刷新时让所有页面重新创建
		@Override
		public int getItemPosition(Object object) {
			if (mChildCount > 0) {
				mChildCount--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Parcelable saveState() {
			// Returns no saved state, so pages are always rebuilt from getlist rather than
			// restored.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			final int parentPosition = position;
			// Each page inflates a new grid whose adapter gets the page index and page count. The
			// click listener keeps parentPosition so onGridViewItemClick can rebuild the flat
			// index.
			View gv = LayoutInflater.from(MainActivity.this).inflate(R.layout.viewpager_gird, null);
			mGridView = (GridView) gv.findViewById(R.id.gv_menu);
			container.addView(gv, 0);
			gridAdapter = new GridAdapter(MainActivity.this, getlist, position, totalPageNum);

			mGridView.setAdapter(gridAdapter);
			gridAdapter.notifyDataSetChanged();
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					onGridViewItemClick(position, parentPosition);
				}
			});
			return gv;
		}
	}

	/**
	 * 半退出操作。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returning false leaves every key event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back starts the IM logout, and every outcome of that logout leads on to
			// toLoginActivity.
			loginOut();
		}
		return false;
	}

	public void toLoginActivity() {
		// Stops the timer service by an action limited to this package. It then opens the splash
		// screen by explicit component and has AppManager finish the app's activities.
		Intent intentService = new Intent("com.callerix.training.ui.TimeService").setPackage(getPackageName());
		stopService(intentService);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		ComponentName comp = new ComponentName("com.callerix.training", "com.callerix.training.ui.SplashActivity");
		intent.setComponent(comp);
		startActivity(intent);
		AppManager.getAppManager().AppExit(this);
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			// The download methods take callbacks, so 1 means both requests were issued, not that
			// they finished; 0 means no network and -1 means one of the calls threw.
			Integer result = null;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					downloadchat();
					downloadphoto();
					result = 1;
				} else {
					result = 0;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses the loading dialog left up by the class-chat tap once the chat screen or
		// anything else covers this one.
		if (dialog_loading.isShowing()) {
			dialog_loading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 登录百川IM并进入班级群聊。
	 * 
	 * @param userID
	 */
	public void loginAndStartActivity(final String userID) {
		// Sets up the IM kit for this user and ends any earlier session before logging in. On
		// success it marks the session active and opens the class tribe chat. On error it
		// dismisses the dialog, clears the flag and shows the error text.
		final LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
		LoginSampleHelper.getInstance().initIMKit(userID, MyApp.appKey);
		loginHelper.loginOut_Sample();
		loginHelper.login_Sample(userID, "YOUR_IM_PASSWORD", MyApp.appKey, new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				MyApp.setIsIMLogin(true);
				YWLog.i("log打印", "登录成功");
				YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
				Intent intent = imKit.getTribeChattingActivityIntent(MyApp.login.getTribe_id());
				startActivity(intent);
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				YWLog.i("log打印", info);
				if (dialog_loading.isShowing()) {
					dialog_loading.dismiss();
				}
				MyApp.setIsIMLogin(false);
				Toast.makeText(MainActivity.this, info, Toast.LENGTH_SHORT).show();
			}

		});

	}

	/**
	 * 退出百川IM
	 * 
	 */
	public void loginOut() {
		YWIMKit mIMKit = LoginSampleHelper.getInstance().getIMKit();
		// With no IM kit set up there is no session to end, so the app goes straight to the splash
		// screen.
		if (mIMKit == null) {
			toLoginActivity();
			return;
		}
		IYWLoginService mLoginService = mIMKit.getLoginService();
		// Success and error both call toLoginActivity, so leaving the app never depends on the
		// logout succeeding.
		mLoginService.logout(new IWxCallback() {

			@Override
			public void onSuccess(Object... result) {
				YWLog.i("log打印", "退出成功");
				toLoginActivity();
			}

			@Override
			public void onProgress(int progress) {

			}

			@Override
			public void onError(int code, String errorMessage) {
				YWLog.i("log打印", "退出失败,请重新登录");
				YWLog.i("log打印", errorMessage);
				toLoginActivity();
			}

		});
	}
}
