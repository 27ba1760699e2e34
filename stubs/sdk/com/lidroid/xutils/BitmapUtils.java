/*
 * Stand-in for xUtils 2's BitmapUtils (no registry serves it): display() decodes a local file, or
 * downloads an http URL, off the main thread and sets the bitmap on the main thread, showing the
 * configured loading image meanwhile and the load-failed image when nothing can be decoded.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
	private final BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		defaultConfig.setLoadingImage(resId);
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		defaultConfig.setLoadFailedImage(resId);
		return this;
	}

	public void display(ImageView imageView, String uri) {
		display(imageView, uri, defaultConfig);
	}

	public void display(final ImageView imageView, final String uri, BitmapDisplayConfig config) {
		final int failed = config.getLoadFailedImage();
		if (config.getLoadingImage() != 0) {
			imageView.setImageResource(config.getLoadingImage());
		}
		synchronized (pending) {
			pending.put(imageView, uri);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(uri);
				main.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							// a later display() on the same view wins
							if (!pending.containsKey(imageView) || pending.get(imageView) != uri) {
								return;
							}
							pending.remove(imageView);
						}
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else if (failed != 0) {
							imageView.setImageResource(failed);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String uri) {
		if (uri == null || uri.length() == 0) {
			return null;
		}
		try {
			InputStream in = uri.startsWith("http://") || uri.startsWith("https://") ? new URL(uri).openStream()
					: new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			byte[] data = out.toByteArray();
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (Exception e) {
			return null;
		}
	}
}
