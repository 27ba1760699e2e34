/*
 * Turns a URL into a file path by naming the file with the decimal form of the URL's hashCode
 * inside the image directory from FileManager.
 */
package com.callerix.training.img.cache;

import android.content.Context;

import com.callerix.training.img.util.FileManager;

/**
 * 自定义缓存器,管理文件的缓存
 * 
 */
public class FileCache  extends AbstractFileCache{


	public FileCache(Context context) {
		super(context);

	}

	@Override
	public String getSavePath(String url) {
		// 用url的哈希值作为文件名
		String filename = String.valueOf(url.hashCode());
		// Plain concatenation works because getSaveFilePath ends with "/". A negative hash gives a
		// name such as "-12345".
		return getCacheDir() + filename;
	}


	@Override
	public String getSavePath1(String url) {
		// 用url的哈希值作为文件名
		String filename = String.valueOf(url.hashCode());
		  return  getCacheDir() + filename;
	}

	@Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}

}
