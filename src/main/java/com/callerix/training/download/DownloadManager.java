/*
 * Starts an asynchronous file download for one Resource, marking it in the database and
 * registering the returned handler so the course adapter can look it up by resource id.
 */
package com.callerix.training.download;

import android.content.Context;

import com.callerix.training.MyApp;
import com.callerix.training.adapter.DownloadCourseAdapter;
import com.callerix.training.bean.Resource;
import com.callerix.training.db.MyDbHelper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class DownloadManager {
	private MyDbHelper dbHelper;

	DownloadManager(Context context) {
		dbHelper = MyDbHelper.getInstance(context);
	}

	public void downloadResource(Resource resource,RequestCallBack<File> callBack) {
		HttpUtils http=new HttpUtils();
		// Marks the row with status 1 before the request starts.
		dbHelper.updateDownloadStatus(resource.getId(), 1);
		String id=resource.getId();
		String[] arr=resource.getUrl().split("/");
		// The local file is named after the last URL segment, so a URL ending in /docs/a.pdf saves
		// to the resource directory as a.pdf, and two resources with the same final segment share
		// one path.
		String path=MyApp.getResourceDir()+"/"+arr[arr.length-1];
		String url="";
		// ids starting with "m_" already carry a full URL
		if(id.startsWith("m_")){
			url=resource.getUrl();
		}else{
			url= "http://training.example/dzj"+resource.getUrl();
		}
		// The true argument asks xUtils to resume a partial file, and the handler is stored under
		// the resource id.
		HttpHandler<File> handler=http.download(HttpRequest.HttpMethod.GET, url, path, null, true, callBack);
		DownloadCourseAdapter.downloadHandlers.put(id, handler);
	}
	

}
