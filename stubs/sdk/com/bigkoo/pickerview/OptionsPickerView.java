/*
 * Stand-in for the pickerview library's option picker (no registry serves it): a dialog listing the
 * options; confirming reports the chosen index to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public class OptionsPickerView {
	private final Builder builder;
	private List<String> items;
	private int selected;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnOptionsSelectListener listener;
		private String title;
		private String submitText;
		private int selectOption;

		public Builder(Context context, OnOptionsSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setTitleText(String title) {
			this.title = title;
			return this;
		}

		public Builder setSubmitText(String submitText) {
			this.submitText = submitText;
			return this;
		}

		public Builder setSelectOptions(int option) {
			this.selectOption = option;
			return this;
		}

		public OptionsPickerView build() {
			return new OptionsPickerView(this);
		}
	}

	private OptionsPickerView(Builder builder) {
		this.builder = builder;
		this.selected = builder.selectOption;
	}

	public void setPicker(List<String> items) {
		this.items = items;
	}

	public void show() {
		new AlertDialog.Builder(builder.context).setTitle(builder.title)
				.setSingleChoiceItems(items.toArray(new String[items.size()]), selected, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selected = which;
					}
				}).setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.listener.onOptionsSelect(selected, 0, 0, null);
					}
				}).show();
	}
}
