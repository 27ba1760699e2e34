/*
 * Lists notices from the local database through dbHelper, reloading them on every onStart and
 * whenever the UPDATE_LISTVIEW broadcast arrives. Tapping a notice marks it read in the database,
 * opens a dialog with its time and full content, and reloads the list so its unread marker goes
 * away. The adapter always reads the mList field, so loadData only has to replace the list and
 * notify.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.bean.Notice;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级通知：最新的在前，未读的有标记，点开看全文并标为已读
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {
	private List<Notice> mList = new ArrayList<Notice>();
	private MessageAdapter adapter;
	// 推送的通知存入数据库后（UPDATE_LISTVIEW）重新加载列表
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadData();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		findView();
		// Registered for the activity's whole life, including while it is stopped, and
		// unregistered in onDestroy. The two calls must stay paired, because unregisterReceiver
		// throws for a receiver that is not registered.
		registerReceiver(receiver, new IntentFilter("com.callerix.training.activity.UPDATE_LISTVIEW"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText(getIntent().getStringExtra("name"));
		ListView mListView = (ListView) findViewById(R.id.mList);
		adapter = new MessageAdapter();
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Notice mNotice = mList.get(position);
				dbHelper.updateIsRead(mNotice.getId());
				new AlertDialog.Builder(activity).setTitle(mNotice.getCreate_time()).setMessage(mNotice.getContent())
						.setPositiveButton(R.string.dialog_ok, null).show();
				// Reloading right after the dialog opens refreshes the row behind it.
				loadData();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart also runs after onCreate, so the first load happens here and not in findView.
		loadData();
	}

	private void loadData() {
		// Needs dbHelper, which BaseActivity leaves null while nobody is logged in.
		mList = dbHelper.getNoticeList();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.message_item, null);
			}
			Notice mNotice = mList.get(position);
			((TextView) convertView.findViewById(R.id.tv_content)).setText(mNotice.getContent());
			((TextView) convertView.findViewById(R.id.tv_time)).setText(mNotice.getCreate_time());
			// is_read 0 means unread and shows the marker; any other value hides it.
			convertView.findViewById(R.id.unread).setVisibility(mNotice.getIs_read() == 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
