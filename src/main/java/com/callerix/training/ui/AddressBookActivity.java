/*
 * Shows the class address book in two tabs: trainees as a flat, searchable list with a group
 * popup, and teachers as an expanded grouped list. With a network, DownloadJson refreshes the
 * class_user and staff JSON files in the background and then loads trainee data. Without one, the
 * stored files are loaded at once. Both paths attach the tab listener only after that first
 * trainee load. Every load rebuilds mPersonMap and keys from parse. The search box and popup rely
 * on list, groups, adapter and groupAdapter, which only loadDataStudent builds.
 */
package com.callerix.training.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SearchView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.GroupAdapter;
import com.callerix.training.adapter.PersonnelAdapter;
import com.callerix.training.adapter.StaffPersonnelAdapter;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;
import com.callerix.training.util.UIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AddressBookActivity extends BaseActivity implements
		View.OnClickListener, SearchView.OnQueryTextListener {
	private ImageView iv_back, iv_popup;
	private TextView tView;
	private RadioGroup rg_addressbook;
	private RadioButton rb_student, rb_teacher;
	private SearchView searchView;
	private ListView mListView, lv_group;
	private ExpandableListView elv_list;
	private List<Person> list;// 默认显示全部人员的数据
	private PersonnelAdapter adapter;// 默认显示全部人员的Adapter
	private GroupAdapter groupAdapter;// 分组Adapter
	/**
	 * Group key to people; replaced on every trainee or teacher load.
	 */
	private Map<String, List<Person>> mPersonMap;
	private ArrayList<String> groups;
	/**
	 * Map keys after Arrays.sort, so group order is the sorted key order.
	 */
	private Object[] keys;
	private String jsonPath;
	private View view;
	private PopupWindow popupWindow;

	private View include_list;
	/**
	 * Screen size in pixels; the popup takes 3/5 of each, e.g. 1080x1920 gives 648x1152.
	 */
	private int width, height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		DisplayMetrics mMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mMetric);
		width = mMetric.widthPixels;
		height = mMetric.heightPixels;
		findView();
		// netWorkUtil, dialog_loading, parse and activity come from BaseActivity.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();

		} else {
			loadDataStudent();
			radioGroupCheckedChange();
			UIs.showToast(activity,
					getResources().getString(R.string.network_not_available));
		}

	}

	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
        tView.setText("全　部");
		elv_list = (ExpandableListView) findViewById(R.id.elv_list);
		iv_popup = (ImageView) findViewById(R.id.iv_popup);
		searchView = (SearchView) findViewById(R.id.search);
		mListView = (ListView) findViewById(R.id.mList);
		searchView.setIconifiedByDefault(false);
		searchView.setOnQueryTextListener(this);
		searchView.setSubmitButtonEnabled(false);
		iv_popup.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_popup.setOnClickListener(this);
		rg_addressbook = (RadioGroup) findViewById(R.id.rg_addressbook);
		rb_student = (RadioButton) findViewById(R.id.rb_student);
		rb_teacher = (RadioButton) findViewById(R.id.rb_teacher);
		include_list = findViewById(R.id.include_list);
	}

	/**
	 * Both tabs go back to the plain style before the checked one gets RadioButtonCheck.
	 */
	private void setRadioButtonNotSelected() {
		rb_student.setTextAppearance(this, R.style.RadioButton);
		rb_teacher.setTextAppearance(this, R.style.RadioButton);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_popup:
			showWindow(v);
			break;
		default:
			break;
		}
	}

	public void radioGroupCheckedChange() {
		rg_addressbook
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkId) {
						switch (checkId) {
						case R.id.rb_student:
							setRadioButtonNotSelected();
							tView.setText("全　部");
							searchView.setVisibility(View.VISIBLE);
							include_list.setVisibility(View.VISIBLE);
							elv_list.setVisibility(View.GONE);
							iv_popup.setVisibility(View.VISIBLE);
							rb_student.setTextAppearance(
									AddressBookActivity.this,
									R.style.RadioButtonCheck);
							// Reloads trainee data because the teacher tab overwrote mPersonMap
							// and keys.
							loadDataStudent();
							break;
						case R.id.rb_teacher:
							setRadioButtonNotSelected();
							tView.setText("老师名单");
							elv_list.setVisibility(View.VISIBLE);
							// Search and popup are hidden since they act on trainee groups only.
							searchView.setVisibility(View.GONE);
							include_list.setVisibility(View.GONE);
							iv_popup.setVisibility(View.GONE);
							rb_teacher.setTextAppearance(
									AddressBookActivity.this,
									R.style.RadioButtonCheck);
							loadDataTeacher();
							break;
						default:
							break;
						}
					}
				});

	}

	/**
	 * Replaces mPersonMap and keys with staff data. The trainee adapter and groups stay as they
	 * were until the trainee tab reloads.
	 */
	public void loadDataTeacher() {
		jsonPath = MyApp.getJsonDir() + "/staff.json";
		mPersonMap = parse.getStaffMap(jsonPath);
		keys = mPersonMap.keySet().toArray();
		Arrays.sort(keys);
		StaffPersonnelAdapter elvAdapter = new StaffPersonnelAdapter(this,
				mPersonMap);
		elv_list.setAdapter(elvAdapter);
		int groupCount = elv_list.getCount();
		for (int i = 0; i < groupCount; i++) {
			elv_list.expandGroup(i);
		}
		elv_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Consuming group clicks keeps every group expanded.
				return true;
			}
		});
		elv_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Looks the child up as keys[groupPosition], so the adapter's group order must
				// match the sorted keys.
				Person mPerson = mPersonMap.get(keys[groupPosition]).get(
						childPosition);
				Intent intent = new Intent(AddressBookActivity.this,
						PersonDetailActivity.class);
				// Type 0 is passed to PersonDetailActivity along with the Person.
				intent.putExtra("type", 0);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("Serializable", mPerson);
				intent.putExtras(mBundle);
				startActivity(intent);
				return false;
			}
		});
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (TextUtils.isEmpty(newText)) {
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();
			list = getList();
			adapter.setlist(list);
		} else {
			tView.setText(groups.get(0));
			groupAdapter.setSelectItem(0);
			groupAdapter.notifyDataSetInvalidated();			
			adapter.getFilter().filter(newText);
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning false leaves submit to SearchView; the submit button is disabled anyway.
		return false;
	}

	private void showWindow(View parent) {
		// The popup and its list are inflated once and then reused.
		if (popupWindow == null) {
			LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			// 创建一个PopupWindow (width, height)
			popupWindow = new PopupWindow(view, width * 3 / 5, height * 3 / 5);
		}
		// Going back to the trainee tab builds a new groupAdapter, so the list takes the current one.
		lv_group.setAdapter(groupAdapter);
		// 设置PopupWindow可获得焦点
		popupWindow.setFocusable(true);
		// 点击外部popWindow消失
		popupWindow.setOutsideTouchable(true);
		// Setting a background lets outside touches dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置好参数之后再show (offset1,offset2)偏移量
		popupWindow.showAsDropDown(parent, -(popupWindow.getWidth() - iv_popup.getWidth()) / 2, 0);
		iv_popup.setSelected(true);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				iv_popup.setSelected(false);
			}
		});
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Clearing the query fires onQueryTextChange, which resets to group 0. The chosen
				// group is applied after it, so it wins.
				searchView.setQuery("", false);
				iv_popup.setSelected(false);
				groupAdapter.setSelectItem(position);
				groupAdapter.notifyDataSetInvalidated();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				tView.setText(groups.get(position));
				if (position == 0) {
					list = getList();
					adapter.setlist(list);
				} else {
					// Position is shifted by one because groups[0] is the "all" entry.
					list = mPersonMap.get(keys[position - 1]);
					adapter.setlist(list);
				}
			}
		});
	}

	/**
	 * Concatenates the groups in sorted key order and also stores the result in the list field; an
	 * empty map gives an empty list.
	 */
	public List<Person> getList() {
		list = new ArrayList<Person>();
		for (int i = 0; i < keys.length; i++) {
			list.addAll(mPersonMap.get(keys[i]));
		}
		return list;
	}

	public void loadDataStudent() {
		jsonPath = MyApp.getJsonDir() + "/class_user.json";
		mPersonMap = parse.getClassUserMap(jsonPath);
		keys = mPersonMap.keySet().toArray();
		Arrays.sort(keys);
		list = getList();
		// A new adapter and groupAdapter are made on each call, which is why showWindow sets the
		// popup adapter every time.
		adapter = new PersonnelAdapter(this, list);
		mListView.setAdapter(adapter);
		groups = new ArrayList<String>();
		groups.add("全　部");
		for (int i = 0; i < keys.length; i++) {
			groups.add(GetCh.getGroupString((String) keys[i]));
		}
		groupAdapter = new GroupAdapter(this, groups);
	}
	
	/**
	 * The background result is 0 when offline, -1 when either download throws, and otherwise
	 * downloadStaff's return value. The class_user download's result is not used.
	 */
	class DownloadJson extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int downld_flag;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					netWorkUtil.downloadClassUser(MyApp.login.getClass_id()
							+ "");

					downld_flag = netWorkUtil
							.downloadStaff(MyApp.login.getClass_id() + "");
				} else {
					downld_flag = 0;
				}

			} catch (Exception e) {
				downld_flag = -1;
			}
			return downld_flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The dialog closes for every result. A value other than 1, 0 or -1 loads no data and
			// attaches no tab listener.
			dialog_loading.dismiss();

			switch (result) {
			case 1:

				loadDataStudent();

				// The tab listener is attached once the data is shown.
				radioGroupCheckedChange();
				break;
			case 0:

				loadDataStudent();

				radioGroupCheckedChange();
				UIs.showToast(activity, getResources().getString(
						R.string.network_not_available));
				break;
			// -1 shows the stored data with an error toast.
			case -1:
				loadDataStudent();
				radioGroupCheckedChange();
				UIs.showToast(activity, "更新异常!");
				break;
			}

		}

	}
}
