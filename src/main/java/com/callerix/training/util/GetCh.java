/*
 * Maps group and staff-type code strings to Chinese display labels through chains of exact
 * `equals` checks. A code matches only as the exact string: "01" does not match "1".
 */
package com.callerix.training.util;

/**
 * Description 获取小组号对应的文字显示
 */
public class GetCh {

	public static String getGroupString(String group_no) {
		// A non-empty code outside "0" to "20", such as "21" or " 1", falls through every branch
		// and returns this empty string.
		String ch_my = "";
		if (group_no!=null&&!group_no.equals("")) {
			if (group_no.equals("0")) {
				ch_my = "未分组";
			} else if (group_no.equals("1")) {
				ch_my = "第一组";
			} else if (group_no.equals("2")) {
				ch_my = "第二组";
			} else if (group_no.equals("3")) {
				ch_my = "第三组";
			} else if (group_no.equals("4")) {
				ch_my = "第四组";
			} else if (group_no.equals("5")) {
				ch_my = "第五组";
			} else if (group_no.equals("6")) {
				ch_my = "第六组";
			} else if (group_no.equals("7")) {
				ch_my = "第七组";
			} else if (group_no.equals("8")) {
				ch_my = "第八组";
			} else if (group_no.equals("9")) {
				ch_my = "第九组";
			} else if (group_no.equals("10")) {
				ch_my = "第十组";
			} else if (group_no.equals("11")) {
				ch_my = "第十一组";
			} else if (group_no.equals("12")) {
				ch_my = "第十二组";
			} else if (group_no.equals("13")) {
				ch_my = "第十三组";
			} else if (group_no.equals("14")) {
				ch_my = "第十四组";
			} else if (group_no.equals("15")) {
				ch_my = "第十五组";
			} else if (group_no.equals("16")) {
				ch_my = "第十六组";
			} else if (group_no.equals("17")) {
				ch_my = "第十七组";
			} else if (group_no.equals("18")) {
				ch_my = "第十八组";
			} else if (group_no.equals("19")) {
				ch_my = "第十九组";
			} else if (group_no.equals("20")) {
				ch_my = "第二十组";
			}
		}else{
			// A null or empty code gets the same label as code "0".
			ch_my = "未分组";
		}
		return ch_my;
	}

	/**
	 * Description :工作人员类型文字显示
	 */
	public static String getStaffString(String group_no) {
		// Only "0", "1" and "2" are mapped; any other code returns the empty string.
		String ch_my = "";
		if (group_no.equals("0")) {
			ch_my = "教师";
		} else if (group_no.equals("1")) {
			ch_my = "班主任";
		} else if (group_no.equals("2")) {
			ch_my = "工作人员";
		}
		return ch_my;
	}

}
