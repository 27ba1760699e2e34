package com.callerix.training.img.util;

import com.callerix.training.MyApp;

public class FileManager {


	/**
	 * 获取储存Image的目录
	 */
	public static String getSaveFilePath() {
		// Callers append file names directly, and the slash is added only when an SD card is
		// present.
		if (CommonUtil.hasSDCard()) {
			return MyApp.getImgDir() + "/";
		} else
			return MyApp.getImgDir();
	}
}
