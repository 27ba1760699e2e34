/*
 * Shows the micro-course list for one category and can scroll to a given course. When online it
 * downloads the category's JSON to a file, parses it into the local database and then reads the
 * courses back from there. When offline or on a failed download it reads whatever the database
 * already holds. Every path ends in selectionListview, which builds the adapter and applies the
 * scroll.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.List;

/**
 * 在线学习课程列表
 */
public class LearnCourseActivity extends BaseActivity {
	
	private String jsonPath;
	@ViewInject(R.id.tv_title)TextView tView;
	@ViewInject(R.id.iv_back) ImageView iv_back;
	@ViewInject(R.id.mList) ListView mListView;
	private DownloadCourseAdapter adapter;
	private List<Resource> list;
	private int category;

	private String course_id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learning);
		// Injection must follow setContentView so the annotated fields find their views; tView is
		// used right after.
		ViewUtils.inject(this);
		
		tView.setText("课程");

		// A missing category extra gives 0; the category number is part of the file name and the
		// database key.
		category = getIntent().getIntExtra("category", 0);
		course_id = getIntent().getStringExtra("course_id");
		
		// Each category gets its own cache file, for example category 10003 writes to
		// "10003microcourse.json".
		jsonPath = MyApp.getJsonDir()+"/"+category+"microcourse.json";
		
		if(netWorkUtil.isNetworkAvailable()){
			dialog_loading.show();
			getJson();
		}else{
			list = dbHelper.getCourse(category+"");
			selectionListview(list);
			UIs.showToast(activity, getResources().getString(R.string.network_not_available));
		}
	

	}
	
	private void getJson() {
		// The server's subject id is the category minus 10000, so category 10003 is requested as
		// subject_id 3.
		int subject_id = category-10000;
		RequestParams params = new RequestParams();
		params.addBodyParameter("system_id", MyApp.system_id);
		params.addBodyParameter("subject_id", subject_id+"");
		
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, "http://training.example/device/micro_course.action",
				jsonPath, params, true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						dialog_loading.dismiss();
						// The file is parsed into the database first, and the list is then read
						// from the database, so both online and offline paths show the same
						// source.
						parse.parseMicroCourse(jsonPath,category);
						list = dbHelper.getCourse(category+"");
						
						selectionListview(list);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog_loading.dismiss();
						// A failed download still shows previously stored courses for this
						// category.
						list = dbHelper.getCourse(category+"");
						selectionListview(list);
						UIs.showToast(activity, getResources().getString(R.string.network_not_available));
					}
				});
	}
	
	
	public void selectionListview(List<Resource> list){
        adapter = new DownloadCourseAdapter(this, list, true,true,false);
        mListView.setAdapter(adapter);
        
        // The string "0" means no course to jump to; otherwise the first row whose id matches is
        // selected and the loop stops.
        if(!course_id.equals("0")){
        	for (int i = 0; i < list.size(); i++) {
        		String id = list.get(i).getId();
        		if(id.equals(course_id)){
        			mListView.setSelection(i);
        		break;
        		}
        	}
        }
	}
	

	/**
	 * Registered through xUtils injection rather than setOnClickListener, so it works only because
	 * ViewUtils.inject ran in onCreate.
	 */
	@OnClick({R.id.iv_back})
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.iv_back:
			LearnCourseActivity.this.finish();
			break;
		}
	}

}
