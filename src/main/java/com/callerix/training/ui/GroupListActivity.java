/*
 * Lists the people of the logged-in user's class, grouped, with a popup that filters by group and
 * a search box that filters by text. onCreate first downloads the class-user JSON in the
 * background when online, and otherwise goes straight to loaddata, which always reads the local
 * file. loaddata fills the shared state that every other method depends on: mPersonMap, the sorted
 * keys, the flat list, the person adapter, and the groups labels with their adapter. Search and
 * popup selection both reset or replace what the person adapter shows, so loaddata must have run
 * before either is used.
 */
package com.callerix.training.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.GroupAdapter;
import com.callerix.training.adapter.PersonnelAdapter;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;
import com.callerix.training.util.UIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupListActivity extends BaseActivity implements View.OnClickListener,SearchView.OnQueryTextListener{

	private TextView tView;
	private String jsonPath;
	private List<Person> list;
	private Map<String, List<Person>> mPersonMap;
	private ListView mListView;
	private PersonnelAdapter adapter;
	/**
	 * Group keys of mPersonMap after sorting, kept index-aligned with groups shifted by one:
	 * groups[i + 1] is the label for keys[i].
	 */
	private Object[] keys;
	/**
	 * Screen size in pixels, captured once in onCreate and used only to size the popup to three
	 * fifths of each dimension.
	 */
	private int width;  
    private int height;
    private View view;
    private PopupWindow popupWindow;
    private GroupAdapter groupAdapter;
    /**
     * Popup labels: index 0 is the combined entry and indexes 1..n follow keys, so a popup
     * position p maps to keys[p - 1].
     */
    private ArrayList<String> groups; 
    private ListView lv_group;
    private ImageView iv_popup;
    private SearchView searchView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouplist);

		jsonPath = MyApp.getJsonDir() +"/class_user.json";
		
		DisplayMetrics metric = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(metric);  
        width = metric.widthPixels;     // 屏幕宽度（像素）  
        height = metric.heightPixels; 
		findView();
		
		// Both branches end in loaddata: online it runs after the download finishes (in
		// onPostExecute); offline it runs now against whatever file was saved before.
		if (netWorkUtil.isNetworkAvailable()) {
    	    dialog_loading.show();
		    new DownloadJson().execute();
		} else {
			loaddata();
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
		
	}

	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_popup = (ImageView)findViewById(R.id.iv_popup);
		searchView = (SearchView) findViewById(R.id.search);
		mListView = (ListView)findViewById(R.id.mList);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		
		iv_popup.setVisibility(View.VISIBLE);
		
		iv_back.setOnClickListener(this);
		iv_popup.setOnClickListener(this);
		
		tView.setText("全　部");
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			GroupListActivity.this.finish();
			break;
		case R.id.iv_popup:
			showWindow(v);
			break;
		}
	}

	/**
	 * Downloads the class-user file off the UI thread and reports an int code: -1 for an
	 * exception, 0 for no network, otherwise the download call's own result. The code is then
	 * handled on the UI thread.
	 */
	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					result = netWorkUtil.downloadClassUser(MyApp.login.getClass_id()+"");
				} else {
					result = 0;
				}
			} catch (Exception e) {
				result = -1;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// Codes -1, 0 and 1 all rebuild the list from the local file, differing only in the
			// toast; any other code only closes the loading dialog.
			switch (result) {
			case -1:
				loaddata();
				UIs.showToast(activity, "更新异常!");
				break;
			case 0:
				loaddata();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case 1:
				loaddata();
				break;
			}
		}
		
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Any text change first moves the group selection back to index 0, so a search always runs
		// over every group rather than the one picked in the popup.
		if(TextUtils.isEmpty(newText)){
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();
			// An empty query rebuilds the full concatenated list instead of filtering with an
			// empty string.
			list = getList();
			adapter.setlist(list);
		}else{
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();
			// Non-empty text is handed to the person adapter's own Filter, which runs over the
			// list it currently holds.
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}
	
	private void showWindow(View parent) {
	
		// The popup and its list view are built once and reused; later calls only re-show it and
		// re-attach the listeners.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.popup_list, null);
			
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// 加载数据  
            lv_group.setAdapter(groupAdapter);  
			// 创建一个PopuWidow对象  
            popupWindow = new PopupWindow(view, width*3/5, height*3/5);  
		}
			// 使其聚集  
            popupWindow.setFocusable(true);  
            // 设置允许在外点击消失  
            popupWindow.setOutsideTouchable(true);  
  
            // 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景  
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            
            // 在按钮下方水平居中显示
  
            popupWindow.showAsDropDown(parent, -((popupWindow.getWidth()-iv_popup.getWidth())/2), 0);

            // Centers the popup under the icon by shifting it left half the width difference: a
            // 1080px-wide screen gives a 648px popup, so with a 72px icon the x offset is -(648 -
            // 72) / 2 = -288.
            iv_popup.setSelected(true);
           
  
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {  
                public void onDismiss() {  
                	iv_popup.setSelected(false);
                	 
                }  
            });  
  
            lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
                @Override  
                public void onItemClick(AdapterView<?> adapterView, View view, int position,  
                        long id) {  
                	// Clearing the query without submitting fires onQueryTextChange with empty
                	// text, which resets the list before the chosen group replaces it below.
                	searchView.setQuery("", false);
                	iv_popup.setSelected(false);
                    groupAdapter.setSelectItem(position);  
                    groupAdapter.notifyDataSetInvalidated();  
                    if (popupWindow != null) {  
                        popupWindow.dismiss();  
                    }  
                    tView.setText(groups.get(position));
                    
            		// Position 0 is the combined entry with no key of its own; other positions
            		// look up their key one slot earlier because of that leading entry.
            		if(position==0){
            			list = getList();
            			adapter.setlist(list);
            		}else{
            			list = mPersonMap.get(keys[position-1]);
            			adapter.setlist(list);
            		}
            
                }  
            });  
	    }
	
	
	/**
	 * 获取listView中显示的list
	 * @return
	 */
	public List<Person> getList(){
		// Concatenates every group's people in sorted key order and also stores the result in the
		// list field; with no keys it yields an empty list.
		list = new ArrayList<Person>();
		for (int i = 0; i < keys.length; i++) {
			list.addAll(mPersonMap.get(keys[i]));
		}
		return list;
	}
	
	
    public void loaddata() {
    	
	    mPersonMap = parse.getClassUserMap(jsonPath);

		keys = mPersonMap.keySet().toArray();
		
		// Sorting fixes the order both of the concatenated list and of the popup labels, which
		// keeps groups and keys aligned.
		Arrays.sort(keys);
		list = getList();
		adapter = new PersonnelAdapter(GroupListActivity.this, list);
		mListView.setAdapter(adapter);
	
		// Labels are rebuilt from scratch on each load, the combined entry first and then one
		// label per sorted key.
		groups = new ArrayList<String>();
		groups.add("全　部");
		
		for (int i = 0; i < keys.length; i++) {
			String group = GetCh.getGroupString((String) keys[i]);
			groups.add(group);
		}
        groupAdapter = new GroupAdapter(GroupListActivity.this, groups);
	}
	
}
