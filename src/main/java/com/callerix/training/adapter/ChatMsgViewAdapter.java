/*
 * Feeds a list view with class chat messages, inflating a right-side layout when a message's
 * user_id equals the logged-in user's and a left-side layout otherwise. getItemViewType picks the
 * side, getViewTypeCount tells the list there are two kinds, and getView fills in name, time, text
 * and avatar. The list is held by reference, and setlist swaps it and redraws.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.Chat;
import com.callerix.training.util.BitmapHelp;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 班级交流消息：自己的在右边，别人的在左边
 */
public class ChatMsgViewAdapter extends BaseAdapter {
	/**
	 * View type codes returned by getItemViewType; they must stay within 0 to
	 * getViewTypeCount()-1.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private List<Chat> list;
	private LayoutInflater mInflater;
	private BitmapUtils bitmapUtils;

	public ChatMsgViewAdapter(Context context, List<Chat> chats) {
		list = chats;
		mInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: with MyApp.login user_id 7, a message from user 7 gets RIGHT and one from user
		// 3 gets LEFT.
		return list.get(position).getUser_id() == MyApp.login.getUser_id() ? RIGHT : LEFT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView is inflated; a recycled view already has this row's side because
		// the list recycles by view type.
		if (convertView == null) {
			convertView = mInflater.inflate(getItemViewType(position) == RIGHT ? R.layout.chatting_item_msg_text_right
					: R.layout.chatting_item_msg_text_left, null);
		}
		Chat mChat = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_username)).setText(mChat.getRealname());
		((TextView) convertView.findViewById(R.id.tv_sendtime)).setText(mChat.getCreate_time());
		((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(mChat.getContent());
		ImageView iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
		// Rows with no avatar show a local placeholder; otherwise the relative path is appended to
		// a fixed server base and loaded by BitmapUtils. The placeholder is set explicitly so a
		// recycled view does not keep an earlier avatar.
		if (TextUtils.isEmpty(mChat.getAvatar())) {
			iv_userhead.setImageResource(R.drawable.person_null);
		} else {
			bitmapUtils.display(iv_userhead, "http://app.training.example/dzj" + mChat.getAvatar());
		}
		return convertView;
	}

	public void setlist(List<Chat> chats) {
		list = chats;
		notifyDataSetChanged();
	}
}
