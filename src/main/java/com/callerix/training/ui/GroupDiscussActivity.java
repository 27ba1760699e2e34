/*
 * Shows the discussion groups of the logged-in user's class as an expandable list that is always
 * fully open. When online, a background task downloads the data for the class, then loadData
 * parses discuss.json into a keyed map and binds it to the list. Offline, or when the task returns
 * 0, the existing file is parsed directly.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.DiscussAdapter;
import com.callerix.training.bean.Discuss;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.UIs;

import java.util.List;
import java.util.Map;

/**
 * 点击小组讨论，展示讨论小组的点
 * 
 */
public class GroupDiscussActivity extends BaseActivity implements
		View.OnClickListener {
	private ExpandableListView elv_list;
	private String jsonPath;
	private Parse parse;
	private Map<String, List<Discuss>> discussMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupdiscuss);
		jsonPath = MyApp.getJsonDir() + "/discuss.json";
		parse = new Parse(this);
		findView();
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			// Offline, the file left by an earlier download is parsed, if there is one.
			loadData();
			UIs.showToast(activity,
					getResources().getString(R.string.network_not_available));
		}

	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		elv_list = (ExpandableListView) findViewById(R.id.elv_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}
	}

	public void loadData() {
		discussMap = parse.getDiscussMap(jsonPath);
		DiscussAdapter adapter = new DiscussAdapter(this, discussMap);
		elv_list.setAdapter(adapter);
		// 展开所有group
		int groupCount = elv_list.getCount();
		// The count is read before any group is opened, when it equals the number of groups;
		// opening a group adds its child rows to the count.
		for (int i = 0; i < groupCount; i++) {
			elv_list.expandGroup(i);
		}
		elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			// Returning true consumes the click, so the groups opened above can never be
			// collapsed.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// 拦截单击事件

				return true;
			}
		});
	}

	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					// Passes through the result of downloadDiscussUser for the class id; 0 and -1
					// stand for no network and for any exception.
					return netWorkUtil.downloadDiscussUser(MyApp.login
							.getClass_id() + "");
				} else {
					return 0;
				}
			} catch (Exception e) {
				return -1;
			}

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// -1 only shows an error and leaves the list unbound. 0 still shows whatever
			// discuss.json already holds.
			switch (result) {
			case -1:
				UIs.showToast(activity, "更新异常!");
				break;
			case 1:
				loadData();
				break;
			case 0:
				loadData();
				UIs.showToast(activity,
						getResources().getString(
								R.string.network_not_available));
				break;

			default:
				break;
			}

		}

	}
}
