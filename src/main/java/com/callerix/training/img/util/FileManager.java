package com.callerix.training.img.util;

import com.callerix.training.MyApp;

public class FileManager {


	/**
	 * 获取储存Image的目录
	 */
	public static String getSaveFilePath() {
		// Callers append file names directly, so the path ends with a slash, with or without an
		// SD card.
		return MyApp.getImgDir() + "/";
	}
}
