/*
 * Shows the logged-in user's lodging and restaurant details, fetched by a POST with user and class
 * ids each time the screen starts. getData hides both sections and shows the loading dialog, and
 * both network callbacks hand the reply to parseData. When the reply is JSON with status 1,
 * parseData parses it with Gson into shuttleBean, shows the sections, and fills them. A section
 * whose block is missing is hidden, and the restaurant section gets one inflated row per meal. The
 * two shuttle rows open a detail screen from the parsed depart block.
 */
package com.callerix.training.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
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
 * 位置-->宾馆/餐馆/班车
 */
public class RoomAndBoardShuttleActivity extends BaseActivity {
	public static final int REQUEST_INFO = 0x00;

	@ViewInject(R.id.tv_title)
	TextView tvTitle;

	// room
	@ViewInject(R.id.include_room)
	View includeRoom;
	@ViewInject(R.id.tv_room_hotel)
	TextView tvRoomHotel;
	@ViewInject(R.id.tv_room_phone)
	TextView tvRoomPhone;

	// board
	@ViewInject(R.id.include_board)
	View includeBoard;
	@ViewInject(R.id.layout_borad_content)
	LinearLayout layout_borad_content;

	/**
	 * Last parsed reply; it stays null until a JSON reply has been parsed, which onClick checks
	 * before use.
	 */
	private ShuttleBean shuttleBean;
	@ViewInject(R.id.tempA)
	View tempA;
	@ViewInject(R.id.tv_board_titleA)
	TextView tvBoardTitleA;	
	@ViewInject(R.id.tv_board_locationA)
	TextView tvBoardLocationA;
	@ViewInject(R.id.tempB)
	View tempB;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rab_content_layout);
		ViewUtils.inject(this);

		String name = getIntent().getStringExtra("name");
		tvTitle.setText(name);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Loading in onStart rather than onCreate refreshes the data each time the screen comes
		// back to the front, for example after the detail screen closes.
		getData();
	}

	public void getData() {
		// Both sections stay hidden until a reply with status 1 arrives.
		hideContent(true);
		dialog_loading.show();
		RequestParams requestParams = new RequestParams();
		requestParams.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
		requestParams.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		netWorkUtil.getHttp().send(HttpRequest.HttpMethod.POST, "http://service.example/dzj/device/hotel.action", requestParams, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// Failure goes through parseData as well, so the loading dialog is dismissed on
				// both paths.
				parseData("");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				parseData(responseInfo.result);
			}
		});
	}

	void parseData(String json) {
		// The dialog is dismissed before any check, so it closes even when the reply is not JSON
		// or its status is not 1; in those cases the sections stay hidden.
		dialog_loading.dismiss();
		if (FileUtil.isJson(json)) {
			Gson gson = new Gson();
			shuttleBean = gson.fromJson(json, ShuttleBean.class);
			if (shuttleBean.status == 1) {
				hideContent(false);
				// Runs after hideContent(false) has shown both sections, and hides again only the
				// section whose block is missing.
				if (objNoNull(shuttleBean.lodging, includeRoom)) {
					TextView tv_rab_title = (TextView) includeRoom.findViewById(R.id.rab_title);
					tv_rab_title.setText(shuttleBean.lodging.name);

					// Hotel and room are joined as "hotel（room）" and passed through Html.fromHtml.
					setStringTv(tvRoomHotel, shuttleBean.lodging.hotel + "（" + shuttleBean.lodging.room + "）");
					setStringTv(tvRoomPhone, R.string.tv_rab_roomPhone, shuttleBean.lodging.room_phone);
				}
				if (objNoNull(shuttleBean.restaurant, includeBoard)) {
					TextView tv_rab_title = (TextView) includeBoard.findViewById(R.id.rab_title);
					tv_rab_title.setText(shuttleBean.restaurant.name);

					ShuttleBean.Board[] boards = shuttleBean.restaurant.repast;
					// Clearing first stops rows from doubling when getData runs again on a later
					// onStart.
					layout_borad_content.removeAllViews();
					for (ShuttleBean.Board rbBoard : boards) {
						int childCount = layout_borad_content.getChildCount();
						View rabView = View.inflate(this, R.layout.item_board, null);
						// An empty container marks the first row, which hides its separator and
						// shows the image; with three meals, the first row shows the image and the
						// next two show separators.
						if(childCount == 0){
							rabView.findViewById(R.id.borad_split).setVisibility(View.GONE);
							rabView.findViewById(R.id.board_img).setVisibility(View.VISIBLE);							
						}
						TextView tv_board_titleA = (TextView) rabView.findViewById(R.id.tv_board_titleA);
						TextView tv_board_locationA = (TextView) rabView.findViewById(R.id.tv_board_locationA);
						setStringTv(tv_board_titleA, rbBoard.title);
						setStringTv(tv_board_locationA, rbBoard.rest_time + "　" + rbBoard.location);
						layout_borad_content.addView(rabView);

					}

				}
			}
		}
	}

	void hideContent(boolean isHide) {
		if (isHide) {
			includeBoard.setVisibility(View.GONE);
			includeRoom.setVisibility(View.GONE);
		} else {
			includeBoard.setVisibility(View.VISIBLE);
			includeRoom.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Red is used when is_depart is 0 and blue otherwise, and the coloured message is written back
	 * into shuttel.message, so a second call wraps it in another font tag. With is_depart 1 the
	 * message is put into a string resource with four arguments, each but the last followed by a
	 * line break, and traffic_type 1 picks the other template.
	 */
	void setShuttleUI(ShuttleBean.Shuttel shuttel, TextView view) {
		String color = "#1F6DC3";
		if (shuttel.is_depart == 0)
			color = "#FF0000";
		shuttel.message = "<font color='" + color + "'>" + shuttel.message + "</font>";
		if (shuttel.is_depart == 1) {
			int ren = R.string.tv_rab_shuttle;
			if (shuttel.traffic_type == 1)
				ren = R.string.tv_rab_shuttle_feiji;

			setStringTv(view, ren, shuttel.message + "<br/>", shuttel.depart_time + "<br/>", shuttel.depart_stand + "<br/>", shuttel.traffic_number);
		} else {
			setStringTv(view, "信息：" + shuttel.message);
		}

	}

	/**
	 * Returns false and hides the given view when obj is null, so the caller skips filling that
	 * section.
	 */
	boolean objNoNull(Object obj, View view) {
		if (obj == null) {
			view.setVisibility(View.GONE);
			return false;
		}

		return true;
	}

	/**
	 * Formats the string resource with args, then shows the result as HTML through the other
	 * overload.
	 */
	public void setStringTv(TextView tv, int id, Object... args) {
		setStringTv(tv, String.format(getString(id), args));
	}

	public void setStringTv(TextView tv, String string) {
		tv.setText(Html.fromHtml(string));
	}

	@OnClick({ R.id.iv_back, R.id.rl_songzhan, R.id.rl_jiezhan })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 返回
			finish();
			break;
		case R.id.rl_songzhan:// 送站
		case R.id.rl_jiezhan:// 接站
			// Nothing to open before a reply with the shuttle block has come.
			if (shuttleBean == null || shuttleBean.depart == null)
				break;
			ShuttleBean.Shuttel bean;
			// rl_jiezhan takes depart1 and sends type 1, and rl_songzhan takes depart2 and sends
			// type 2.
			if (v.getId() == R.id.rl_jiezhan)
				bean = shuttleBean.depart.depart1;
			else
				bean = shuttleBean.depart.depart2;

			int type = v.getId() == R.id.rl_jiezhan ? 1 : 2;

			// The detail screen opens only when the chosen entry exists and its is_depart is 0;
			// otherwise the tap does nothing.
			if (bean != null && bean.is_depart == 0) {
				Intent intent = new Intent(this, RoomAndBoardShuttleDetailActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("type", type);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

}
