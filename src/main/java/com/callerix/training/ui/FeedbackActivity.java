/*
 * One screen serves two purposes, chosen by the title in the intent: sending a suggestion or
 * publishing a notice. In suggestion mode it also fetches earlier suggestions for the logged-in
 * user's class by POST, saves them to suggestion.json and shows the parsed list. The right-hand
 * title button reads the text box and checks both the text and the network. It then runs
 * submitSuggestion or send_notice in the background. Both tasks turn the server's reply into 1, 0
 * or -1, and on success they hide the keyboard and close the screen.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.SuggestionAdapter;
import com.callerix.training.bean.Suggestion;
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
import java.util.ArrayList;
import java.util.List;

/**
 * 意见建议
 * 
 */
public class FeedbackActivity extends BaseActivity {
	@ViewInject(R.id.tv_title)
	TextView tView;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.tv_right)
	TextView tv_right;
	@ViewInject(R.id.mList)
	ListView mListView;
	@ViewInject(R.id.et_advise)
	EditText et_advise;

	private SuggestionAdapter adapter;
	private InputMethodManager imm;
	private List<Suggestion> list = new ArrayList<Suggestion>();
	private String jsonPath;
	/**
	 * Title from the intent. It is compared with the suggestion string both here and on submit to
	 * pick the mode, so it must not be null.
	 */
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		ViewUtils.inject(this);
		imm = (InputMethodManager) getSystemService(FeedbackActivity.INPUT_METHOD_SERVICE);
		name = getIntent().getStringExtra("name");
		tView.setText(name);
		// The right button shows in both modes; only its label and the text box's hint differ.
		tv_right.setVisibility(View.VISIBLE);
		if (name.equals(getResources().getString(
				R.string.item_opinion_suggestion))) {
			et_advise.setHint(getResources().getString(
					R.string.import_feedback));
			tv_right.setText(R.string.tv_submit);
			// Only suggestion mode creates an adapter and requests the list; in notice mode the
			// list view never gets an adapter.
			adapter = new SuggestionAdapter(this, list);
			mListView.setAdapter(adapter);
			getJson();
		} else {
			et_advise.setHint(getResources().getString(
					R.string.import_release));
			tv_right.setText(R.string.tv_issue);
		}
	}

	private void getJson() {
		RequestParams params = new RequestParams();
		// The class id of the logged-in user limits the returned suggestions to that class.
		params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
		final String target = MyApp.getJsonDir() + "/suggestion.json";
		netWorkUtil
				.getHttp()
				.download(
						HttpRequest.HttpMethod.POST,
						"http://training.example/dzj/device/suggestion!list.action",
						target,
						params,
						true,
						new RequestCallBack<File>() {

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {

								// The list is parsed from the file the download wrote to target,
								// not from the response object.
								List<Suggestion> suggestions = parse
										.parseSuggestion(target);
								adapter.setList(suggestions);
								dialog_loading.dismiss();
							}

							@Override
							public void onFailure(HttpException error, String msg) {
								dialog_loading.dismiss();
								UIs.showToast(
										FeedbackActivity.this,
										getResources()
												.getString(
														R.string.network_not_available));
							}
						});
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@OnClick({ R.id.iv_back, R.id.tv_right })
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		case R.id.tv_right:
			String content = et_advise.getText().toString();
			// Empty text stops here with a dialog and sends no request.
			if (TextUtils.isEmpty(content)) {
				UIs.showDialogNull(this, R.string.content_not_null);
				break;

			}
			if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				// The mode check from onCreate is repeated to choose which task to run.
				if (name.equals(getResources().getString(
						R.string.item_opinion_suggestion))) {
					new submitSuggestion().execute();
				} else {
					new send_notice().execute();
				}

			} else {
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
			}
			break;
		default:
			break;
		}
	}

	class submitSuggestion extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String result = netWorkUtil.submitSuggestion(et_advise
							.getText().toString());
					// The reply must be a bare number. Text that does not parse throws and becomes
					// -1, the same code as no network.
					return Integer.parseInt(result);
				} else {
					return -1;
				}
			} catch (Exception e) {
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// 1 hides the keyboard and closes the screen. 0 keeps the text so it can be sent
			// again. Any other number only closes the dialog.
			switch (result) {
			case -1:
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case 0:
				UIs.showToast(activity, "提交失败!");
				break;
			case 1:
				UIs.showToast(activity, "提交成功!");
				imm.hideSoftInputFromWindow(tv_right.getWindowToken(), 0);
				finish();
				break;
			default:
				break;
			}
		}

	}

	class send_notice extends AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			try {
				if (netWorkUtil.isNetworkAvailable()) {
					String result = netWorkUtil.Send_Notice(et_advise.getText()
							.toString());
					// Same reply handling as submitSuggestion: a numeric string, with parse
					// failures mapped to -1.
					return Integer.parseInt(result);

				} else {

					return -1;
				}

			} catch (Exception e) {
				return -1;

			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialog_loading.dismiss();
			// The codes match submitSuggestion's; only the messages refer to publishing instead of
			// submitting.
			switch (result) {
			case -1:
				UIs.showToast(activity, getResources().getString(R.string.network_not_available));
				break;
			case 0:
				UIs.showToast(activity, "发布失败!");
				break;
			case 1:
				UIs.showToast(activity, "发布成功!");
				imm.hideSoftInputFromWindow(tv_right.getWindowToken(), 0);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
