/*
 * Stand-in for the pickerview library's time picker (no registry serves it): a dialog with a date and
 * a time chooser within the given range; confirming reports the chosen moment to the listener.
 */
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {
	private final Builder builder;

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date, View v);
	}

	public static class Builder {
		private final Context context;
		private final OnTimeSelectListener listener;
		private Calendar start;
		private Calendar end;
		private Calendar date;
		private String title;
		private String submitText;

		public Builder(Context context, OnTimeSelectListener listener) {
			this.context = context;
			this.listener = listener;
		}

		public Builder setRangDate(Calendar start, Calendar end) {
			this.start = start;
			this.end = end;
			return this;
		}

		/** year, month, day, hours, minutes, seconds: this stand-in always offers date and time to the minute */
		public Builder setType(boolean[] type) {
			return this;
		}

		public Builder isCenterLabel(boolean centerLabel) {
			return this;
		}

		public Builder setDate(Calendar date) {
			this.date = date;
			return this;
		}

		public Builder setTitleText(String title) {
			this.title = title;
			return this;
		}

		public Builder setSubmitText(String submitText) {
			this.submitText = submitText;
			return this;
		}

		public TimePickerView build() {
			return new TimePickerView(this);
		}
	}

	private TimePickerView(Builder builder) {
		this.builder = builder;
	}

	public void show() {
		Context context = builder.context;
		final DatePicker datePicker = new DatePicker(context);
		final TimePicker timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		Calendar date = builder.date != null ? builder.date : Calendar.getInstance();
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		timePicker.setHour(date.get(Calendar.HOUR_OF_DAY));
		timePicker.setMinute(date.get(Calendar.MINUTE));
		if (builder.start != null) {
			// the calendar takes whole days
			Calendar min = (Calendar) builder.start.clone();
			min.set(Calendar.HOUR_OF_DAY, 0);
			min.set(Calendar.MINUTE, 0);
			min.set(Calendar.SECOND, 0);
			min.set(Calendar.MILLISECOND, 0);
			datePicker.setMinDate(min.getTimeInMillis());
			datePicker.setMaxDate(builder.end.getTimeInMillis());
		}
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		new AlertDialog.Builder(context).setTitle(builder.title).setView(layout)
				.setPositiveButton(builder.submitText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getHour(), timePicker.getMinute(), 0);
						builder.listener.onTimeSelect(chosen.getTime(), null);
					}
				}).show();
	}
}
