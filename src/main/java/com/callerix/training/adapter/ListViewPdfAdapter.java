/*
 * Lists the pages of a MuPDF document, one row per page, each scaled to the parent view's width. A
 * row shows a progress bar while an AsyncTask renders its page bitmap in the background. The row's
 * image view is tagged with its page so a late bitmap is dropped if the row has been reused for
 * another page.
 */
package com.callerix.training.adapter;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.callerix.pdf.MuPDFCore;
import com.callerix.training.R;

public class ListViewPdfAdapter extends BaseAdapter {
	private LayoutInflater mLayoutInflater;
	private MuPDFCore core;
	private View parentView;

	public ListViewPdfAdapter(LayoutInflater mLayoutInflater, MuPDFCore core,
			View view) {
		super();
		this.mLayoutInflater = mLayoutInflater;
		this.core = core;
		this.parentView = view;
	}

	@Override
	public int getCount() {
		// One row per page, so the item for a position is just that page index.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.item_vp_pdf, null);
			holder = new ViewHolder();
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			holder.pb = (ProgressBar) convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PointF size = core.getPageSize(position);

		int width = parentView.getWidth();
		// Keeps the page's aspect ratio at the parent's width. For example, a 600x800 page at
		// width 1080 gives a height of 1440.
		int height = (int) (size.y * width / size.x);

		holder.iv.setLayoutParams(new FrameLayout.LayoutParams(width, height));

		// This tag must be set before the task starts; onPostExecute compares against it to detect
		// reuse.
		holder.iv.setTag(position);
		holder.pb.setVisibility(View.VISIBLE);
		holder.iv.setVisibility(View.INVISIBLE);

		AsyncTask<Void, Void, Bitmap> mDrawEntire = new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {

				PointF size = core.getPageSize(position);

				// Width and height are recomputed on the worker thread the same way as above, so
				// the bitmap matches the layout size set on the view.
				int width = parentView.getWidth();
				int height = (int) (size.y * width / size.x);

				Bitmap bm = core.drawPage1(position, width, height, 0, 0,
						width, height, 0L);
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// 视图已被复用到其他页时不再设置图片
				if ((Integer) holder.iv.getTag() == position) {
					holder.pb.setVisibility(View.GONE);
					holder.iv.setVisibility(View.VISIBLE);
					holder.iv.setImageBitmap(bm);
				}
			}

		};
		mDrawEntire.execute();
		return convertView;
	}

	/**
	 * Caches a row's views so a reused row skips the findViewById lookups.
	 */
	class ViewHolder {
		private ImageView iv;
		private ProgressBar pb;
	}
}
