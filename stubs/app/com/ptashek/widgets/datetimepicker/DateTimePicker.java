/*
 * Plain stand-in for the DateTimePicker widget of com.ptashek.widgets.datetimepicker (not served): a date spinner and
 * hour/minute pickers with the members the app calls.
 */
package com.ptashek.widgets.datetimepicker;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

public class DateTimePicker extends LinearLayout {

    private final DatePicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    public DateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Widget.DatePicker is the spinner form, without the calendar.
        datePicker = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new DatePicker(context, null, 0, android.R.style.Widget_DatePicker) : new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        addView(datePicker);

        LinearLayout time = new LinearLayout(context);
        hourPicker = picker(context, 23);
        minutePicker = picker(context, 59);
        time.addView(hourPicker);
        time.addView(minutePicker);
        addView(time);
        reset();
    }

    private static NumberPicker picker(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(value -> String.format(Locale.US, "%02d", value));
        return picker;
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        datePicker.updateDate(year, month, dayOfMonth);
    }

    public void updateTime(int hourOfDay, int minute) {
        hourPicker.setValue(hourOfDay);
        minutePicker.setValue(minute);
    }

    /** The picked date and time, at second 0. */
    public long getDateTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                hourPicker.getValue(), minutePicker.getValue(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** Back to the current date and time. */
    public void reset() {
        Calendar now = Calendar.getInstance();
        updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /** The 12-hour view shows the hours as 1..12 with AM or PM. */
    public void setIs24HourView(boolean is24HourView) {
        hourPicker.setFormatter(is24HourView
                ? (NumberPicker.Formatter) value -> String.format(Locale.US, "%02d", value)
                : value -> ((value + 11) % 12 + 1) + (value < 12 ? " AM" : " PM"));
    }
}
