/*
 * Settings screen that sends taps to other screens, handles logout, checks for and installs an app
 * update, and lets the user take or pick a photo that is cropped and uploaded as the avatar. The
 * update check runs in VersionUpdate: its background step turns the server's version reply into a
 * result code, and onPostExecute turns that code into a toast or dialog. That dialog's confirm
 * button downloads the package, which is installed only when its signatures match the running app.
 * The avatar path starts in the popup's itemsOnClick and continues in onActivityResult, which
 * sends camera output to the crop screen and cropped output on to saveimage and uploadImage.
 * onCreate must run first, because it builds the popup, the HTTP client and the two files these
 * steps read and write.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.util.AppManager;
import com.callerix.training.util.BitmapCompress;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * 设置界面
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Path of the camera's full-size output. It is stamped with the creation time to the second,
	 * so each creation of the screen gets a new file name.
	 */
	private String picPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		httpUtils = new HttpUtils();

		findView();
		menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
		// 监听窗口隐藏事件
		menuWindow.setOnDismissListener(new poponDismissListener());

		// The pattern yields fourteen digits, from the year down to the second.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());

		picPath = MyApp.getPhotoDir() + "/pic_" + date + ".jpg";

		// The cropped avatar always goes to this one fixed file, so each new crop overwrites the
		// last one.
		fileName = MyApp.getPhotoDir() + "/tmp_pic_icon.jpg";
		sdcardTempFile = new File(picPath);
		// The parent folders are created up front so the camera and crop screens have a folder to
		// write into.
		if (!sdcardTempFile.getParentFile().exists()) {
			sdcardTempFile.getParentFile().mkdirs();
		}

		sdcardCLIPFile = new File(fileName);
		if (!sdcardCLIPFile.getParentFile().exists()) {
			sdcardCLIPFile.getParentFile().mkdirs();
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		tView.setText(getResources().getString(R.string.set));
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView btn0 = (ImageView) findViewById(R.id.btn0);
		ImageView btn1 = (ImageView) findViewById(R.id.btn1);
		ImageView btn2 = (ImageView) findViewById(R.id.btn2);
		ImageView exit = (ImageView) findViewById(R.id.exit);
		ImageView iv_photo = (ImageView) findViewById(R.id.iv_photo);
		ImageView iv_video = (ImageView) findViewById(R.id.iv_video);
		ImageView iv_record = (ImageView) findViewById(R.id.iv_record);
		ImageView iv_notepad = (ImageView) findViewById(R.id.iv_notepad);
		// Overlay that is shown while the avatar popup is open and hidden again by
		// poponDismissListener.
		top_view = findViewById(R.id.top_view);

		iv_back.setOnClickListener(this);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		exit.setOnClickListener(this);

		iv_photo.setOnClickListener(this);
		iv_video.setOnClickListener(this);
		iv_record.setOnClickListener(this);
		iv_notepad.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		// The four media buttons open their screens with a type extra of 1 to 4. btn0 opens the
		// avatar popup, btn1 opens the password screen, btn2 runs the update check and exit asks
		// about logout.
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_record:
			Intent intent = new Intent(this, MyRecordActivity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;
		case R.id.iv_video:
			intent = new Intent(this, MultimediaActivity.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;
		case R.id.iv_photo:
			intent = new Intent(this, MultimediaActivity.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;
		case R.id.iv_notepad:
			intent = new Intent(this, MyNotepadListActivity.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;
		case R.id.btn0:
			// The overlay is shown together with the popup, and the dismiss listener hides it
			// however the popup closes.
			top_view.setVisibility(View.VISIBLE);
			// 显示窗口
			menuWindow.showAtLocation((View) this.findViewById(R.id.main),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			break;
		case R.id.btn1:
			Intent i = new Intent(SetActivity.this,
					ChangePasswordActivity.class);
			startActivity(i);
			break;
		case R.id.btn2:
			// 发送更新请求
			new VersionUpdate().execute();
			break;
		case R.id.exit:
			Exit();
			break;
		}
	}

	/**
	 * Asks for confirmation first. On confirm it stops the timing service, starts the splash
	 * screen through an explicit component and then calls AppManager's AppExit with this activity.
	 */
	public void Exit() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.app_menu_surelogout);

		builder.setPositiveButton(R.string.sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						// Newer Android versions require service intents to be explicit, so
						// setPackage pins this action to the app's own package.
						stopService(new Intent(
								"com.callerix.training.ui.TimeService").setPackage(getPackageName()));

						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						ComponentName componentName = new ComponentName(
								"com.callerix.training",
								"com.callerix.training.ui.SplashActivity");
						intent.setComponent(componentName);
						startActivity(intent);
						AppManager.getAppManager().AppExit(SetActivity.this);

					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.show();
	}

	/**
	 * Result codes from doInBackground: -2 no network, -1 no reply from the version check, 0
	 * unrecognized reply, 1 update without notes, 2 update with notes, 3 reply "0".
	 */
	class VersionUpdate extends AsyncTask<String, Integer, Integer> {
		/**
		 * Stays false if the network check throws, which sends the task to code -2.
		 */
		private boolean serverConnected;
		private ProgressDialog proDialog;
		private String version;
		private ProgressDialog update_progress;
		private AlertDialog.Builder update_dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			proDialog = ProgressDialog.show(SetActivity.this, "", "检测中,请稍后....",
					true, true);

			// The download progress dialog and the confirm dialog builder are built here.
			// doInBackground can then store release notes in the builder, and onPostExecute only
			// needs to show it.
			update_progress = new ProgressDialog(SetActivity.this);
			update_progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			update_progress.setMessage("正在下载...");
			update_progress.setCancelable(true);
			update_progress.setCanceledOnTouchOutside(false);

			update_dialog = new AlertDialog.Builder(SetActivity.this);
			update_dialog.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.dialog_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming starts the download into new.apk under the app's
									// root folder and shows a horizontal progress bar.
									update_progress.show();
									HttpUtils http = netWorkUtil.getHttp();
									http.download(
											"http://training.example/dzj/app/Training.apk",
											MyApp.rootFile + "/new.apk",
											new RequestCallBack<File>() {

												@Override
												public void onLoading(
														long count,
														long current,
														boolean isUploading) {
													super.onLoading(count,
															current, isUploading);
													// The total size is applied on the first progress
													// callback and again whenever it changes. Both sizes
													// are cast to int for the dialog.
													if (update_progress
															.getMax() != count) {
														update_progress
																.setMax((int) count);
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
														update_progress
																.dismiss();
													}

													File apk = new File(
															MyApp.rootFile
																	+ "/new.apk");
													// Installs only when the archive has this app's
													// package name and the same signature set. Otherwise
													// the file is deleted and the download error dialog
													// is shown.
													if (hasSameSignature(apk)) {
														installApk(apk);
													} else {
														apk.delete();
														UIs.callDialogMsgPositiveButton(
																SetActivity.this,
																R.string.download_err,
																null);
													}

												}

												@Override
												public void onFailure(
														HttpException error,
														String msg) {
													// A failed download shows the same error dialog as a
													// signature mismatch.
													UIs.callDialogMsgPositiveButton(
															SetActivity.this,
															R.string.download_err,
															null);
													if (update_progress != null
															&& update_progress
																	.isShowing()) {
														update_progress
																.dismiss();
													}
												}
											});
								}
							});
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Any exception from the network check leaves serverConnected false.
				serverConnected = netWorkUtil.isNetworkAvailable();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (serverConnected) {
				try {
					// Sends the installed versionName, or getVersion's unknown-version text, to
					// the server. An exception leaves version null, which gives -1.
					version = netWorkUtil.checkUpdateVersion(getVersion());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (version != null) {
					// A reply of "1", or "1:" of length 2, yields 1. "1:Fixes" is longer than 2,
					// so "Fixes", the part between the first and second colon, becomes the dialog
					// message and the code is 2.
					if (version.equals("1") || version.startsWith("1:")) {
						if (version.length() > 2) {
							update_dialog.setMessage(version.split(":")[1]);
							return 2;
						} else {
							return 1;
						}
					} else if (version.equals("0")) {
						// A reply of "0" leads to the same up-to-date toast as code 0.
						return 3;
					} else {
						return 0;
					}
				} else {
					return -1;
				}
			} else {
				return -2;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			proDialog.dismiss();
			// -2 and -1 show the same server error. 1 fills in the default update text, while 2
			// keeps the notes stored during the background step.
			switch (result) {
			case -2:
				UIs.callDialogMsgPositiveButton(SetActivity.this,
						R.string.dialog_connect_server_err, null);
				break;
			case -1:
				UIs.callDialogMsgPositiveButton(SetActivity.this,
						R.string.dialog_connect_server_err, null);
				break;
			case 0:
				UIs.showToast(activity, R.string.version_is_lastest);
				break;
			case 1:
				update_dialog
						.setMessage(
								getResources().getString(R.string.is_update))
						.create().show();
				break;
			case 2:
				update_dialog.create().show();
				break;
			case 3:
				UIs.showToast(activity, R.string.version_is_lastest);
				break;
			}
		}

	}

	/**
	 * Compares signatures as sets, so their order does not matter. Missing archive info, no
	 * signatures, a different package name or any exception all yield false.
	 */
	private boolean hasSameSignature(File file) {
		try {
			PackageManager manager = getPackageManager();
			PackageInfo archive = manager.getPackageArchiveInfo(
					file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = manager.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			if (installed.signatures == null) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Hands the file to the system installer through a VIEW intent with the package-archive MIME
	 * type.
	 */
	private void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns the installed versionName, or the fallback text if the lookup throws.
	 */
	private String getVersion() {
		String version = "版本号未知";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	// 照相
	public static final int SELECT_PIC_BY_TAKE_PHOTO = 1;
	// 从相册选择
	public static final int SELECT_PIC_BY_PICK_PHOTO = 2;
	// 裁剪照片
	public static final int SELECT_PIC_BY_CLIP_PHOTO = 3;

	private SelectPicPopupWindow menuWindow; // 自定义的头像编辑弹出框
	private View top_view;

	private File sdcardTempFile;
	/**
	 * Side length in pixels of the square avatar crop, so 300 by 300. Both the gallery pick and
	 * startPhotoZoom use it.
	 */
	private int crop = 300;

	/**
	 * Fixed crop output file. saveimage rewrites it and uploadImage sends it.
	 */
	private File sdcardCLIPFile;
	private String fileName;

	private HttpUtils httpUtils;
	/**
	 * Upload progress dialog, shown by uploadImage and dismissed in either upload callback.
	 */
	private ProgressDialog m_Dialog;

	// 为弹出窗口实现监听类
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			top_view.setVisibility(View.GONE);
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is closed first for every button, including ones that have no case below.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照获取图片
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to sdcardTempFile, and onActivityResult then
				// sends that file to the crop screen.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(sdcardTempFile));
				startActivityForResult(intent, SELECT_PIC_BY_TAKE_PHOTO);
				break;
			case R.id.btn_pick_photo:
				// 获取图片
				Intent intents = new Intent(Intent.ACTION_PICK, null);
				intents.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				intents.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(sdcardCLIPFile));
				intents.putExtra("crop", "true");
				intents.putExtra("aspectX", 1);
				intents.putExtra("aspectY", 1);
				intents.putExtra("outputX", crop);
				intents.putExtra("outputY", crop);
				startActivityForResult(intents, SELECT_PIC_BY_PICK_PHOTO);
				break;
			default:
				break;
			}

		}

	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only results with RESULT_OK are handled; cancelled picks and crops do nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PIC_BY_TAKE_PHOTO:
				startPhotoZoom(Uri.fromFile(sdcardTempFile));
				break;
			case SELECT_PIC_BY_CLIP_PHOTO:
				// If the crop screen returns no bitmap in its data extra, the crop file is deleted
				// and a toast is shown. Otherwise saveimage reads the file written through
				// EXTRA_OUTPUT. A missing extras bundle does nothing.
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap photo = bundle.getParcelable("data");
					if (photo == null) {
						sdcardCLIPFile.delete();
						Toast.makeText(SetActivity.this, "选择文件不正确!",
								Toast.LENGTH_LONG).show();
					} else {
						saveimage();
					}
				}
				break;

			case SELECT_PIC_BY_PICK_PHOTO:
				// fileName is the same path as sdcardCLIPFile, where the picker wrote its crop.
				uploadImage(fileName);
				break;
			}
		}

	}

	// 保存图片到SD中
	private void saveimage() {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at half size, so a 300 by 300 crop comes back as 150 by 150.
			options.inSampleSize = 2; // 宽高设为原来的二分之一
			Bitmap bitmap = BitmapFactory.decodeFile(sdcardCLIPFile.getPath(),
					options);
			// The file is rewritten over itself with the angle from readPictureDegree applied, at
			// JPEG quality 100, and only then uploaded. Any exception shows the same toast and
			// skips the upload.
			int degree = BitmapCompress.readPictureDegree(sdcardCLIPFile
					.getPath());
			bitmap = BitmapCompress.rotateBitmap(degree, bitmap);
			if (bitmap != null) {
				FileOutputStream fos;
				fos = new FileOutputStream(sdcardCLIPFile);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
				String filePath = sdcardCLIPFile.getAbsolutePath();
				uploadImage(filePath);
			} else {
				Toast.makeText(this, "选择图片文件出错,请重新拍照选择。",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			Toast.makeText(this, "选择图片文件出错,请重新拍照选择。", Toast.LENGTH_LONG)
					.show();
		}

	}

	private void uploadImage(String filePath) {
		// Cancelable progress dialog, kept in m_Dialog so that both callbacks can dismiss it.
		m_Dialog = ProgressDialog.show(this, "请等待...", "正在上传中...", true, true);

		RequestParams params = new RequestParams();
		// The user id comes from the login, and the image is sent as a file body part.
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("image", new File(filePath));
		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://training.example/dzj/device/upload_avatar.action",
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String result = responseInfo.result;
						m_Dialog.dismiss();
						// Only a reply of exactly "1" counts as success; any other text shows the
						// failure toast.
						if (result.equals("1")) {
							UIs.showToast(activity, "上传成功");
						} else {
							UIs.showToast(activity, "上传失败");
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						m_Dialog.dismiss();
						UIs.showToast(activity, "上传失败");
					}
				});

	}

	/**
	 * Asks the system crop screen for a 1:1 crop at 300 pixels that both returns the bitmap in
	 * data and writes to the crop file. onActivityResult uses the bitmap to judge the result and
	 * the file to upload.
	 */
	public void startPhotoZoom(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置可裁剪的旋转框，如果设置了这个属性，说明我要可裁切
		intent.putExtra("crop", "true");
		// aspectX aspectY是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY是裁剪图片宽高
		intent.putExtra("outputX", crop);
		intent.putExtra("outputY", crop);
		intent.putExtra("return-data", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(sdcardCLIPFile));
		intent.putExtra("outputFormat", "jpg");

		startActivityForResult(intent, SELECT_PIC_BY_CLIP_PHOTO);
	}
}
