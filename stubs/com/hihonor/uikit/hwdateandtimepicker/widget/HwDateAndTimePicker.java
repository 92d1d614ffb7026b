// Stand-in for Honor's UI kit widget HwDateAndTimePicker: picks a date and a time of day, here with the platform's
// DatePicker above its TimePicker, both in their spinner modes (the date's of the light theme, whose spinners have plus
// and minus buttons; the time's of the Holo light theme, whose AM/PM is a wheel), so that the picker and its dialog's
// buttons fit on a phone's screen.
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

public class HwDateAndTimePicker extends LinearLayout {
    private final DatePicker mDatePicker;

    private final TimePicker mTimePicker;

    public HwDateAndTimePicker(Context context) {
        this(context, null);
    }

    public HwDateAndTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwDateAndTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        Context spinners = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        mDatePicker = new DatePicker(spinners);
        mTimePicker = new TimePicker(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light));
        mTimePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        addView(mDatePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mTimePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The widget's name: its class name. */
    public String getHonorWidgetName() {
        return HwDateAndTimePicker.class.getName();
    }

    /** Shows the given date (month 0 to 11) and time. */
    public void updateDate(int year, int month, int dayOfMonth, int hour, int minute) {
        mDatePicker.updateDate(year, month, dayOfMonth);
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
    }

    public int getYear() {
        return mDatePicker.getYear();
    }

    /** The month, 0 to 11. */
    public int getMonth() {
        return mDatePicker.getMonth();
    }

    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }

    public int getHour() {
        return mTimePicker.getHour();
    }

    public int getMinute() {
        return mTimePicker.getMinute();
    }
}
