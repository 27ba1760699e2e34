/*
 * Lists the user's notes (media rows of type 4) in a swipe-to-delete list. Tapping a row opens
 * MyNotepadActivity with that note's uuid, and "新建" opens it with type 1 for a new note. A delete
 * request from the list or adapter stores the row position in delID and shows an ActionSheet;
 * choosing its first button removes the row from the database, the list and the view. onRestart
 * reloads from the database, so notes created or edited in the note screen show up on return.
 */
package com.callerix.training.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.training.R;
import com.callerix.training.adapter.MyRecordAdapter;
import com.callerix.training.bean.MyMultimedia;
import com.callerix.training.util.ActionSheet;
import com.callerix.training.widget.DelSlideListView;
import com.callerix.training.widget.ListViewonSingleTapUpListenner;
import com.callerix.training.widget.OnDeleteListioner;

import java.util.List;

public class MyNotepadListActivity extends BaseActivity implements OnDeleteListioner, ListViewonSingleTapUpListenner,
		ActionSheet.OnActionSheetSelected, DialogInterface.OnCancelListener, View.OnClickListener {

	// 自定义适配器
	private MyRecordAdapter adapter;
	// 数据集
	private List<MyMultimedia> mList;
	private DelSlideListView mListView;
	private TextView tView;
	private TextView tv_new;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		// Loaded before findView because the adapter is built there from mList.
		mList=dbHelper.getMyMediaList(4);
		findView();
	}
	private void findView() {
		tView = (TextView) findViewById(R.id.tv_title);
		tv_new = (TextView) findViewById(R.id.tv_new);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		ImageView iv_new_notebook = (ImageView) findViewById(R.id.iv_group);
		ImageView iv=(ImageView) findViewById(R.id.iv_save);
		iv.setVisibility(View.GONE);
		iv_new_notebook.setVisibility(View.GONE);
		tv_new.setVisibility(View.VISIBLE);
		tv_new.setText("新建");
		tv_new.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.notepad_album));
		mListView = (DelSlideListView) findViewById(R.id.mList);
		adapter = new MyRecordAdapter(this, mList,2);
		mListView.setAdapter(adapter);
		mListView.setDeleteListioner(this);
		mListView.setSingleTapUpListenner(this);
		adapter.setOnDeleteListioner(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(MyNotepadListActivity.this,MyNotepadActivity.class);
				// No "type" extra is sent, so the note screen reads its default 0 and opens the
				// existing note by uuid.
				intent.putExtra("uuid", mList.get(position).getUuid());
				startActivity(intent);
			}
		});
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		mList=dbHelper.getMyMediaList(4);
		// The adapter is given the new list object; the old one is no longer shown.
		adapter.setlist(mList);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_new:
			Intent intent=new Intent(MyNotepadListActivity.this,MyNotepadActivity.class);
			intent.putExtra("type",1);
			startActivity(intent);
			break;
		}
	}
	@Override
	public boolean isCandelete(int position) {
		// Every row may be swiped for deletion.
		return true;
	}
	/**
	 * Position of the row awaiting delete confirmation, set in onDelete and read when the sheet
	 * button is chosen.
	 */
	int delID = 0;
	
	@Override
	public void onCancel(DialogInterface dialog) {
	}
	
	@Override
	public void onClick(int whichButton) {
		switch (whichButton) {
		case 0:// 删除
			// The row is read before mList.remove, since its uuid is needed for the database
			// delete.
			MyMultimedia myMultimedia=mList.get(delID);
			dbHelper.deleteMyMedia(myMultimedia.getUuid());
			mList.remove(delID);
			// The view item, the list entry and the database row are all removed, so the screen
			// matches storage without a reload.
			mListView.deleteItem();
			adapter.notifyDataSetChanged();
			break;
		}
	}
	
	@Override
	public void onSingleTapUp() {
	}
	
	@Override
	public void onDelete(int ID) {
		delID = ID;
		// Deletion waits for the user's choice in the sheet; nothing is removed here.
		ActionSheet.showSheet(this, this, this);
	}
	
	@Override
	public void onBack() {
	}

}
