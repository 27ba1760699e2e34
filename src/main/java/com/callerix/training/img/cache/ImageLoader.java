/*
 * Shows remote images in ImageView objects by looking in three places: an in-memory LRU cache,
 * then a FileCache file for the URL, then an HTTP download saved into that file. DisplayImage
 * answers from memory on the calling thread. Otherwise one of three pool threads runs getBitmap,
 * puts the result in memory and posts it to the main thread. The imageViews map keeps the latest
 * URL for each view, so a recycled view ignores results meant for an earlier URL.
 */
package com.callerix.training.img.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 大图加载：先查内存缓存，再查磁盘缓存（FileCache），都没有时在后台下载
 */
public class ImageLoader {
	/**
	 * The budget is one eighth of the heap limit, counted in bitmap bytes. With a 256 MB limit,
	 * for example, about 32 MB of bitmaps are kept before the least recently used ones are
	 * evicted.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private final AbstractFileCache fileCache;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	// 每个 ImageView 最后请求的地址，复用的视图只显示最后一张
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView, boolean isLoadOnlyFromCache) {
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (isLoadOnlyFromCache) {
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = getBitmap(url);
				if (bm == null) {
					return;
				}
				memoryCache.put(url, bm);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		// A cached file that is missing or can't be decoded gives null here, so control falls
		// through to the download, which overwrites that file.
		Bitmap bm = BitmapFactory.decodeFile(f.getPath());
		if (bm != null) {
			return bm;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			conn.disconnect();
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
