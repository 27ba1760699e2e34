/*
 * Static file helpers: existence check, total size of downloaded material, a JSON-object test,
 * EXIF rotation reading and bitmap rotation, plus an instance method that takes the file name from
 * a URL.
 */
package com.callerix.training.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;

import com.callerix.training.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 文件相关工具
 */
public class FileUtil {

	public static boolean fileIsExists(String path) {
		// A null or empty path is false without touching the file system.
		return !TextUtils.isEmpty(path) && new File(path).exists();
	}

	/**
	 * 已下载资料占用的字节数
	 */
	public static long getFileSize() {
		long size = 0;
		// Sums only direct children of the resource directory; a missing directory gives 0.
		File[] files = new File(MyApp.getResourceDir()).listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.length();
			}
		}
		return size;
	}

	/**
	 * Only a JSON object passes: "[1,2]" or plain text returns false, as do null and "".
	 */
	public static boolean isJson(String json) {
		if (TextUtils.isEmpty(json)) {
			return false;
		}
		try {
			new JSONObject(json);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * 读取图片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			// A missing tag reads as normal, so 0. Mirrored orientations and unreadable files also
			// give 0.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * 按角度旋转图片
	 */
	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		// At angle 0 or with no bitmap, the same instance comes back; otherwise a new bitmap, with
		// width and height swapped at 90 or 270.
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 网址中的文件名
	 */
	public String getFileName(String url) {
		// Returns the text after the last slash: with no slash, the whole string; with a trailing
		// slash, "".
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
