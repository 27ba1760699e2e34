/*
 * Takes the old password and the new one typed twice, checks them locally, then runs the change in
 * an AsyncTask while the loading dialog shows. The network call happens off the main thread, and
 * its string reply decides which toast appears. On success the password saved in the config
 * preferences is removed and the screen closes.
 */
package com.callerix.training.ui;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.util.UIs;

/**
 * 修改密码：三项必填，新密码不能与原密码相同且两次输入一致
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
	private EditText old_password, new_password, again_password;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.change_password_title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.Change_password).setOnClickListener(this);
		old_password = (EditText) findViewById(R.id.old_password);
		new_password = (EditText) findViewById(R.id.new_password);
		again_password = (EditText) findViewById(R.id.again_password);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.Change_password:
			String oldPassword = old_password.getText().toString();
			newPassword = new_password.getText().toString();
			String again = again_password.getText().toString();
			// The checks run in this order and only the first failure is shown. For example, an
			// empty new password is reported even if the other fields are also wrong.
			if (TextUtils.isEmpty(oldPassword)) {
				UIs.showDialogNull(this, R.string.old_not_null);
			} else if (TextUtils.isEmpty(newPassword)) {
				UIs.showDialogNull(this, R.string.new_not_null);
			} else if (TextUtils.isEmpty(again)) {
				UIs.showDialogNull(this, R.string.again_not_null);
			} else if (oldPassword.equals(newPassword)) {
				UIs.showDialogNull(this, R.string.old_new_affinity);
			} else if (!newPassword.equals(again)) {
				UIs.showDialogNull(this, R.string.new_again_disaffinity);
			} else if (netWorkUtil.isNetworkAvailable()) {
				dialog_loading.show();
				// The task receives the old and new passwords as params[0] and params[1], in that
				// order.
				new ChangePassword().execute(oldPassword, newPassword);
			} else {
				UIs.showToast(activity, R.string.network_not_available);
			}
			break;
		}
	}

	class ChangePassword extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				return netWorkUtil.changePassword(params[0], params[1]);
			} catch (Exception e) {
				// Any exception becomes null, which onPostExecute reports as a network problem.
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			dialog_loading.dismiss();
			// The reply is read as a code: 1 is success, 0 is a refusal shown as a wrong old
			// password, and anything else, null included, is treated as a network failure.
			if ("1".equals(result)) {
				// 登录页不保存密码，清掉以前存下的
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				sp.edit().remove("password").commit();
				UIs.showToast(activity, "密码修改成功");
				finish();
			} else if ("0".equals(result)) {
				UIs.showToast(activity, "密码修改失败，请检查原密码");
			} else {
				UIs.showToast(activity, R.string.network_not_available);
			}
		}
	}
}
