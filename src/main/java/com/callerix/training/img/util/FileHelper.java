/*
 * Directory helpers: create returns true if the folder already exists or was made, and delete is
 * handed to FileDelUtil.
 */
package com.callerix.training.img.util;

import com.callerix.training.util.FileDelUtil;

import java.io.File;

/**
 * 图片缓存目录
 */
public class FileHelper {

	public static boolean createDirectory(String path) {
		File dir = new File(path);
		return dir.exists() || dir.mkdirs();
	}

	public static void deleteDirectory(String path) {
		FileDelUtil.delFolder(path);
	}
}
