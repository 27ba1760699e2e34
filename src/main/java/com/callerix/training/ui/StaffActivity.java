/*
 * Shows the class staff as an expandable list of groups keyed by map key, keeps every group open,
 * and opens a person's details on a child tap. With a network, onCreate shows the loading dialog
 * and runs DownloadJson, which calls netWorkUtil.downloadStaff for the logged-in user's class id
 * in the background. Its result code then decides whether loaddata parses staff.json into the
 * list. Without a network, loaddata reads whatever staff.json already holds. loaddata fills
 * mPersonMap and keys together, and the child click listener reads both later.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.StaffPersonnelAdapter;
import com.callerix.training.bean.Person;
import com.callerix.training.util.UIs;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class StaffActivity extends BaseActivity implements View.OnClickListener{
	
	private Map<String,List<Person>> mPersonMap;
	private ExpandableListView elv_list;
	private String jsonPath;
	/**
	 * Map keys sorted in ascending order; keys[groupPosition] turns a group position back into its
	 * map key, which matches the tapped child only if the adapter orders its groups the same way.
	 */
	private Object[] keys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staff);
		jsonPath = MyApp.getJsonDir() + "/staff.json";
		findView();	
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		}else{
			loaddata();
			UIs.showToast(activity,getResources().getString(R.string.network_not_available));
		}
	}
	
	private void findView(){
		TextView tView = (TextView) this.findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) this.findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		elv_list = (ExpandableListView) this.findViewById(R.id.elv_list);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			this.finish();
			break;

		default:
			break;
		}		
	}
	
	public void loaddata(){
		mPersonMap = parse.getStaffMap(jsonPath);
		keys = mPersonMap.keySet().toArray();
	    Arrays.sort(keys);
		
		StaffPersonnelAdapter elvAdapter = new StaffPersonnelAdapter(this, mPersonMap);
		elv_list.setAdapter(elvAdapter);  
		// Before any group is expanded the item count equals the group count, so this loop opens
		// each group once.
		int groupCount = elv_list.getCount();
		for (int i = 0; i < groupCount; i++) {
			elv_list.expandGroup(i);
		}
		// Groups stay expanded: consume group clicks
		elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		elv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Person mPerson = mPersonMap.get(keys[groupPosition]).get(childPosition);
				Intent intent = new Intent(StaffActivity.this, PersonDetailActivity.class);
				intent.putExtra("type", 0);
				Bundle mBundle = new Bundle();  
				mBundle.putSerializable("Serializable", mPerson);  
				intent.putExtras(mBundle); 
				startActivity(intent);
				// Returning false leaves the click unconsumed even though the detail screen was
				// started.
				return false;
			}
		});
				
	}
	
	
	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {		
			try {
				// The network is checked again on the background thread because it may have
				// dropped since onCreate; 0 means offline and any exception becomes -1.
				if (netWorkUtil.isNetworkAvailable()) {
					return netWorkUtil.downloadStaff(MyApp.login.getClass_id()+"");								
				}else{					
					return 0;
				}				
			} catch (Exception e) {
				return -1;
			}	
		}
		
		@Override
		protected void onPostExecute(Integer i) {
			super.onPostExecute(i);
			// Runs on the UI thread after the download; -1 leaves the list as it was, 0 and 1 both
			// rebuild it from staff.json, and any other code from downloadStaff is ignored.
			dialog_loading.dismiss();
			switch (i) {
			case -1: //下载json数据异常
				UIs.showToast(activity, "更新异常!");
				break;
			case 0://没网络
				loaddata();
				UIs.showToast(activity,getResources().getString(R.string.network_not_available));
				break;
			case 1://下载成功
				loaddata();
				break;
				
			default:
				break;
			}
		}
	}
	
}
