/*
 * Stand-in for the MuPDF renderer's document screen (the renderer can't be had here): shows the file
 * named by the intent's data, one page image under another, through MuPDFCore.
 */
package com.callerix.pdf;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	private MuPDFCore core;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			core = new MuPDFCore(this, getIntent().getData().getPath());
		} catch (Exception e) {
			TextView error = new TextView(this);
			error.setText("无法打开文件 " + getIntent().getStringExtra("name"));
			setContentView(error);
			return;
		}
		setTitle(getIntent().getStringExtra("name"));
		final ListView pages = new ListView(this);
		pages.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return core.countPages();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ImageView page = convertView == null ? new ImageView(MuPDFActivity.this) : (ImageView) convertView;
				PointF size = core.getPageSize(position);
				int width = Math.max(parent.getWidth(), 1);
				int height = (int) (size.y * width / size.x);
				page.setLayoutParams(new AbsListView.LayoutParams(width, height));
				page.setImageBitmap(core.drawPage1(position, width, height, 0, 0, width, height, 0L));
				return page;
			}
		});
		setContentView(pages);
	}
}
