/*
 * Shows hotel shuttle details for the logged-in user's class, with pickup and drop-off rows filled
 * from the server reply. Each onStart hides the content, shows the loading dialog and posts the
 * user and class ids. Both callbacks go to parseData, the failure one with an empty string, so the
 * dialog is dismissed there either way. parseData shows the content only for a JSON reply with
 * status 1, fills each present row through setShuttleUI and hides the rows whose data is missing.
 * Tapping a row opens the detail screen only while that shuttle's is_depart is 0.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.ShuttleBean;
import com.callerix.training.util.FileUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 *  宾馆班车 科目详情
 *
 */
public class ShuttleActivity extends BaseActivity {


		
	/**
	 * Content area, hidden while loading and left hidden when the reply is unusable.
	 */
	@ViewInject(R.id.shuttle_layout)View shuttle_layout;
	
	@ViewInject(R.id.rl_jiezhan)RelativeLayout layoutShuttleJzxx;//接站
	@ViewInject(R.id.rl_xueyuan)RelativeLayout layoutShuttleXyjs;
	@ViewInject(R.id.rl_songzhan)RelativeLayout layoutShuttleSzxx;

	@ViewInject(R.id.tv_title)TextView tvTitle;
	@ViewInject(R.id.tv_shuttle_phone)TextView tvShuttlePhone;
	@ViewInject(R.id.tv_shuttle_infoA)TextView tvShuttleInfoA;//接站信息
	@ViewInject(R.id.tv_shuttle_infoB)TextView tvShuttleInfoB;
	@ViewInject(R.id.tv_shuttle_title_time)TextView tvShuttleTitleTime;

	/**
	 * Marker shown only while depart1.is_depart is 0; tempB does the same for depart2.
	 */
	@ViewInject(R.id.tempA)View tempA;//jiezhan
	@ViewInject(R.id.tempB)View tempB;
	
	private ShuttleBean shuttleBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rab_shuttle_layout);
		ViewUtils.inject(this);
		String name=getIntent().getStringExtra("name");
		tvTitle.setText(name);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loaded in onStart rather than onCreate, so the data reloads each time the screen becomes
		// visible again.
		getData();
	}

	public void getData() {
		this.hideContent(true);
		dialog_loading.show();
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");


		netWorkUtil
				.getHttp()
				.send(HttpRequest.HttpMethod.POST,
						"http://training.example/dzj/device/hotel.action",
						params, new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String err) {
								// Passing an empty string makes parseData still dismiss the
								// loading dialog, and FileUtil.isJson decides what is shown.
								parseData("");
							}

							@Override
							public void onSuccess(ResponseInfo<String> resp) {
								parseData(resp.result);
							}
						});

	}
	
	/**
	 * A reply that fails isJson, or whose status is not 1, leaves the content hidden.
	 */
	void parseData(String json) {
		dialog_loading.dismiss();
		if (FileUtil.isJson(json)) {
			shuttleBean = new Gson().fromJson(json, ShuttleBean.class);
			if (shuttleBean.status == 1) {
				this.hideContent(false);
				// A missing depart hides the whole layout, and a missing depart1 or depart2 hides
				// only its own row until a reply brings it.
				if (objNoNull(shuttleBean.depart, shuttle_layout)) {
					if (objNoNull(shuttleBean.depart.depart1, layoutShuttleJzxx)) {
						layoutShuttleJzxx.setVisibility(View.VISIBLE);
						ShuttleBean.Shuttel s = shuttleBean.depart.depart1;
						setShuttleUI(s, tvShuttleInfoA);
						if (s.is_depart == 0) {
							tempA.setVisibility(View.VISIBLE);
						} else {
							tempA.setVisibility(View.GONE);
						}
					}
					if (objNoNull(shuttleBean.depart.depart2, layoutShuttleSzxx)) {
						layoutShuttleSzxx.setVisibility(View.VISIBLE);
						ShuttleBean.Shuttel s = shuttleBean.depart.depart2;
						setShuttleUI(s, tvShuttleInfoB);
						if (s.is_depart == 0) {
							tempB.setVisibility(View.VISIBLE);
						} else {
							tempB.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}
		void hideContent(boolean isHide){
			if(isHide){
				shuttle_layout.setVisibility(View.GONE);
			}else{
				shuttle_layout.setVisibility(View.VISIBLE);
			}
		}

		void setShuttleUI(ShuttleBean.Shuttel s, TextView v) {
			String color = "#1f6dc3";// 蓝色字体

			// Wraps the message in red for is_depart 0 and blue otherwise, changing the bean's
			// message field in place. For example, "Bus" becomes "<font
			// color='#ff0000'>Bus</font>".
			if (s.is_depart == 0) {
				color = "#ff0000";
			}
			s.message = "<font color='" + color + "'>" + s.message + "</font>";

			// is_depart 1 fills a four-argument template, the plane version when traffic_type is
			// 1. Any other value shows only the message.
			if (s.is_depart == 1) {
				int res_id = R.string.tv_rab_shuttle;
				if (s.traffic_type == 1) {
					res_id = R.string.tv_rab_shuttle_feiji;
				}
				setStringTv(v, res_id, s.message + "<br/>", s.depart_time
						+ "<br/>", s.depart_stand + "<br/>", s.traffic_number);

			} else {
				setStringTv(v, "信息：" + s.message);
			}

		}

		

	/**
	 * 判断是否为空，为空时隐藏对应的视图
	 * 
	 * @param obj
	 * @param v
	 * @return
	 */
	boolean objNoNull(Object obj, View v) {
		// Returns false and hides v when obj is null; otherwise v is left as it is.
		boolean bln = true;
		if (obj == null) {
			v.setVisibility(View.GONE);
			bln = false;
		}
		return bln;
	}
	
	/**
	 * 按字符串资源格式化后以 HTML 显示
	 * 
	 */
	public void setStringTv(TextView v, int stringId, Object... args) {
		// The resource string is formatted with the arguments first and then parsed as HTML, so
		// the line breaks in the arguments take effect.
		String str = String.format(getString(stringId), args);
		setStringTv(v, str);
	}

	public void setStringTv(TextView v, String message) {
		v.setText(Html.fromHtml(message));
	}

	@OnClick(value={R.id.iv_back,R.id.rl_jiezhan,R.id.rl_songzhan})
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.rl_jiezhan:
		case R.id.rl_songzhan:
			final ShuttleBean.Shuttel shuttle;
			if (view.getId() == R.id.rl_jiezhan) {
				shuttle = shuttleBean.depart.depart1;
			} else  {
				shuttle = shuttleBean.depart.depart2;
			} 
			
			// The pickup row maps to depart1 with type 1, and the drop-off row to depart2 with
			// type 2.
			int type = view.getId() == R.id.rl_jiezhan ? 1 : 2;

			if (shuttle.is_depart == 0) {
				Intent intent = new Intent(this,
						RoomAndBoardShuttleDetailActivity.class);
				intent.putExtra("bean", shuttle);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
}
