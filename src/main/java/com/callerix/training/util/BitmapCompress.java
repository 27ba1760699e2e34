/*
 * Prepares photos for upload. The degree and rotation helpers pass straight to FileUtil.
 * saveBitmap shrinks the bitmap so its longer side is at most MAX_SIDE and writes it as a
 * quality-80 JPEG next to the source file.
 */
package com.callerix.training.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片处理：旋转角度与压缩
 */
public class BitmapCompress {
	// 压缩后长边不超过的像素
	private static final int MAX_SIDE = 1024;

	public static int readPictureDegree(String path) {
		return FileUtil.readPictureDegree(path);
	}

	public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		return FileUtil.rotateBitmap(angle, bitmap);
	}

	/**
	 * 把图片缩小后以 JPEG 存在原图旁边（文件名前加 s_），返回新文件路径；失败时返回原路径
	 */
	public static String saveBitmap(Bitmap bm, String path) {
		if (bm == null) {
			return path;
		}
		// The scale is never above 1: 4000×3000 gives 1024/4000 = 0.256, so 1024×768, while
		// 800×600 keeps scale 1.
		float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bm.getWidth(), bm.getHeight()));
		// When no shrinking is needed, the original bitmap itself is compressed.
		Bitmap small = scale < 1f ? Bitmap.createScaledBitmap(bm, Math.round(bm.getWidth() * scale),
				Math.round(bm.getHeight() * scale), true) : bm;
		File source = new File(path);
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		// "IMG_1.png" becomes "s_IMG_1.jpg". A name with no dot, or whose only dot is first, keeps
		// the whole name before ".jpg".
		File target = new File(source.getParentFile(), "s_" + (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(target);
			small.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			return target.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure the caller gets the original path back, so it still has a usable
			// file.
			return path;
		}
	}
}
