/*
 * Deletes a file or a whole directory tree, depth first.
 */
package com.callerix.training.util;

import java.io.File;

/**
 * 删除文件或文件夹（连同其中的内容）
 */
public class FileDelUtil {

	public static void delFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for plain files, which ends the recursion. Children go first because a
		// non-empty directory cannot be deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
