/*
 * Lazily created singleton that wraps one shared HttpUtils client to call the training server's
 * device endpoints. The first getInstance call fixes the Context used for connectivity checks.
 * Every request posts form parameters with sendSync, so it blocks the calling thread. The JSON
 * download methods write the response to a fixed file in MyApp's JSON directory and return 1 or 0.
 * The action methods return the response text, or "0" on a non-200 status. Many methods read the
 * class and user ids from MyApp.login, which must already be set.
 */
package com.callerix.training.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callerix.training.MyApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

public class NetWorkUtil {
	
	/**
	 * Static, so getHttp and every instance method use the same client; the constructor assigns
	 * it.
	 */
	private static HttpUtils httpUtils ;
	// 单例模式，保证项目中只有一个NetWorkUtil对象
	private static NetWorkUtil instance = null;
	

	/**
	 * Used only by isNetworkAvailable to reach the connectivity service.
	 */
	Context context;
	MyApp app;
	
	private NetWorkUtil(Context context,MyApp app) {
		this.context = context;
		this.app = app;
		httpUtils =new HttpUtils();
	}

	/**
	 * Only the first call's context and app are kept; later arguments are ignored once the
	 * instance exists.
	 */
	public static NetWorkUtil getInstance(Context context,MyApp app) {

		if (instance == null) {
			instance = new NetWorkUtil(context,app);					
		}

		return instance;
	}

	
	/**
	 * Recreates the client if the static field is null, so callers always receive a usable
	 * HttpUtils.
	 */
	public HttpUtils getHttp(){

		if (httpUtils == null) {
			httpUtils =new HttpUtils();
		}
		
		return httpUtils;
	}
	
	
	/**
	 * 判断网络是否可用
	 * 
	 * @return true false
	 */
	public boolean isNetworkAvailable() {
		boolean netstate = false;
		ConnectivityManager conMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, and the null check treats
		// that as unavailable.
		NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			netstate = true;
		}

		return netstate;

	}
	

	/**
	 * 版本更新检查
	 * 
	 * @throws Exception 
	 */
	public String checkUpdateVersion(String version) throws Exception {
		RequestParams params=new RequestParams();
		params.addBodyParameter("version", version);
		params.addBodyParameter("device","2");
		// sendSync blocks until the response arrives, so this must run off the Android main
		// thread; network failures propagate to the caller as exceptions.
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/version_check.action", params);
		String result=responseStream.readString();
		if(result!=null){
			return result;
		}	
		return null;
	}

	/**
	 * 密码修改
	 * 
	 * @param oldPassword
	 *            旧密码
	 * @param newPassword
	 *            新密码
	 * @throws Exception 
	 */
	public String changePassword(String oldPassword, String newPassword) throws Exception {
		RequestParams params=new RequestParams();
		params.addBodyParameter("old_password", oldPassword);
		params.addBodyParameter("new_password", newPassword);
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/change_password.action", params);
		// Any status other than 200 yields the string "0" rather than an exception, and the body
		// is read only on success.
		if(responseStream.getStatusCode()==200){
			return responseStream.readString();
		}	
		return "0";
	}
	
	/**
	 * Posts params to url and, on HTTP 200, writes the body to path and returns 1. A non-200
	 * status, an HttpException or an IOException returns 0 after printing the trace, so callers
	 * see failure only as 0.
	 */
	public Integer getFile(String path, String url,RequestParams params){
		ResponseStream responseStream = null;
		try {
			responseStream = getHttp().sendSync(HttpRequest.HttpMethod.POST, url,params);
			if(responseStream.getStatusCode()==200){
				responseStream.readFile(path);
				return 1;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	public Integer downloadCourse(String class_id,String user_id){
		// Each download method overwrites its own fixed file, here course.json, so a later call
		// replaces the earlier result.
		String path = MyApp.getJsonDir() + "/course.json";
		String url = "http://training.example/dzj/device/course.action";
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", class_id);
		params.addBodyParameter("user_id", user_id);
		return getFile(path,url,params);
	}
	/**
	 * 获取课程资源
	 * @param category 资源类型
	 * @return
	 */
	public Integer downloadResource(int category){
		String path = MyApp.getJsonDir() + "/resource.json";
		String url = "http://training.example/dzj/device/resource.action";
		RequestParams params=new RequestParams();
		// The class id comes from MyApp.login rather than an argument; category is sent as decimal
		// text, so 3 becomes "3".
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("category", category+"");
		return getFile(path,url,params);
	}
	
	public Integer downloadHotel(String class_id,String user_id){
		String path = MyApp.getJsonDir() + "/hotel.json";
		String url = "http://training.example/dzj/device/hotel.action";
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", class_id);
		params.addBodyParameter("user_id", user_id);
		return getFile(path,url,params);
	}
	
	public Integer downloadClassUser(String class_id){
		String path = MyApp.getJsonDir() + "/class_user.json";
		String url = "http://training.example/dzj/device/class_user.action";
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", class_id);
		return getFile(path,url,params);
	}
	public Integer downloadDiscussUser(String class_id){
		String path = MyApp.getJsonDir() + "/discuss.json";
		String url = "http://training.example/dzj/device/discuss_user.action";
		RequestParams params=new RequestParams();
		// Sends the class and user ids from MyApp.login, whatever class_id is passed in.
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		return getFile(path,url,params);
	}
	public Integer downloadStaff(String class_id){
		String path = MyApp.getJsonDir() + "/staff.json";
		String url = "http://training.example/dzj/device/staff.action";
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", class_id);
		return getFile(path,url,params);
	}
	
	/**
	 * 赞操作
	 * @param photo_id
	 * @return
	 * @throws Exception
	 */
	public String clickFavour(String photo_id) throws Exception {
		// Posts the logged-in class and user ids with the photo id, and returns the body on 200 or
		// "0" otherwise.
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		params.addBodyParameter("photo_id", photo_id);
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/photo!zan.action", params);
		if(responseStream.getStatusCode()==200){
			return responseStream.readString();
		}	
		return "0";
	}
	/**
	 * 删除
	 * @param photo_id
	 * @return
	 * @throws Exception
	 */
	public String deletePhoto(String photo_id) throws Exception {
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		params.addBodyParameter("photo_id", photo_id);
		// Same parameters as clickFavour, posted to the delete action; only the endpoint differs.
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/photo!delete.action", params);
		if(responseStream.getStatusCode()==200){
			return responseStream.readString();
		}	
		return "0";
	}

	public String submitSuggestion(String content) throws Exception {
		RequestParams params=new RequestParams();
		// The suggestion text goes with the ids from MyApp.login, so a login must exist before
		// calling.
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		params.addBodyParameter("content", content);
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/suggestion.action", params);
		if(responseStream.getStatusCode()==200){
			return responseStream.readString();
		}	
		return "0";
	}
	/**
	 * 发布通知
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public String Send_Notice(String content) throws Exception {
		RequestParams params=new RequestParams();
		params.addBodyParameter("class_id", MyApp.login.getClass_id()+"");
		params.addBodyParameter("content", content);
		params.addBodyParameter("user_id", MyApp.login.getUser_id()+"");
		ResponseStream responseStream= getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/notice!send.action", params);
		if(responseStream.getStatusCode()==200){
			return responseStream.readString();
		}	
		return "0";
	}
	
	/**
	 * The response is ignored and HttpException is only printed, so reporting an exception never
	 * throws to the caller.
	 */
	public void putCatchException(String exception) {
		RequestParams params=new RequestParams();
		params.addBodyParameter("exception", exception);
		params.addBodyParameter("device","2");
		try {
			getHttp().sendSync(HttpRequest.HttpMethod.POST, "http://training.example/dzj/device/catch_exception.action", params);
		} catch (HttpException e) {
			e.printStackTrace();
		}
	}

}
