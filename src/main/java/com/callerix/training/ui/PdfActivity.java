/*
 * Opens the PDF named by the "name" extra from the app's resource folder and shows its pages in a
 * ListView through ListViewPdfAdapter. A "current/total" page label changes as the list scrolls.
 * getPdfCore treats a document with no pages as unreadable, closing it and returning null.
 * openOtherPdf shows error dialog 1 for that case and error dialog 2 for any exception while
 * opening. The core is kept in a field so onDestroy can release it.
 */
package com.callerix.training.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callerix.pdf.MuPDFCore;
import com.callerix.training.MyApp;
import com.callerix.training.R;
import com.callerix.training.adapter.ListViewPdfAdapter;

import java.io.File;

/**
 * PDF预览
 * 
 */
public class PdfActivity extends BaseActivity implements View.OnClickListener {
	private ListView mListView;
	private TextView tvOtherPdfPage;
	private ListViewPdfAdapter listViewAdapter;
	private LayoutInflater mInflater;
	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdf);
		mInflater = getLayoutInflater();
		findView();
		String name = getIntent().getStringExtra("name");
		// The extra is a bare file name, joined to the resource folder to form the path.
		String pathString = MyApp.getResourceDir() + "/" + name;
		openOtherPdf(pathString);
	}

	private void findView() {
		TextView tView = (TextView) findViewById(R.id.tv_title);
		ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
		mListView = (ListView) findViewById(R.id.lv_pdf);
		tvOtherPdfPage = (TextView) findViewById(R.id.tv_pdf_page);
		iv_back.setOnClickListener(this);
		tView.setText(getResources().getString(R.string.data));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the document and its file.
		if (core != null) {
			core.onDestroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		}
	}

	private MuPDFCore getPdfCore(String path) throws Exception {
		MuPDFCore core = new MuPDFCore(this, path);
		// A document that opens but has zero pages is closed at once and reported as a failure
		// with null.
		if (core != null && core.countPages() == 0) {
			core.onDestroy();
			core = null;
		}
		return core;
	}

	/**
	 * 打开pdf文件, 注 文件读权限
	 * 
	 * @param pdfName
	 *            文件路径
	 */
	private void openOtherPdf(String pdfName) {
		File pdfFile = new File(pdfName);
		// 打开文件
		try {
			core = getPdfCore(pdfFile.getAbsolutePath());
			// null means the file opened with no pages; the list gets no adapter and the page
			// label is not set.
			if (core == null) {
				new AlertDialog.Builder(this).setMessage("解析文件错误1!").setPositiveButton("确定", null).show();
			} else {
				listViewAdapter = new ListViewPdfAdapter(mInflater, core, mListView);
				mListView.setAdapter(listViewAdapter);
				// The label starts at the first page out of the adapter's page count.
				tvOtherPdfPage.setText("1/" + listViewAdapter.getCount());
			}
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

						break;
					default:
						break;

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// firstVisibleItem is 0-based, so with the first row at the top of a 12-page
					// list the label reads "1/12".
					tvOtherPdfPage.setText((firstVisibleItem + 1) + "/" + totalItemCount);
				}

			});
		} catch (Exception e) {
			// Any exception from opening or reading the document lands here, including one thrown
			// by the MuPDFCore constructor.
			new AlertDialog.Builder(this).setMessage("解析文件错误2!").setPositiveButton("确定", null).show();
		}
	}
}
