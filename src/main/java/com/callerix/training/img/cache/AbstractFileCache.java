/*
 * Base for a file cache that maps a URL to a file inside one cache directory. Subclasses supply
 * the directory and the path rule, and the constructor creates the directory.
 */
package com.callerix.training.img.cache;

import android.content.Context;

import com.callerix.training.img.util.FileHelper;

import java.io.File;

/**
 * 自定义缓存器,管理文件的缓存
 * 
 */
public abstract class AbstractFileCache {

	/**
	 * This initializer runs inside the superclass constructor, before any subclass field is set.
	 * FileCache's override reads only a static path.
	 */
	private String dirString = getCacheDir();

	public AbstractFileCache(Context context) {
		// 创建目录
		FileHelper.createDirectory(dirString);
	}

	/**
	 * Builds the File object only; nothing is created or read here.
	 */
	public File getFile(String url) {
		File f =new File( getSavePath(url));
		return f;
	}

	public File getFile1(String url) {
		File f =new File( getSavePath1(url));
		return f;
	}
	/**
	 * Removes the whole cache directory named by dirString.
	 */
	public void clear() {
		// 删除缓存目录
		FileHelper.deleteDirectory(dirString);
	}

	/**
	 * 图片保存的位置
	 */
	public abstract String getSavePath(String url);

	public abstract String getSavePath1(String url);

	/**
	 * 缓存的文件夹
	 */
	public abstract String getCacheDir();

}
