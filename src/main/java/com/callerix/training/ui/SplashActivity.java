/*
 * Runs the sign-in screen and the steps that follow a successful sign-in. onCreate registers for
 * push messages, binds the views and watches layout height, and onStart refills the saved user
 * name and starts an update check. A tap on the enter image starts a chain where each network
 * callback calls the next step: doLogin, getLogin, getLoginClassdata, then getMyLogin (directly or
 * after a class picker), getProfile, loginAndStartActivity and getNotice, which opens
 * MainActivity. The steps share the fields target, logindata, parse and the two progress dialogs,
 * so they must run in that order.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.YWLog;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.MyClassAdapter;
import com.callerix.training.bean.Login;
import com.callerix.training.bean.MyClass;
import com.callerix.training.bean.Student;
import com.callerix.training.db.MyDbHelper;
import com.callerix.training.download.NetWorkUtil;
import com.callerix.training.im.LoginSampleHelper;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.AppManager;
import com.callerix.training.util.FileUtil;
import com.callerix.training.util.LocationDBManager;
import com.callerix.training.util.UIs;
import com.callerix.training.view.ResizeLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity implements
	 View.OnClickListener {
	private static final int MSG_RESIZE = 3;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private InputMethodManager imm;
	private ProgressDialog m_Dialog, m_Dialog1;
	private EditText et_name, et_password;
	/**
	 * Created while the activity is being constructed on the main thread, so the no-argument
	 * Handler posts messages to that thread.
	 */
	private InputHandler mHandler = new InputHandler();
	private SharedPreferences sp;

	/**
	 * target holds the file path of the latest download and is reassigned by each request. Each
	 * callback reads the field rather than a local copy, which is correct only because the
	 * requests are chained one after another.
	 */
	private String password, username, target;
	private View popupWindowView;
	private PopupWindow popupWindow;
	/**
	 * Parsed sign-in response; getMyLogin and the getProfile callbacks read its "status",
	 * "user_id", "realname" and "uuid" entries later, so it must stay set until the chain ends.
	 */
	private Map<String, Serializable> logindata;
	private Context context;
	private Parse parse;
	private MyApp app;
	private NetWorkUtil netWorkUtil;
	private List<Student> profile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		 // A launch flagged as brought-to-front reuses a task that already exists, so this
		 // instance closes instead of registering and binding a second time.
		 if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			 finish();
		 }else{
			 AppManager appManager = AppManager.getAppManager();  
		      appManager.addActivity(this);
		      
		      sp = getSharedPreferences("config", MODE_PRIVATE);
		      context=getApplicationContext();
		              //TPUSH
			       XGPushManager.registerPush(MyApp.getAppContext());
			       Intent service = new Intent(context, XGPushService.class);
			   	   context.startService(service);
		        XGPushManager.registerPush(this,
		    			new XGIOperateCallback() {
		    				@Override
		    				public void onSuccess(Object data, int flag) {
		    					Log.e("TPUSH", "************************************************");
		    					Log.e("TPush", "注册成功，设备token为：" + data);
		    				}
		    				@Override
		    				public void onFail(Object data, int errCode, String msg) {
		    					Log.e("TPUSH", "************************************************");
		    					Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
		    				}
		    		});
		      
		      
		      app=(MyApp) getApplication();
		      netWorkUtil = NetWorkUtil.getInstance(this,app);
		      imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      et_name = (EditText) findViewById(R.id.et_name);
		      et_password = (EditText) findViewById(R.id.et_password);
		      ImageView iv_enter = (ImageView) findViewById(R.id.enter);
		      ResizeLayout layout = (ResizeLayout) findViewById(R.id.main);
		      iv_enter.setOnClickListener(this);
		      layout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
		  		@Override
		  		public void OnResize(int w, int h, int oldw, int oldh) {
		  			// A shrinking height marks SMALLER, and an equal or larger one marks BIGGER.
		  			// For example, a height drop from 1800 to 1000 when the keyboard opens gives
		  			// SMALLER. The message queues the view change so that it runs after this
		  			// callback returns.
		  			int change = BIGGER;
		  			if (h < oldh) {
		  				change = SMALLER;
		  			}
		  			Message msg = new Message();
		  			msg.what = MSG_RESIZE;
		  			msg.arg1 = change;
		  			mHandler.sendMessage(msg);

		  		}
		  	});
		 }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// "no" is the marker for an absent value, so a stored value that is literally "no" is also
		// treated as absent. getMyLogin removes the password after a sign-in, so usually only the
		// name is refilled.
		String sp_username = sp.getString("username", "no");
		String sp_password = sp.getString("password", "no");
		if (!sp_username.equals("no")) {
			et_name.setText(sp_username);
			setCursorPosition(et_name);
		}
		if (!sp_password.equals("no")) {
			et_password.setText(sp_password);
			setCursorPosition(et_password);
		}
		// Runs each time the screen becomes visible, so returning to it checks for an update
		// again.
		new SplashActivity.VersionUpdate().execute();
	}

	@Override
	protected void onPause() { //TPush
		super.onPause();
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onNewIntent(Intent intent) { //tpush
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls see the newest one.
		setIntent(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.enter:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			doLogin();
			break;
		default:
			break;
		}
	}

	private void doLogin() {
		username = et_name.getText().toString();
		password = et_password.getText().toString();
		if (checkLogin()) {
			// The dialog has no progress bar and can be cancelled. Every later branch of the chain
			// must dismiss it.
			m_Dialog = ProgressDialog.show(SplashActivity.this, "请等待...",
					"正在登录...", true, true);
			if (netWorkUtil.isNetworkAvailable()) {
				getLogin();
			} else {
				m_Dialog.dismiss();
				UIs.showToast(SplashActivity.this, getResources().getString(R.string.network_not_available));
			}	
		}
	}

	private void getLogin() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		// The response is written to this file, and getLoginClassdata parses the same path.
		target = MyApp.getJsonDir() + "/login.json";
		netWorkUtil.getHttp().download(HttpMethod.POST,
				"http://training.example/dzj/device/login.action", target, params,
				true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						getLoginClassdata();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						m_Dialog.dismiss();
						UIs.showToast(SplashActivity.this, getResources().getString(R.string.network_not_available));
					}
				});
	}

	/**
	 * A null parse result means the credentials were rejected. With exactly one class the user
	 * signs in to it directly; with more than one a picker is shown; with none or a missing list a
	 * notice is shown.
	 */
	protected void getLoginClassdata() {
		parse = Parse.getInstance(SplashActivity.this);
		logindata = parse.getLogindata(target);
		if (logindata != null) {
			@SuppressWarnings("unchecked")
			final ArrayList<MyClass> myClasses = (ArrayList<MyClass>) logindata
					.get("class");
			if (myClasses != null && myClasses.size()==1) {
				m_Dialog.dismiss();
				getMyLogin(myClasses.get(0));
			} else if (myClasses != null && myClasses.size()>1) {
				m_Dialog.dismiss();
				popup_class(myClasses);
			} else {
				m_Dialog.dismiss();
				UIs.showToast(SplashActivity.this, "您未分配班级");
			}
		} else {
			m_Dialog.dismiss();
			UIs.showToast(SplashActivity.this, getResources().getString(R.string.user_name_password_mistake));
		}
	}

	/**
	 * The picker is three quarters of the screen on each axis, for example 810 by 1440 on a 1080
	 * by 1920 screen. Passing true makes the popup focusable, so it takes input first.
	 */
	private void popup_class(final ArrayList<MyClass> myClasses) {
		popupWindowView = getLayoutInflater().inflate(R.layout.popup_class,
				null);
		popupWindow = new PopupWindow(popupWindowView,
				MyApp.getWidth() * 3 / 4,MyApp.getHeight() * 3 / 4, true);
		popupWindow.showAtLocation((View) findViewById(R.id.main),
				Gravity.CENTER, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.update();

		ListView mListView = (ListView) popupWindowView
				.findViewById(R.id.mList);

		MyClassAdapter adapter = new MyClassAdapter(SplashActivity.this,
				myClasses);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen class continues the chain before the popup closes.
				getMyLogin(myClasses.get(position));
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Builds the session by combining account fields from logindata with fields from the chosen
	 * class. The casts expect Integer values for status and user_id and a String for realname and
	 * uuid.
	 */
	private void getMyLogin(MyClass myClass) {
		m_Dialog1 = ProgressDialog.show(SplashActivity.this, "请等待...",
				"加载数据中...", true, true);

		Login mLogin = new Login();
		mLogin.setStatus((Integer) logindata.get("status"));
		mLogin.setUser_id((Integer) logindata.get("user_id"));
		mLogin.setRealname((String) logindata.get("realname"));
		mLogin.setClass_uuid(myClass.getClass_uuid());
		mLogin.setClass_id(myClass.getClass_id());
		mLogin.setClass_name(myClass.getClass_name());
		mLogin.setUser_type(myClass.getUserType());
		mLogin.setSign(myClass.getSign());
		mLogin.setUuid((String)logindata.get("uuid"));
		mLogin.setTribe_id(myClass.getTribe_id());
		
		app.setLogin(mLogin);
		LocationDBManager.CopyCacheDBLocation(SplashActivity.this);
		// Removes the push tag of the previously saved class before adding the new one, so the
		// device follows only the current class. For example, moving from class A to class B
		// deletes A, sets B and stores B for next time.
		String class_uuid=sp.getString("class_uuid", "no");
		if (!class_uuid.equals("no")) {
			XGPushManager.deleteTag(context, class_uuid);
		}
        XGPushManager.setTag(context, MyApp.login.getClass_uuid());
        Editor edit = sp.edit();
        edit.putString("class_uuid", MyApp.login.getClass_uuid());
		edit.putString("username", username);
		// Only the user name is kept, so the next onStart fills in the name field only.
		edit.remove("password");
		edit.commit();
		// Time is fetched once here. The service is also started by action, with the user name as
		// an extra.
		TimeService timeService =new TimeService();
		timeService.getTime(username, netWorkUtil);
		
		Intent intent=new Intent();
		intent.putExtra("username", username);
		intent.setAction("com.callerix.training.ui.TimeService").setPackage(getPackageName());
		startService(intent);
		// The chain continues: profile, then chat sign-in, then notices, then the main screen.
		getProfile(mLogin);
	}

	/**
	 * Both outcomes mark the download status and open MainActivity, so a failed notice download
	 * never blocks entry. Parsing into the database happens only on success.
	 */
	private void getNotice( final Login login) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", login.getClass_id() + "");
		target = MyApp.getJsonDir()	+ "/notice.json";
		netWorkUtil.getHttp().download(HttpMethod.POST,
				"http://training.example/dzj/device/notice.action", target, params,
				true, new RequestCallBack<File>() {
					private MyDbHelper dbHelper;
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						m_Dialog1.dismiss();
						dbHelper = MyDbHelper.getInstance(SplashActivity.this.context);
						
						parse.getNotice(target,dbHelper);
						dbHelper.changeDownloadStatus();
						Intent intent = new Intent(SplashActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						m_Dialog1.dismiss();
						// dbHelper is set only in onSuccess, so on this path it is normally still
						// null and is fetched here.
						if (dbHelper == null) {
							dbHelper = MyDbHelper.getInstance(SplashActivity.this.context);
						}
						dbHelper.changeDownloadStatus();
						Intent intent = new Intent(SplashActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
	}

	/**
	 * If the download fails, the profile file saved by an earlier run is parsed when it exists.
	 * Either way the chat sign-in goes ahead with the uuid from logindata.
	 */
	private void getProfile(final Login mLogin) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id", mLogin.getClass_id() + "");
		target = MyApp.getJsonDir() + "/profile.json";
		netWorkUtil.getHttp().download(
				HttpMethod.POST,
				"http://training.example/dzj/device/class_user!profile.action",
				target, params, true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						profile = parse.getProfile(target);
						app.setProfile(profile);
						 loginAndStartActivity((String)logindata.get("uuid"),mLogin);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (FileUtil.fileIsExists(target)) {
							profile = parse.getProfile(target);
							app.setProfile(profile);
						}
						 loginAndStartActivity((String)logindata.get("uuid"),mLogin);
					}
				});
	}

	/**
	 * Returns true only when both fields are non-empty. TextUtils.isEmpty treats null and "" as
	 * empty, so text made only of spaces passes. Confirming the dialog moves focus to the empty
	 * field.
	 */
	private boolean checkLogin() {

		if (TextUtils.isEmpty(username)) {
			UIs.callDialogMsgPositiveButton(this,
					R.string.name_not_null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_name.requestFocus();
						}
					});
			return false;
		} else if (TextUtils.isEmpty(password)) {
			UIs.callDialogMsgPositiveButton(this,
					R.string.name_not_null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							et_password.requestFocus();
						}
					});
			return false;
		}
		return true;
	}

	/**
	 * BIGGER restores the full background and shows the logo. SMALLER switches to the other
	 * background and removes the logo from layout, leaving room for the keyboard.
	 */
	class InputHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				if (msg.arg1 == BIGGER) {
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.activate_bg_xy);
					findViewById(R.id.logo).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.main).setBackgroundResource(
							R.drawable.activate_bg_xys);
					findViewById(R.id.logo).setVisibility(View.GONE);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The fallback text is sent to the server version check just like a real version name.
	 */
	private String getVersion() {
		String versionName;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "版本号未知";
		}
		return versionName;
	}

	/**
	 * doInBackground returns -2 when there is no network, -1 when the check gives no answer, 1 for
	 * an update with the default message, 2 for an update with a message from the server, 3 when
	 * the app is current, and 0 otherwise. Only 1 and 2 show a dialog.
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		private AlertDialog.Builder update_dialog;
		private ProgressDialog update_progress;
		private String version;
		private boolean serverConnected;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both dialogs are built here on the main thread. doInBackground only sets the
			// builder's message, and onPostExecute shows it.
			update_progress = new ProgressDialog(SplashActivity.this);
			// 设置样式
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// 设置提示信息
			update_progress.setMessage("正在下载...");
			// 设置是否可中断
			update_progress.setCancelable(true);
			// 设置是否点击对话框以外的区域中断
			update_progress.setCanceledOnTouchOutside(false);

			update_dialog = new AlertDialog.Builder(SplashActivity.this);
			// 设置确定按钮
			update_dialog.setPositiveButton(R.string.dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							update_progress.show();
							HttpUtils http = netWorkUtil.getHttp();
							http.download(
									"http://training.example/dzj/app/Training.apk",
									MyApp.rootFile+"/new.apk",
									new RequestCallBack<File>() {

										@Override
										public void onLoading(long count,
												long current,
												boolean isUploading) {
											super.onLoading(count, current,
													isUploading);
											// The maximum is updated whenever the reported total
											// changes. The int casts truncate sizes beyond the int
											// range.
											if (update_progress.getMax() != count) {
												update_progress.setMax((int) count);
											}
											update_progress
													.setProgress((int) current);
										}

										@Override
										public void onSuccess(
												ResponseInfo<File> responseInfo) {
											if (update_progress != null
													&& update_progress
															.isShowing()) {
												update_progress.dismiss();
											}
											File apk = new File(MyApp.rootFile+"/new.apk");
											// The downloaded package is handed to the installer
											// only when its package name and signatures match this
											// app. Otherwise the download error dialog is shown.
											if (hasSameSigner(apk)) {
												installApk(apk);
											} else {
												UIs.callDialogMsgPositiveButton(
														SplashActivity.this,
														R.string.download_err, null);
											}
										}

										@Override
										public void onFailure(
												HttpException error, String msg) {
											UIs.callDialogMsgPositiveButton(
													SplashActivity.this,
													R.string.download_err, null);
											if (update_progress != null
													&& update_progress
															.isShowing()) {
												update_progress.dismiss();
											}
										}
									});
						}
					});
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				serverConnected = netWorkUtil.isNetworkAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serverConnected) {
				try {
					version=netWorkUtil.checkUpdateVersion(getVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 服务器连接后版本检测
				if (version != null) {
					// "1" gives 1. "1:" followed by text gives 2, and the message is the part
					// between the first and second colons: "1:Fix bugs" shows "Fix bugs", while
					// "1:a:b" shows only "a". "1:" alone has length 2 and gives 1.
					if (version.equals("1")||version.startsWith("1:")) {
						if (version.length()>2) {
							update_dialog.setMessage(version.split(":")[1]);
							return 2;
						}
						return 1;
					} else if (version.equals("0")) {
						return 3;
					}
				} else {
					return -1;
				}
			} else {
				return -2;
			}
			// Reached when an answer arrived but matched no known form, such as "2".
			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			switch (result) {
			case 1:// 升级
				update_dialog.setMessage(
						SplashActivity.this.getResources().getString(
								R.string.is_update)).create().show();
				break;
			case 2:
					update_dialog.create().show();
				break;
			}
		}
	}


	/**
	 * Returns false for any exception, unreadable archive info, a different package name or
	 * missing signatures. Arrays.equals compares the two signature arrays element by element and
	 * in order.
	 */
	private boolean hasSameSigner(File file) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * A VIEW intent on the file URI with the package-archive MIME type lets the system installer
	 * take the file.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 光标定位到文字的最后
	public void setCursorPosition(EditText et) {
		CharSequence text = et.getText();
		// Text that is not Spannable is left as it is, with the cursor unchanged.
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	
	/**
	 * Sets up the chat kit for this uuid and signs out any earlier session before signing in.
	 * Success and error both continue to getNotice; only the stored chat sign-in flag differs.
	 */
	public void loginAndStartActivity(final String uuid,final Login mLogin){
		/**************************登录以及相关********************************/
		final LoginSampleHelper loginHelper = LoginSampleHelper.getInstance();
		LoginSampleHelper.getInstance().initIMKit(uuid,
				"YOUR_IM_APP_KEY");
		loginHelper.loginOut_Sample();
		loginHelper.login_Sample(uuid, "YOUR_IM_PASSWORD",
				"YOUR_IM_APP_KEY", new IWxCallback() {
					@Override
					public void onSuccess(Object... arg0) {
						MyApp.setIsIMLogin(true);
						YWLog.i("log打印", "登录成功");
						getNotice(mLogin);
					}
					@Override
					public void onProgress(int arg0) { 
					}
					@Override
					public void onError(int arg0, String info) {
						YWLog.i("log打印", info);
						MyApp.setIsIMLogin(false);
						getNotice(mLogin);	
					}
				});
	}
}
