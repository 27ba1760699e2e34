/*
 * Shows one Person passed in the launching intent and lets the user dial, text or save that person
 * as a phone contact. onCreate reads the intent extras and sets the shared image loader's
 * placeholders before calling findView, because findView binds every view from the Person and may
 * start the avatar load. The type extra, which defaults to 1, only picks which of two layout
 * blocks becomes visible. onClick routes the action buttons, and the contact button calls
 * addContact, whose failures are caught there and reported with a toast.
 */
package com.callerix.training.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.training.R;
import com.callerix.training.bean.Person;
import com.callerix.training.util.GetCh;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Layout variant taken from the intent: 1 reveals rLayout, and any other value reveals
	 * rLayout1.
	 */
	private int type;
	private Person mPerson;
	/**
	 * Shared by the dial and message clicks; each of those clicks replaces both fields before
	 * starting the activity.
	 */
	private Intent intent;
	private Uri uri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_detail);

		type = getIntent().getIntExtra("type", 1);
		// The Person arrives serialized under the key "Serializable"; findView reads it with no
		// null check, so the launcher must always supply it.
		mPerson = (Person) getIntent().getSerializableExtra("Serializable");

		// Both placeholders are set before findView runs, so an avatar load started there already
		// uses them.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.person_null);
		bitmapUtils.configDefaultLoadingImage(R.drawable.person_null);

		findView();

	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.person_detail));

		LinearLayout btn_phone = (LinearLayout) findViewById(R.id.btn_phone);
		LinearLayout btn_message = (LinearLayout) findViewById(R.id.btn_message);
		LinearLayout btn_addContact = (LinearLayout) findViewById(R.id.btn_addContact);

		btn_phone.setOnClickListener(this);
		btn_message.setOnClickListener(this);
		btn_addContact.setOnClickListener(this);

		ImageView iv = (ImageView) findViewById(R.id.iv);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		TextView tv_post = (TextView) findViewById(R.id.tv_post);
		TextView tv_tel = (TextView) findViewById(R.id.tv_tel);

		RelativeLayout rLayout = (RelativeLayout) findViewById(R.id.rLayout);
		RelativeLayout rLayout1 = (RelativeLayout) findViewById(R.id.rLayout1);

		TextView tv_sex_folk = (TextView) findViewById(R.id.tv_sex_folk);
		TextView tv_sex = (TextView) findViewById(R.id.tv_sex);
		TextView tv_email = (TextView) findViewById(R.id.tv_email);
		TextView tv_hotel_information = (TextView) findViewById(R.id.tv_hotel_information);
		TextView tv_roomPhone = (TextView) findViewById(R.id.tv_roomPhone);
		TextView tv_group_no = (TextView) findViewById(R.id.tv_group_no);
		TextView tv_remark = (TextView) findViewById(R.id.tv_remark);
		TextView tv_units = (TextView) findViewById(R.id.tv_units);

		if(type == 1){
			rLayout.setVisibility(View.VISIBLE);
		}else{
			rLayout1.setVisibility(View.VISIBLE);
		}

		tv_units.setText(mPerson.getWork_unit());
		tv_name.setText(mPerson.getRealname());
		tv_post.setText(mPerson.getIntroduction());
		tv_tel.setText(mPerson.getMobile());

		String sex = mPerson.getSex();
		String folk = mPerson.getFolk();

		// Joins sex and folk with a full-width comma only when both are present. For example, sex
		// present with folk empty shows just sex, and both empty clears the text.
		if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(folk)) {
			if (TextUtils.isEmpty(sex) && !TextUtils.isEmpty(folk)) {
				tv_sex_folk.setText(folk);
			} else if (!TextUtils.isEmpty(sex) && TextUtils.isEmpty(folk)) {
				tv_sex_folk.setText(sex);
			} else {
				tv_sex_folk.setText("");
			}
		} else {
			tv_sex_folk.setText(sex + "，" + folk);
		}

		tv_group_no.setText(GetCh.getGroupString(mPerson.getGroup_no()));

		tv_sex.setText(mPerson.getSex());
		tv_remark.setText(mPerson.getRemark());
		tv_email.setText(mPerson.getEmail());
		tv_hotel_information.setText(mPerson.getHotel() + mPerson.getRoom());
		tv_roomPhone.setText(mPerson.getRoom_phone());

		// The avatar value is appended to the server base path. With no avatar, the person_null
		// placeholder stays in the view.
		if (!TextUtils.isEmpty(mPerson.getAvatar()))
			bitmapUtils.display(iv, "http://app.training.example/dzj" + mPerson.getAvatar());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		case R.id.btn_phone:
			intent = new Intent(Intent.ACTION_DIAL);
			// ACTION_DIAL opens the dialer with the number filled in and leaves placing the call
			// to the user.
			uri = Uri.parse("tel:" + mPerson.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_message:
			intent = new Intent(Intent.ACTION_VIEW);
			// The smsto: scheme opens a messaging app addressed to the mobile number.
			uri = Uri.parse("smsto:" + mPerson.getMobile());
			intent.setData(uri);
			startActivity(intent);
			break;
		case R.id.btn_addContact:
			// Any exception from the contacts provider ends up here, so addContact does not handle
			// errors itself.
			try {
				addContact();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "添加联系人失败", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Creates a contact through the contacts provider with three inserts. It first inserts an
	 * empty raw contact to obtain its id, then adds a name row and a phone row to the data table,
	 * both pointing at that id. The inserts are separate calls, so they are not applied as one
	 * unit.
	 */
	public void addContact() {
		// 往data表插入数据的工作
		// 准备插入一个联系人的姓名
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");

		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();

		// 插入一个空的数据，目的：获得id
		long contactid = ContentUris.parseId(resolver.insert(uri, values));

		uri = Uri.parse("content://com.android.contacts/data");
		// 插入姓名数据
		values.put("raw_contact_id", contactid);
		values.put("mimetype", "vnd.android.cursor.item/name");
		values.put("data1", mPerson.getRealname());
		resolver.insert(uri, values);

		// Cleared so that the phone row does not inherit the name row's mimetype and data1;
		// raw_contact_id is then put back.
		values.clear();

		// 插入电话数据
		values.put("raw_contact_id", contactid);
		values.put("mimetype", "vnd.android.cursor.item/phone_v2");
		values.put("data1", mPerson.getMobile());
		resolver.insert(uri, values);

		values.clear();

		Toast.makeText(getApplicationContext(), "添加联系人成功", Toast.LENGTH_SHORT).show();
	}
}
