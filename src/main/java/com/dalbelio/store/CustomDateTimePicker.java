/*
 * Shows a title-less dialog holding a date picker and a time picker; setDate and set24HourFormat
 * prime the pickers before showDialog. A click on either button dismisses the dialog first. The
 * cancel button then calls onCancel, while the other builds a Calendar from the picked fields and
 * passes it to onSet with its parts: US-English month and weekday names, hour in 24- and 12-hour
 * form, and AM or PM.
 */
package com.dalbelio.store;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.dalbelio.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A dialog with a date and a time picker. Set hands the picked moment to the listener, split into
 * its parts; monthNumber is 0-based as in Calendar.
 */
public class CustomDateTimePicker implements View.OnClickListener {
	private Dialog dialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private ICustomDateTimeListener listener;

	public interface ICustomDateTimeListener {
		public void onSet(Dialog dialog, Calendar calendarSelected, Date dateSelected, int year, String monthFullName,
				String monthShortName, int monthNumber, int date, String weekDayFullName, String weekDayShortName,
				int hour24, int hour12, int min, int sec, String AM_PM);

		public void onCancel();
	}

	public CustomDateTimePicker(Activity activity, ICustomDateTimeListener listener) {
		this.listener = listener;
		dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.datetime_layout);
		datePicker = (DatePicker) dialog.findViewById(R.id.datePicker1);
		timePicker = (TimePicker) dialog.findViewById(R.id.timePicker1);
		dialog.findViewById(R.id.button1).setOnClickListener(this);
		dialog.findViewById(R.id.button2).setOnClickListener(this);
	}

	public void set24HourFormat(boolean is24HourFormat) {
		timePicker.setIs24HourView(is24HourFormat);
	}

	public void setDate(Calendar calendar) {
		// Calendar.MONTH is 0-based, as DatePicker expects, so no adjustment is needed in either
		// direction.
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
	}

	public void showDialog() {
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Every click dismisses the dialog; only button2 counts as cancel, so any other view wired
		// to this listener acts as Set.
		if (v.getId() == R.id.button2) {
			listener.onCancel();
			return;
		}
		Calendar c = Calendar.getInstance();
		// Seconds are fixed at 0 and milliseconds cleared next, so two picks of the same minute
		// give equal Date values.
		c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute(), 0);
		c.set(Calendar.MILLISECOND, 0);
		Date date = c.getTime();
		// Calendar.HOUR runs 0 to 11, so 0 becomes 12 for noon and midnight. Example: 00:30 gives
		// hour24 0, hour12 12, AM.
		int hour12 = c.get(Calendar.HOUR) == 0 ? 12 : c.get(Calendar.HOUR);
		listener.onSet(dialog, c, date, c.get(Calendar.YEAR), new SimpleDateFormat("MMMM", Locale.US).format(date),
				new SimpleDateFormat("MMM", Locale.US).format(date), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				new SimpleDateFormat("EEEE", Locale.US).format(date), new SimpleDateFormat("EEE", Locale.US).format(date),
				c.get(Calendar.HOUR_OF_DAY), hour12, c.get(Calendar.MINUTE), 0, c.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM");
	}
}
