/*
 * Feeds an expandable list in which each group is a key of the discussion map and its children are
 * that key's Discuss entries. The keys are copied and sorted once in the constructor, while the
 * child lists are read from the same map on every call. Child rows show time, group label, topic,
 * location and participants. The participant text between the first and last "$" is drawn bold in
 * the time colour.
 */
package com.callerix.training.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Discuss;
import com.callerix.training.util.GetCh;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DiscussAdapter extends BaseExpandableListAdapter {

	private LayoutInflater mInflater;
	private Map<String, List<Discuss>> childs;
	private Context ctx;
	private Object[] keys;

	// constructor
	public DiscussAdapter(Context c, Map<String, List<Discuss>> discussMap) {
		ctx = c;
		// The keys are snapshotted here, so keys added to the map later do not appear until a new
		// adapter is made. Group positions index this sorted array.
		keys = discussMap.keySet().toArray();
		Arrays.sort(keys);
		childs = discussMap;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getGroupCount() {
		return keys.length;
	}

	public int getChildrenCount(int groupPosition) {
		String title = (String) keys[groupPosition];
		// A key with a null list counts as having no children.
		return childs.get(title) == null ? 0 : childs.get(title).size();
	}

	public Object getGroup(int groupPosition) {
		return keys[groupPosition];
	}

	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this assumes the key has a non-null list.
		return childs.get(keys[groupPosition]).get(childPosition);
	}

	/**
	 * Ids are plain positions, taken within the sorted keys or within one group's list.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LinearLayout la = (LinearLayout) mInflater.inflate(
				R.layout.parent_item, null);
		TextView tv_group = (TextView) la.findViewById(R.id.tv_group);
		String title = (String) keys[groupPosition];
		tv_group.setText(title);
		return la;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LinearLayout la = (LinearLayout) mInflater.inflate(
				R.layout.groupdiscuss_item, null);
		TextView tv_time = (TextView) la.findViewById(R.id.tv_time);
		TextView tv_group = (TextView) la.findViewById(R.id.tv_group);
		TextView tv_topic = (TextView) la.findViewById(R.id.tv_topic);
		TextView tv_location = (TextView) la.findViewById(R.id.tv_location);
		TextView tv_participants = (TextView) la
				.findViewById(R.id.tv_participants);
		Discuss d = (Discuss) getChild(groupPosition, childPosition);
		tv_time.setText(d.getTime());
		tv_group.setText(GetCh.getGroupString(d.getGroup_no()));
		tv_topic.setText(d.getTopic());
		tv_location.setText(d.getLocation());
		String participantStr = d.getParticipants();
		// The "$" marks delimit the highlighted participants. The offsets below assume exactly two
		// marks.
		if (participantStr.contains("$")) {
			int last$Index = participantStr.lastIndexOf("$");
			int first$Index = participantStr.indexOf("$");
			// 将字符串替换为无$
			participantStr = participantStr.replace("$", "");
			SpannableStringBuilder ss = new SpannableStringBuilder(
					participantStr);
			// 添加前景色
			ForegroundColorSpan colorBlue = new ForegroundColorSpan(ctx
					.getResources().getColor(R.color.time));
			ss.setSpan(colorBlue, first$Index, last$Index - 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// 字体加粗
			ss.setSpan(new StyleSpan(Typeface.BOLD), first$Index,
					last$Index - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			tv_participants.setText(ss);
		} else {
			tv_participants.setText(d.getParticipants());
		}
		return la;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
    
}
