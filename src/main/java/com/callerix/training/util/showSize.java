/*
 * Builds one display string with the external storage's total and free space, chosen by
 * Environment's storage state. When the card is mounted, the StatFs block size times a block count
 * gives bytes, which `fileSize` scales and formats. The result is also kept in the public `text`
 * field, overwritten on every call.
 */
package com.callerix.training.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

//检测SD卡存储
public class showSize {
	public String text;

	/**
	 * Any state other than mounted or removed reports the card as unavailable.
	 */
	public String showsize() {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			// The sizes are multiplied as longs, so for example 4096-byte blocks times 1,000,000
			// blocks gives 4,096,000,000 bytes, past int range.
			long wholeCount = statFs.getBlockSize();// 一个向量的字节数
			long totalCount = statFs.getBlockCount();// 向量总数
			long avaliableCount = statFs.getAvailableBlocks();// 空闲向量数
			String[] wholeString = fileSize(wholeCount * totalCount);// 调用方法，得到[0]=419,[1]="MB"
			String[] avaliableString = fileSize(wholeCount * avaliableCount);

			text = "总共" + wholeString[0] + wholeString[1] + "\t";
			text = text + "可用" + avaliableString[0] + avaliableString[1];

		} else if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_REMOVED)) {
			text = "SD CARD 已删除";
		} else {
			text = "SD CARD 不可用";
		}
		return text;

	}

	private String[] fileSize(long count) {// 将空间大小转换成KB，若到MB则转换成MB

		String[] text = new String[2];// text[0]=1024,text[1]="KB"
		String type = "";
		// Worked example: 5,368,709,120 bytes becomes 5,242,880 KB, then 5,120 MB. Integer
		// division truncates, so 1,536 bytes shows as 1 KB. Below 1024 bytes the unit stays empty,
		// and MB is the largest unit.
		if (count >= 1024) {
			type = "KB";
			count = count / 1024;// 转换成kb
			if (count >= 1024) {
				type = "MB";
				count = count / 1024;
			}
		}

		// The default DecimalFormat follows the default locale, so the grouping separator can
		// differ by device.
		DecimalFormat df = new DecimalFormat();
		df.setGroupingSize(3);
		String result = df.format(count);
		text[0] = result;// 格式化后的大小
		text[1] = type;

		return text;
	}
}
