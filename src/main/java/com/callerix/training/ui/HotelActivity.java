/*
 * Shows hotel details in a list header and a restaurant list below it, both read from a locally
 * saved hotel.json. onCreate wires the views, then getData either downloads a fresh file in the
 * background or, offline, loads the saved one at once. loadData builds the header and adapter,
 * parses the file into a key-value map, and copies the known keys into the header fields.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.RestaurantAdapter;
import com.callerix.training.bean.Restaurant;
import com.callerix.training.parse.Parse;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

public class HotelActivity extends BaseActivity implements View.OnClickListener{
	private String jsonPath;
	private Parse parse;
	private Map<String, Serializable> hotels;
	/**
	 * Starts empty and is what the adapter is first built with; the parsed restaurants reach the
	 * adapter through setList, not through this field.
	 */
	private ArrayList<Restaurant> mRestaurantList = new ArrayList<Restaurant>();
	private ListView mListView;
	/**
	 * Header text views; they exist only after infoTitleView has inflated the header, so loadData
	 * calls that before setting any text.
	 */
	private  TextView apartment_name , roomNum , roomPhone  , tv_jzxx , tv_szxx;
	private RestaurantAdapter adapter ; 


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apartment);
		
		jsonPath = MyApp.getJsonDir() +"/hotel.json";
		parse = new Parse(HotelActivity.this);
		findView();
		getData();
	}
	
	private void getData(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("class_id",  "");
		params.addBodyParameter("user_id", "");
		
		// As in the other screens, offline loading reads the last saved file and then tells the
		// user the network is unavailable.
		if (netWorkUtil.isNetworkAvailable()) {
			dialog_loading.show();
			new DownloadJson().execute();
		} else {
			loadData();
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		
		mListView = (ListView)findViewById(R.id.mList);
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	/**
	 * 生成列表头部视图
	 * @return
	 */
	
	private View infoTitleView() {
		// Inflated with no parent because ListView.addHeaderView attaches it; the views found here
		// are kept in fields for loadData to fill.
		View title_view = LayoutInflater.from(this).inflate(R.layout.hotel_head, null);
		apartment_name = (TextView) title_view.findViewById(R.id.apartment_name);
		roomNum = (TextView) title_view.findViewById(R.id.room_num);
		roomPhone = (TextView) title_view.findViewById(R.id.room_phone);
		tv_jzxx = (TextView) title_view.findViewById(R.id.tv_jzxx);
		tv_szxx = (TextView) title_view.findViewById(R.id.tv_szxx);
		return title_view ;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			HotelActivity.this.finish();
			break;
		}
	}

	/**
	 * Background download of the hotel file for the logged-in user's class and user id; -1 marks
	 * an exception and 0 no network.
	 */
	class DownloadJson extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result;
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					result = netWorkUtil.downloadHotel(MyApp.login.getClass_id()+"",MyApp.login.getUser_id()+"");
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
			switch (result) {
			// On -1 only a toast is shown; loadData is not called, so neither the header nor the
			// list is set up.
			case -1:
				UIs.showToast(activity, "更新异常!");
				break;
			case 0:
				loadData();
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case 1:
				loadData();
				break;
			}
		}
		
	}
	
	public void loadData() {
		
		// Header and adapter are attached before parsing, so the list shows the header frame even
		// when the file cannot be parsed.
		adapter = new RestaurantAdapter(HotelActivity.this, mRestaurantList);
		View TitleView = infoTitleView();
		// The header is added before setAdapter, the order older ListView versions require.
		mListView.addHeaderView(TitleView); 
		mListView.setAdapter(adapter);
		hotels = parse.getHotels(jsonPath);
		// A null map leaves the header texts at their layout defaults and the list empty.
		if(hotels!=null){
			// Each value is cast to CharSequence and passed through ShowStr, so a missing key
			// (null) shows as an empty string.
			apartment_name.setText(ShowStr((CharSequence) hotels.get("hotel")));
			roomNum.setText(ShowStr((CharSequence) hotels.get("room")));
			roomPhone.setText(ShowStr((CharSequence) hotels.get("room_phone")));
			tv_jzxx.setText(ShowStr((CharSequence) hotels.get("pickup")));
			tv_szxx.setText(ShowStr((CharSequence) hotels.get("sendoff")));
			// The parsed list goes to the adapter through a local variable of the same name; the
			// field keeps its empty initial list.
			@SuppressWarnings("unchecked")
			ArrayList<Restaurant> mRestaurantList = (ArrayList<Restaurant>) hotels.get("restaurant"); 
			adapter.setList(mRestaurantList);
		}
	}
	/**
	 * 为空时返回空字符串
	 * @param charSequence
	 * @return
	 */
	public CharSequence ShowStr(CharSequence charSequence) {
		// TextUtils.isEmpty treats null and "" alike, so ShowStr(null) returns "" and any other
		// text is returned unchanged.
		return TextUtils.isEmpty(charSequence) ? "":charSequence;
	}
}
