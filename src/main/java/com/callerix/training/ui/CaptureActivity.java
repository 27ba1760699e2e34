/*
 * Reads a sign-in QR code from the live camera preview and posts it together with the logged-in
 * user's user id and class id. The camera is opened in onResume and released in onPause, and the
 * surface callbacks attach the preview once both the camera and the surface exist. Every preview
 * frame is decoded with ZXing. The first successful decode starts one request, and the signing
 * flag blocks further decodes until that request fails or is refused.
 */
package com.callerix.training.ui;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.HttpUrls;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.util.UIs;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 扫码签到：从相机预览中识别签到二维码并提交。从菜单进入为学员签到，从日程进入（标题为课程签到）为课程签到；
 * 签到成功返回结果码 1
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True between surfaceCreated and surfaceDestroyed. Camera and surface can become ready in
	 * either order, so whichever comes second attaches the preview display.
	 */
	private boolean hasSurface;
	// 提交签到期间不再识别
	private boolean signing;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code);
		String name = getIntent().getStringExtra("name");
		((TextView) findViewById(R.id.tv_title)).setText(name);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		// The endpoint is chosen by comparing the title with the course sign-in string. Any other
		// title posts to the general sign URL.
		url = getResources().getString(R.string.course_sign_in).equals(name) ? HttpUrls.COURSE_SIGN_URL : HttpUrls.SIGN_URL;
		holder = ((SurfaceView) findViewById(R.id.surfaceview)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			if (hasSurface) {
				camera.setPreviewDisplay(holder);
			}
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			UIs.showToast(activity, "无法打开相机");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			// Releasing the camera in onPause frees it for other apps; onResume opens a new Camera
			// each time the screen returns.
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (signing) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Uses the whole preview frame with no crop or mirroring, reading only the luminance bytes
		// at the start of the buffer.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			String code = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			sign(code);
		} catch (ReaderException e) {
			// 这一帧没有可识别的二维码
		}
	}

	private void sign(String code) {
		// Set before the request so that frames arriving while it runs are skipped. It is cleared
		// only on failure, because success closes the screen.
		signing = true;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		params.addBodyParameter("code", code);
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// Only a reply of exactly 1 counts as success. Any other body shows a sign-in
				// error and lets scanning resume.
				if ("1".equals(responseInfo.result)) {
					UIs.showToast(activity, R.string.sign_in_ok);
					// Only the general sign-in marks the logged-in user as signed; course sign-in
					// leaves that flag alone.
					if (url.equals(HttpUrls.SIGN_URL)) {
						MyApp.login.setSign(1);
					}
					setResult(1);
					finish();
				} else {
					UIs.showToast(activity, R.string.sign_in_err);
					signing = false;
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIs.showToast(activity, R.string.network_not_available);
				signing = false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}
}
