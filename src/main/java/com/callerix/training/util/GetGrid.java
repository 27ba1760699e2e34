/*
 * Builds the home screen menu as a new list of NavItem entries. Each entry gets a localized title
 * from string resources, a drawable icon id and an Activity class wrapped in NavItem.DemoInfo. The
 * Activity passed in only supplies resources. Entries come back in the order they are added.
 * Fifteen entries are added. The numbers in the item comments are labels, not positions: item 4 is
 * added after item 7.
 */
package com.callerix.training.util;

import android.app.Activity;

import com.callerix.training.R;
import com.callerix.training.bean.NavItem;
import com.callerix.training.ui.AboutActivity;
import com.callerix.training.ui.CaptureActivity;
import com.callerix.training.ui.ChatActivity;
import com.callerix.training.ui.DataManageActivity;
import com.callerix.training.ui.GroupDiscussActivity;
import com.callerix.training.ui.GroupListActivity;
import com.callerix.training.ui.LocalWebActivity;
import com.callerix.training.ui.MessageActivity;
import com.callerix.training.ui.PhotoActivity;
import com.callerix.training.ui.RoomAndBoardShuttleActivity;
import com.callerix.training.ui.ShuttleActivity;
import com.callerix.training.ui.StaffActivity;
import com.callerix.training.ui.SubjectActivity;
import com.callerix.training.ui.TeachingScheduleActivity;

import java.util.ArrayList;
import java.util.List;

public class GetGrid {

	/**
	 * 首页的的九宫格菜单
	 */
	public static List<NavItem> getlist(Activity c) {
		// A fresh ArrayList is made on every call, so a caller that changes the result does not
		// affect later calls.
		List<NavItem> list = new ArrayList<NavItem>();

		// item 1
		NavItem item1 = new NavItem();
		// `getString` resolves against the activity's current configuration, so titles follow the
		// device language at the time of the call.
		item1.setTitle(c.getResources().getString(R.string.item_sign_in));
		// Only the int resource id is stored; no drawable is loaded in this method.
		item1.setIcon(R.drawable.menu_xyqd);
		// The Activity class is only recorded in the DemoInfo; nothing is instantiated or started
		// here.
		item1.setDemo(new NavItem.DemoInfo(CaptureActivity.class));
		list.add(item1);

		// item 2
		NavItem item2 = new NavItem();
		item2.setTitle(c.getResources().getString(R.string.item_notification));
		item2.setIcon(R.drawable.menu_bjtz);
		item2.setDemo(new NavItem.DemoInfo(MessageActivity.class));
		list.add(item2);

		// item 3
		NavItem item3 = new NavItem();
		item3.setTitle(c.getResources().getString(R.string.item_teach_schedule));
		item3.setIcon(R.drawable.menu_jxrc);
		item3.setDemo(new NavItem.DemoInfo(TeachingScheduleActivity.class));
		list.add(item3);

		// item 5
		NavItem item5 = new NavItem();
		// Labelled item 5 but added fourth, right after item 3.
		item5.setTitle(c.getResources().getString(R.string.item_schoolmate_list));
		item5.setIcon(R.drawable.menu_txmd);
		item5.setDemo(new NavItem.DemoInfo(GroupListActivity.class));
		list.add(item5);

		// item 6
		NavItem item6 = new NavItem();
		item6.setTitle(c.getResources().getString(R.string.item_teacher_list));
		item6.setIcon(R.drawable.menu_jsmd);
		item6.setDemo(new NavItem.DemoInfo(StaffActivity.class));
		list.add(item6);

		// item 7
		NavItem item7 = new NavItem();
		item7.setTitle(c.getResources().getString(R.string.item_group_discussion));
		item7.setIcon(R.drawable.menu_fzyt);
		item7.setDemo(new NavItem.DemoInfo(GroupDiscussActivity.class));
		list.add(item7);

		// item 4
		NavItem item4 = new NavItem();
		// Item 4 is added seventh, after the group discussion entry, so moving this block changes
		// its place in the returned list.
		item4.setTitle(c.getResources().getString(R.string.item_teach_data));
		item4.setIcon(R.drawable.menu_jxzl);
		item4.setDemo(new NavItem.DemoInfo(DataManageActivity.class));
		list.add(item4);

		// item 10
		NavItem item10 = new NavItem();
		item10.setTitle(c.getResources().getString(R.string.item_homework_share));
		item10.setIcon(R.drawable.menu_zyfx);
		// Uses the same DataManageActivity class as the teaching-data entry above, so in this list
		// the two entries differ only in title and icon.
		item10.setDemo(new NavItem.DemoInfo(DataManageActivity.class));
		list.add(item10);

		// item 12
		NavItem item12 = new NavItem();
		item12.setTitle(c.getResources().getString(R.string.item_assessment));
		item12.setIcon(R.drawable.menu_jxpg);
		item12.setDemo(new NavItem.DemoInfo(LocalWebActivity.class));
		list.add(item12);

		// item 13
		NavItem item13 = new NavItem();
		item13.setTitle(c.getResources().getString(R.string.item_accommodation));
		item13.setIcon(R.drawable.menu_ssap);
		item13.setDemo(new NavItem.DemoInfo(RoomAndBoardShuttleActivity.class));
		list.add(item13);

		// item 14
		NavItem item14 = new NavItem();
		item14.setTitle(c.getResources().getString(R.string.item_shuttle));
		item14.setIcon(R.drawable.menu_shuttle);
		item14.setDemo(new NavItem.DemoInfo(ShuttleActivity.class));
		list.add(item14);

		// item 9
		NavItem item9 = new NavItem();
		item9.setTitle(c.getResources().getString(R.string.item_class_communication));
		item9.setIcon(R.drawable.menu_bjjl);
		item9.setDemo(new NavItem.DemoInfo(ChatActivity.class));
		list.add(item9);

		// item 8
		NavItem item8 = new NavItem();
		item8.setTitle(c.getResources().getString(R.string.item_class_album));
		item8.setIcon(R.drawable.menu_bjxc);
		item8.setDemo(new NavItem.DemoInfo(PhotoActivity.class));
		list.add(item8);

		// item 11
		NavItem item11 = new NavItem();
		item11.setTitle(c.getResources().getString(R.string.item_move_classroom));
		item11.setIcon(R.drawable.menu_ydkt);
		item11.setDemo(new NavItem.DemoInfo(SubjectActivity.class));
		list.add(item11);

		// item 18
		NavItem item18 = new NavItem();
		item18.setTitle(c.getResources().getString(R.string.item_technology_consulting));
		item18.setIcon(R.drawable.menu_jszx);
		item18.setDemo(new NavItem.DemoInfo(AboutActivity.class));
		// The AboutActivity entry is the last of the fifteen added.
		list.add(item18);
		return list;
	}

}
