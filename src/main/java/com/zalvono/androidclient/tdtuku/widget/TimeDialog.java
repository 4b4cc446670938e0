/*
 * Dialog with confirm and cancel buttons and a NumberPicker that lists each day of the current
 * year as a date string, starting on today. The two-argument constructor inflates
 * widget_time_dialog, sets the picker range to 1 up to the year's day count, then init builds the
 * labels and selects today. setOnClick and setValueChange pass listeners to views found only by
 * that constructor.
 */
package com.zalvono.androidclient.tdtuku.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.zalvono.androidclient.tdtuku.R;

import java.util.Calendar;

public class TimeDialog extends Dialog {
	private Button confirm;

	private Button cancle;

	private View.OnClickListener onClick;

	private TimePicker.OnTimeChangedListener timeChange;
	
	private NumberPicker.OnValueChangeListener valueChange;
	
	private TimePicker timePicker;
	private Calendar calendar;

	public void setOnClick(View.OnClickListener onClick) {
		this.onClick = onClick;
		confirm.setOnClickListener(onClick);
		cancle.setOnClickListener(onClick);
	}
	
	public void setTimeChange(TimePicker.OnTimeChangedListener timeChange) {
		this.timeChange = timeChange;
		timePicker.setOnTimeChangedListener(timeChange);
	}

	public void setValueChange(
			NumberPicker.OnValueChangeListener valueChange) {
		this.valueChange = valueChange;
		picker.setOnValueChangedListener(valueChange);
	}

	private NumberPicker picker;

	/**
	 * The range must be set before init, which sizes the label array from getMaxValue.
	 */
	public TimeDialog(Context context, int theme) {
		super(context, theme);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.widget_time_dialog, null);
		confirm = (Button) view.findViewById(R.id.dialog_comfirm);
		cancle = (Button) view.findViewById(R.id.dialog_cancle);
		picker = (NumberPicker) view.findViewById(R.id.dialog_numberpicker);
		// The range 1 to the number of days in this year matches the displayed values; value v
		// shows displayedValues[v - 1].
		picker.setMaxValue(Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_YEAR));
		picker.setMinValue(1);
		picker.setFocusable(true);
		// Without wrapping, scrolling stops at the first and last day of the year.
		picker.setWrapSelectorWheel(false);
		picker.setFocusableInTouchMode(true);
		init();
		setContentView(view);
	}
	
	/**
	 * Label i is today shifted by i - curDay + 1 days, so index curDay - 1, shown for value
	 * curDay, is today. Example: on day 45, i = 0 shifts by -44 to the first day of the year and i
	 * = 44 shifts by 0.
	 */
	private void init(){
		calendar = Calendar.getInstance();
		calendar.setLenient(true);
		Calendar tempCal = (Calendar) this.calendar.clone();
		long curTime = tempCal.getTimeInMillis();
		int curDay = this.calendar.get(Calendar.DAY_OF_YEAR);
		// Length equals the range size, since the minimum is 1.
		String[] displayedValues = new String[picker.getMaxValue()];
		for(int i = 0;i < displayedValues.length;i ++){
			tempCal = this.add(curTime, (i - curDay + 1), Calendar.DATE);
			// Four-digit year with zero-padded month and day, joined by dashes.
			displayedValues[i] = String.format("%tY-%tm-%td", tempCal,tempCal,tempCal);
		}
		picker.setDisplayedValues(displayedValues);
		// Starts the picker on today's label.
		picker.setValue(calendar.get(Calendar.DAY_OF_YEAR));
	}

	public TimeDialog(Context context) {
		super(context);
	}

	/**
	 * Builds from curTime and shifts it by day units of the given calendar field.
	 */
	private Calendar add(long curTime,int day,int mount){
		// Calendar.add carries across month and year boundaries, so negative and positive offsets
		// of any size land on the right date.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(curTime);
		calendar.add(mount, day);
		return calendar;
	}

}
