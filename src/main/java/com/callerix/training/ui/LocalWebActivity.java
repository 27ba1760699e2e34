/*
 * Opens a bundled HTML page or a remote page in a WebView, picked by the "name" extra. Instead of
 * the WebView's own history, back navigation uses urlStack: every finished page load passes
 * through addUrlStack, and the back icon and the back key both call webviewGoBack. Going back pops
 * the current page and loads the previous one, whose load then matches the existing entry instead
 * of being pushed again.
 */
package com.callerix.training.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.training.MyApp;
import com.callerix.training.R;

import java.util.ArrayList;

public class LocalWebActivity extends BaseActivity implements View.OnClickListener {
	

	private WebView mWebView;
	private LinearLayout ll_loading;
	private String name; 
	private String url;
	private SharedPreferences sp;
	
	private String urlString;
	/**
	 * Ordered list of finished page URLs with the current page last; addUrlStack keeps each URL at
	 * most once.
	 */
	private ArrayList<String> urlStack = new ArrayList<String>();
	private boolean isGoback;

	private String title;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		sp = this.getSharedPreferences("config", MODE_PRIVATE);
		name = getIntent().getStringExtra("name");
		// Name is compared to string resources; a name that matches none leaves url null.
		if(name.equals(getResources().getString(R.string.item_online_bookstore))){
			url = "file:///android_asset/table/14.html";
		}else if(name.equals(getResources().getString(R.string.item_digital_book))){
			url = "file:///android_asset/table/15.html";
		}else if(name.equals(getResources().getString(R.string.item_assessment))) {
			url = "http://training.example/dzj/device/evaluate.action?user_id=" + MyApp.login.getUser_id(); 
		}else if (name.equals(getResources().getString(R.string.item_xy_jj))) {
			url = "file:///android_asset/table/15.html";
		}else if (name.equals(getResources().getString(R.string.item_xy_fg))) {
			url = "file:///android_asset/table/16.html";
		}else if (name.equals(getResources().getString(R.string.item_wjdc))) {
			// Type 0 gets the show action, any other type the list action, both with the user and
			// class id in the query.
			int user_type = MyApp.login.getUser_type();                   //0学员，1教职人员。
			if(user_type==0){
				url = "http://training.example/dzj/device/survey_result!show.action?user_id=" + MyApp.login.getUser_id()+"&class_id=" + MyApp.login.getClass_id();
			}else{
              url = "http://training.example/dzj/device/survey_result!list.action?user_id=" + MyApp.login.getUser_id()+"&class_id=" + MyApp.login.getClass_id();
			}
		}
		findView();
	}
	
	
	/* 
	 * 获取数据并显示
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Only the first start loads the page; coming back keeps the page and history the user reached.
		if (mWebView.getUrl() == null) {
			mWebView.loadUrl(url);
		}
	}


	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		tView.setText(name);
		
		mWebView = (WebView) findViewById(R.id.mWebView);
		ll_loading = (LinearLayout) findViewById(R.id.ll_wv_loading);
		show_web(mWebView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			webviewGoBack();
			
			break;
		}
	}
	
	
	public void show_web(WebView webView) {
		webView.requestFocus();
		// Forces software rendering for this WebView's layer.
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setWebViewClient(new WebViewClient() {

			// Every link is loaded in this same WebView, so each page reaches onPageFinished and
			// gets recorded in urlStack.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("shuchu", url);
				urlString = url;
				// 评估完成时
				if(LocalWebActivity.this.url.contains("http://training.example/dzj/device/evaluate.action")
						&&LocalWebActivity.this.urlString.contains("device/evaluate!finish.action")){
					urlStack.remove(urlStack.size()-1);
				}
				addUrlStack(urlString);
			}
		});
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (newProgress == 100) {
					ll_loading.setVisibility(View.GONE);
				}
			}
		});
	}
	
	protected void webviewGoBack(){
		// Needs at least two entries: the current page to pop and a previous one to load;
		// otherwise the activity closes.
		if(urlStack.size() >= 2 && !isGoback){
			urlStack.remove(urlStack.size()-1);
			// Loading the new top fires onPageFinished, where addUrlStack finds that URL already
			// last and leaves the stack unchanged, e.g. [A, B, C] becomes [A, B] and stays so.
			String url = urlStack.get(urlStack.size()-1);
			mWebView.loadUrl(url);
		}else{
			finish();
		}
	}

	
	protected void addUrlStack(String url){
		// If url is already present, every entry after it is removed and nothing is added;
		// otherwise url is appended. With [A, B, C], adding B gives [A, B] and adding D gives [A,
		// B, C, D].
		boolean found = false;
		for (int i = 0; i < urlStack.size(); i++) {
			if(found){
				// Post-decrement keeps i on the same index after removal, so the next later entry
				// is not skipped.
				urlStack.remove(i--);
			}else{
				String stack = urlStack.get(i);
				if(stack.equals(url)){
					found = true;
				}
			}
		}
		if(!found){
			urlStack.add(url);
		}
	}
	
	@Override
    public void onBackPressed() {
        // The hardware back key follows the same stack as the back icon instead of the default
        // finish.
        webviewGoBack();
    }

}
