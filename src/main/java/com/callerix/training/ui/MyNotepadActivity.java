/*
 * Edits one note, stored as a media row of type 4 whose title holds the note text. With the "type"
 * extra 1 the screen starts blank and shows the current time; otherwise it loads the row named by
 * the "uuid" extra and shows its time and text. Leaving by the back icon, the save button or the
 * back key runs dbNotepad. dbNotepad inserts, deletes, updates or does nothing, depending on
 * whether an id exists yet and whether the text is empty.
 */
package com.callerix.training.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.bean.MyMultimedia;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class MyNotepadActivity extends BaseActivity  implements  View.OnClickListener {
	private TextView tView,tv_save;
	private String time;
	private int type;//1:新建，其他：修改
	private EditText et_notepad;
	private MyMultimedia myMultimedia;
	/**
	 * An empty Uuid means no row exists yet, and dbNotepad relies on this to choose an insert.
	 */
	private String  Uuid="",text="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notepad);
		findView();
		type=getIntent().getIntExtra("type", 0);
		if(type==1){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
			time = sdf.format(new Date());
		}else{
			Uuid=getIntent().getStringExtra("uuid");
			// The row must exist for this id, since its create time and title are read straight
			// from it.
			myMultimedia=dbHelper.getMyMultimedia(Uuid);
			time=myMultimedia.getCreatetime();
			text=myMultimedia.getTitle();
		}
		tView.setText(time);
		et_notepad.setText(text);
	}

	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		tv_save = (TextView) findViewById(R.id.tv_save);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tv_save.setOnClickListener(this);
		et_notepad=(EditText) findViewById(R.id.ed_note);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			dbNotepad();
			finish();
			break;
		case R.id.tv_save:
			dbNotepad();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 笔记本数据处理
	 */
	private void dbNotepad() {
		String tv_notepad=et_notepad.getText().toString();
		MyMultimedia newMultimedia=new MyMultimedia();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
		String newTime = sdf.format(new Date());
		// New id and non-empty text: insert a row. For example, a fresh note "abc" gets a new id
		// and a row. Uuid is then set, so another call in the same screen updates that row instead
		// of inserting a second one.
		if(TextUtils.isEmpty(Uuid)&&!TextUtils.isEmpty(tv_notepad)){
			String uuid = UUID.randomUUID().toString();
			Uuid=uuid.substring(0, 8)+uuid.substring(9, 13)+uuid.substring(14, 18)+uuid.substring(19, 23)+uuid.substring(24);
			newMultimedia.setUuid(Uuid);
			newMultimedia.setType(4);
			newMultimedia.setUser_id(MyApp.login.getUser_id());
			newMultimedia.setTitle(tv_notepad);
			newMultimedia.setCreatetime(newTime);
			dbHelper.saveMyMedia(newMultimedia);
			tView.setText(newTime);
		}else if(TextUtils.isEmpty(Uuid)&&TextUtils.isEmpty(tv_notepad)){
			// A new note left empty is never stored.
			return;
		}else if(!TextUtils.isEmpty(Uuid)&&TextUtils.isEmpty(tv_notepad)){
			// Clearing an existing note deletes its row.
			dbHelper.deleteMyMedia(Uuid);
		}else{
			MyMultimedia multimedia=dbHelper.getMyMultimedia(Uuid);
			String notePadText=multimedia.getTitle();
			// The row is written, and its time refreshed, only when the text actually changed.
			if(!notePadText.equals(tv_notepad)){
				dbHelper.updateMyMultimedia(Uuid, tv_notepad,newTime);
				tView.setText(newTime);
			}
		}
	}
	

	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // The back key takes the same save path as the back icon.
	  if(keyCode ==KeyEvent.KEYCODE_BACK){
		dbNotepad();
		finish();
	  }
	  return false;
	 }
}
