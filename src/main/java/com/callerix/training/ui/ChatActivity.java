/*
 * Shows a class chat whose list is read from a local database that is filled from the server, and
 * posts new messages to the server. onStart fetches once (type 1), writes the reply into the
 * database, reloads the newest chats and starts a 5 s poll (type 0). Poll replies reach addChat
 * through the handler, and addChat merges added and deleted chats into the shown list. A send
 * (type 2) also ends in addChat. Pulling down reads more older chats from the database only. The
 * fields chats, paramsId, mContent and isBottom are shared by all these paths.
 */
package com.callerix.training.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.ChatMsgViewAdapter;
import com.callerix.training.bean.Chat;
import com.callerix.training.bean.MyComparator;
import com.callerix.training.util.UIs;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private EditText mEditTextContent;
	private ListView mListView;
	private PullToRefreshListView mPullToRefreshListView;
	private ChatMsgViewAdapter mAdapter;
	private InputMethodManager imm;

	/**
	 * Page size: how many chats a full reload reads from the database, and how many more each pull
	 * adds.
	 */
	private int count = 20;
	/**
	 * Shown chats, kept sorted by MyComparator and handed to the adapter; every full reload
	 * replaces it with a fresh list from the database.
	 */
	private List<Chat> chats = new ArrayList<Chat>();

	/**
	 * Text of the last send, kept so that a failed send can put it back in the box.
	 */
	private String mContent;
	/**
	 * Overlay shown while a send is pending; addChat or a failed send hides it.
	 */
	private FrameLayout pd;
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Id passed to the server: the newest stored id for fetches, or the last shown chat's id for
	 * sends.
	 */
	private int paramsId;
	/**
	 * True while the last row is visible; addChat only scrolls to new chats then, so reading older
	 * ones is not interrupted.
	 */
	private boolean isBottom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		this.getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		findView();
	}

	private void findView() {
		TextView tView = (TextView) this.findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		String name = getIntent().getStringExtra("name");
		tView.setText(name);
		pd = (FrameLayout) findViewById(R.id.pd);
		ImageView mBtnSend = (ImageView) findViewById(R.id.iv_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
		mEditTextContent.setOnClickListener(this);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		// ALWAYS_SCROLL makes the list jump to its last row whenever the adapter's data changes.
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		isBottom = true;
		mAdapter = new ChatMsgViewAdapter(this, chats);
		mListView.setAdapter(mAdapter);
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Restores the mode that a pull load switches to normal.
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				// The last visible row is the last row: 3 rows shown starting at 17 of 20 gives 17
				// + 3 = 20, so this is true.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isBottom = true;
				} else {
					isBottom = false;
				}

			}
		});
		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Reads from the database only, after a one second pause; see GetDataTask.
						new GetDataTask().execute();
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Online, it asks for everything after the newest stored chat. Offline, it shows the
		// newest count stored chats and scrolls to the last one.
		if (netWorkUtil.isNetworkAvailable()) {
			paramsId = dbHelper.getMaxChatId();
			download(paramsId, 1);
		} else {
			chats = dbHelper.getChats(count);
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			mAdapter.setlist(chats);
			mListView.setSelection(chats.size() - 1);
			UIs.showToast(activity,
					getResources().getString(R.string.network_not_available));
		}
		// The poll is only created here; it is scheduled on the timer when the first fetch
		// succeeds.
		task = new TimerTask() {

			@Override
			public void run() {
				// Runs on the timer's thread and reads the newest stored id again on each run.
				paramsId = dbHelper.getMaxChatId();
				download(paramsId, 0);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send:
			mContent = mEditTextContent.getText().toString();
			if (!TextUtils.isEmpty(mContent)) {
				pd.setVisibility(View.VISIBLE);
				// Cleared before the reply arrives; a failed send writes mContent back.
				mEditTextContent.setText("");
				// The server gets the id of the last shown chat, or 0 when none is shown.
				if (chats.size() > 0) {
					paramsId = chats.get(chats.size() - 1).getId();
				} else {
					paramsId = 0;
				}
				download(paramsId, 2);
			}
			break;
		case R.id.iv_back:
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			finish();
			break;
		}
	}

	/**
	 * Pauses one second in the background, then on the main thread loads count more chats from the
	 * database; 0 is the only result it returns.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return 0;

		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 0:

				// Normal mode stops the list from jumping to the bottom when the longer list is
				// set.
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				int oldCount = chats.size();
				// Asks for count more than are now shown; a database with fewer chats returns what
				// it has.
				chats = dbHelper.getChats(chats.size() + count);
				MyComparator myComparator = new MyComparator();
				Collections.sort(chats, myComparator);
				mAdapter.setlist(chats);
				int newCount = chats.size();
				// No growth means the database holds nothing older, so a notice says all is
				// loaded.
				if (oldCount == newCount) {
					UIs.showToast(activity, "已加载所有信息!");
				}
				// Keeps the old rows in place. With 20 shown and 35 after loading, the 15 older
				// chats fill rows 0 to 14, and row 14, the last new one, goes to the top.
				mListView.setSelectionFromTop(newCount - oldCount - 1, 0);
				break;
			default:
				break;
			}
			mPullToRefreshListView.onRefreshComplete();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		task.cancel();
		// Ends the poll of every start and the timer's thread.
		timer.cancel();
	}

	/**
	 * 下载聊天记录（type 2 为发送消息）
	 */
	public void download(final int paramsId, final int type) {
		// Type 2 posts the typed text with paramsId. Types 0 and 1 ask for chats after paramsId,
		// with a count far above any page.
		RequestParams params = new RequestParams();
		String url;
		// Each request keeps its own path, as a poll and a send can overlap.
		final String target;
		if (type == 2) {
			params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
			params.addBodyParameter("user_id", MyApp.login.getUser_id() + "");
			params.addBodyParameter("content", mContent);
			params.addBodyParameter("id", paramsId + "");
			url = "http://training.example/dzj/device/chat!submit.action";
			target = MyApp.getJsonDir() + "/Mychat.json";

		} else {
			params.addBodyParameter("class_id", MyApp.login.getClass_id() + "");
			params.addBodyParameter("id", paramsId + "");
			params.addBodyParameter("count", "9999999");
			params.addBodyParameter("type", "2");
			url = "http://training.example/dzj/device/chat.action";
			target = MyApp.getJsonDir() + "/Hchat.json";
		}

		// Writes the reply into target, and the success path then parses that file.
		netWorkUtil.getHttp().download(HttpRequest.HttpMethod.POST, url, target, params,
				true, new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						if (type == 0) {
							// Passes the file path in a message so that addChat runs on the thread
							// the handler was made on.
							handler.sendMessage(handler.obtainMessage(200, target));
						} else if (type == 1) {
							// Polls every 5 s, first after 5 s. A reply that comes after the screen was
							// closed, or after a later start scheduled the task, starts no poll.
							try {
								timer.schedule(task, 5000, 5000);
							} catch (IllegalStateException e) {
							}
							// Writes the reply into the database, then rereads, sorts and shows
							// the newest count chats at the last row.
							parse.ParserChats(target, dbHelper);
							chats = dbHelper.getChats(count);
							MyComparator myComparator = new MyComparator();
							Collections.sort(chats, myComparator);
							mAdapter.setlist(chats);
							mListView.setSelection(chats.size() - 1);
						} else if (type == 2) {
							addChat(target, 2);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed send hides its overlay and gives the text back, and a failed poll
						// leaves the list as it is.
						if (type == 2) {
							pd.setVisibility(View.GONE);
							mEditTextContent.setText(mContent);
						} else if (type == 0) {
							return;
						}
						// Otherwise the list falls back to the cached chats.
						chats = dbHelper.getChats(count);
						MyComparator myComparator = new MyComparator();
						Collections.sort(chats, myComparator);
						mAdapter.setlist(chats);
						mListView.setSelection(chats.size() - 1);
					}
				});
	}

	/**
	 * Created as a field while the activity is built, so it is tied to the main thread's looper
	 * and message 200 runs addChat there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 200:
				addChat((String) msg.obj, 200);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Merges one reply file into the shown list. Ids listed as deleted are removed, and chats not
	 * yet in the list are added. The list is sorted and given back to the adapter only when
	 * something changed.
	 */
	public void addChat(String target, int type) {
		pd.setVisibility(View.GONE);
		List<Chat> list = parse.getListChats(target, dbHelper);
		int[] delChat = parse.getdelChats(target, dbHelper);
		// This local count hides the page-size field; it holds the list size before merging.
		int count = chats.size();
		int delCount = 0;
		int listCount = 0;
		if (delChat != null) {
			for (int i = 0; i < chats.size(); i++) {
				int id = chats.get(i).getId();
				for (int j = 0; j < delChat.length; j++) {
					if (id == delChat[j]) {
						chats.remove(i);
						// stay on this index, the next chat has moved into it
						i--;
						delCount += 1;
						break;
					}
				}
			}
		}
		int countdel = chats.size();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Chat mJsonChat = list.get(i);
				// contains compares with Chat's equals, so a chat already shown is not added
				// twice.
				if (!chats.contains(mJsonChat)) {
					chats.add(mJsonChat);
					listCount += 1;
				}
			}
		}
		if (delCount != 0 || listCount != 0) {
			int jsoncount = chats.size();
			MyComparator myComparator = new MyComparator();
			Collections.sort(chats, myComparator);
			// Compares the size before merging with the sizes after deletes and after adds. With
			// 20 shown, one deleted and one added, the sizes are 20, 19 and 20, and the 19
			// triggers the refresh.
			if (count != jsoncount || count != countdel) {
				// When the reader has scrolled up, normal mode keeps their place; at the bottom
				// the list follows the new last row.
				if (!isBottom) {
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				} else {
					mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				}
				mAdapter.setlist(chats);
				if (isBottom) {
					mListView.setSelection(jsoncount - 1);
				}
			}
		}
	}
}
