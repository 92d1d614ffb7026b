/*
 * Shows a meeting's proposed start and end as four buttons (start date, start time, end date, end
 * time) and lets the user edit them through one shared date picker dialog and one shared time
 * picker dialog. The constructor captures the device time zone id, copies the two initial
 * epoch-millisecond values into startTime and endTime as wall-clock fields, then finds the buttons
 * and builds the dialogs. A button click records in isStartPicking which end is being edited,
 * preloads the dialog with that end's value and shows it. The dialog's OK handler writes the
 * picked fields back, redraws the button and calls adjustEndTime so the end never stays before the
 * start. Callers read the result through getTimeMillis, getSummaryText and validateTimeRange.
 */
package com.hihonor.email.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hihonor.android.widget.TimePicker;
import com.hihonor.email.R;
import com.hihonor.uikit.hwbutton.widget.HwButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is used to set the start and end date time of the meeting.
 *
 */
public class DateTimeRangeView extends RelativeLayout implements View.OnClickListener {
    /**
     * The four buttons both display the values and, with this view as their click listener, open
     * the pickers; they stay null until initViews runs at the end of the constructor.
     */
    HwButton startTimeButton;
    HwButton startDateButton;

    HwButton endDateButton;
    HwButton endTimeButton;

    /**
     * One TimePicker and one pair of dialogs serve both ends of the range. Which end an OK press
     * writes to is decided by isStartPicking, so it must be set before a dialog is shown.
     */
    TimePicker timePicker;
    DatePickerDialog datePickerDialog;
    Dialog timePickerDialog;

    /**
     * Wall-clock fields in timeZoneId; only year, month, monthDay, hour and minute are ever
     * assigned here, and month is zero-based like Calendar.MONTH and the DatePicker month.
     */
    Time startTime;
    Time endTime;

    boolean isStartPicking; // true: startDate,startTime; false: endDate, endTime
    String timeZoneId;
    Context context;

    /**
     * This constructor makes the call to initialize the object,
     * set the initial time and inflate the view.
     * @param context context
     * @param initialStartTime initialStartTime
     * @param initialEndTime initialEndTime
     */
    public DateTimeRangeView(Context context, long initialStartTime, long initialEndTime) {
        super(context);

        this.context = context;
        LayoutInflater factory = LayoutInflater.from(context);
        factory.inflate(R.layout.date_time_range_view, this, true);

        // Order matters: setTime creates the Time objects with timeZoneId, so the zone is read
        // first, and initViews formats button text from startTime and endTime, so it runs last.
        initTimeZone();
        setTime(initialStartTime, true);
        setTime(initialEndTime, false);
        initViews();
    }

    /**
     * Builds the label for one end from the text already shown on its buttons, not from the Time
     * fields. With both buttons present it fills format_propose_new_time with date then time;
     * otherwise it uses whichever exists, and it returns an empty string if neither has been found
     * yet.
     */
    private String getTimeLabel(boolean isStart) {
        String timeFormat = context.getResources().getString(R.string.format_propose_new_time);
        String timeLabel = "";
        TextView dateView = isStart ? startDateButton : endDateButton;
        TextView timeView = isStart ? startTimeButton : endTimeButton;
        if (dateView != null && timeView != null) {
            timeLabel =  String.format(timeFormat, dateView.getText(), timeView.getText());
        } else if (dateView != null) {
            timeLabel = dateView.getText().toString();
        } else if (timeView != null) {
            timeLabel = timeView.getText().toString();
        }

        return timeLabel;
    }

    /**
     * Formats the current instant in the device default zone, the same source initTimeZone reads,
     * with the pattern "ZZZZ, zzzz": the GMT offset then the long zone name, for example
     * "GMT+01:00, Central European Standard Time". The offset is the one in force now, not on the
     * meeting date.
     */
    private String getTimeZoneName() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz1 = calendar.getTimeZone();
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZZ, zzzz");
        sdf.setTimeZone(tz1);
        return sdf.format(new Date());
    }

    /**
     * Get the total summary.
     *
     * @return the total summary
     */
    public String getSummaryText() {
        // Fills format_propose_new_time_total with the start label, the end label and the zone
        // name, in that order.
        String totalFormat = context.getResources().getString(R.string.format_propose_new_time_total);
        String totalProposeTime = String.format(totalFormat, getTimeLabel(true), getTimeLabel(false), getTimeZoneName());
        return totalProposeTime;
    }

    private void initViews() {
        startDateButton = findViewById(R.id.start_date);
        startDateButton.setOnClickListener(this);
        updateDateButton(startDateButton, startTime);
        startTimeButton = findViewById(R.id.start_time);
        startTimeButton.setOnClickListener(this);
        updateTimeButton(startTimeButton, startTime);
        endDateButton = findViewById(R.id.end_date);
        endDateButton.setOnClickListener(this);
        updateDateButton(endDateButton, endTime);
        endTimeButton = findViewById(R.id.end_time);
        endTimeButton.setOnClickListener(this);
        updateTimeButton(endTimeButton, endTime);
        // The pickers are first built around the current date and time; onClick overwrites them
        // with the stored start or end value each time before a dialog is shown.
        Calendar calendar = Calendar.getInstance(context.getResources().getConfiguration().locale);
        calendar.setTime(new Date());
        initDatePicker(calendar);

        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        timePicker.setCurrentHour(hour);
        int minute = calendar.get(Calendar.MINUTE);
        timePicker.setCurrentMinute(minute);
        AlertDialog.Builder timePickerDlgBuilder = new AlertDialog.Builder(context);
        timePickerDlgBuilder.setView(timePicker);
        timePickerDlgBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Only hour and minute change here, and the date fields of the chosen Time keep
                // their values; adjustEndTime then clamps an end that now lies before the start.
                if (isStartPicking) {
                    startTime.hour = timePicker.getCurrentHour();
                    startTime.minute = timePicker.getCurrentMinute();
                    updateTimeButton(startTimeButton, startTime);
                } else {
                    endTime.hour = timePicker.getCurrentHour();
                    endTime.minute = timePicker.getCurrentMinute();
                    updateTimeButton(endTimeButton, endTime);
                }

                adjustEndTime();
                timePickerDialog.dismiss();
            }
        });
        // Cancel only dismisses, so nothing in startTime or endTime changes.
        timePickerDlgBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dismissTimePicker(dialog, which));
        timePickerDialog = timePickerDlgBuilder.create();
        timePickerDialog.setTitle(R.string.time_picker_dialog_title);
    }

    private void dismissTimePicker(DialogInterface dialog, int which) {
        timePickerDialog.dismiss();
    }

    /**
     * Lazily creates both Time objects on the first call. It then converts the epoch milliseconds
     * into local fields of timeZoneId through a temporary Time and copies year, month, day, hour
     * and minute into the chosen end; seconds are not copied.
     */
    private void setTime(long time, boolean isStart) {
        if (startTime == null) {
            startTime = new Time(timeZoneId);
        }
        if (endTime == null) {
            endTime = new Time(timeZoneId);
        }

        Time tempTime = new Time();
        tempTime.timezone = timeZoneId;
        tempTime.set(time);
        tempTime.normalize(true);

        Time calendar = isStart ? startTime : endTime;
        calendar.year = tempTime.year;
        calendar.month = tempTime.month;
        calendar.monthDay = tempTime.monthDay;
        calendar.hour = tempTime.hour;
        calendar.minute = tempTime.minute;
    }

    /**
     * Captures the device default zone id once; later changes of the system zone do not affect
     * this view.
     */
    private void initTimeZone() {
        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        timeZoneId = timeZone.getID();
    }

    final void updateDateButton(HwButton dateButton, Time time) {
        // normalize(true) returns the UTC millis for the fields, ignoring the daylight flag, and
        // also rewrites out-of-range fields in place. For example, month 1 with monthDay 31
        // becomes March 3 in a non-leap year, so the passed Time is changed as well as read.
        long dateTimeMilli = time.normalize(true);

        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        final String datetime;
        // DateUtils.formatDateTime formats in the JVM default zone, so the default is switched to
        // timeZoneId for the call and reset with setDefault(null) afterwards. The lock on
        // TimeZone.class only keeps this swap from interleaving with other code that locks the
        // same class.
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId));
            datetime = DateUtils.formatDateTime(context, dateTimeMilli, flags);
            TimeZone.setDefault(null);
        }
        dateButton.setText(datetime);
    }

    private void initDatePicker(Calendar calendar) {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // No date-set listener is passed; a choice takes effect only through the OK button set
        // below, which reads the values straight from the DatePicker.
        datePickerDialog = new DatePickerDialog(context, null, year, month, day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        datePickerDialog.dismiss();
                    }
                });
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(android.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // DatePicker months are zero-based like Time.month, so the values are
                        // copied without conversion; hour and minute of the chosen end are left as
                        // they were.
                        final int newYear = datePickerDialog.getDatePicker().getYear();
                        final int newMonthOfYear = datePickerDialog.getDatePicker().getMonth();
                        final int newDayOfMonth = datePickerDialog.getDatePicker().getDayOfMonth();
                        if (isStartPicking) {
                            startTime.year = newYear;
                            startTime.month = newMonthOfYear;
                            startTime.monthDay = newDayOfMonth;
                            updateDateButton(startDateButton, startTime);
                        } else {
                            endTime.year = newYear;
                            endTime.month = newMonthOfYear;
                            endTime.monthDay = newDayOfMonth;
                            updateDateButton(endDateButton, endTime);
                        }
                        adjustEndTime();
                        datePickerDialog.dismiss();
                    }
                });
    }

    final void updateTimeButton(HwButton timeButton, Time time) {
        // The 24-hour flag follows the system setting at each call, so the button text picks up a
        // changed setting on the next update.
        int flags = DateUtils.FORMAT_SHOW_TIME;
        if (DateFormat.is24HourFormat(context)) {
            flags |= DateUtils.FORMAT_24HOUR;
        }

        long dateTimeMilli = time.normalize(true);
        final String timeString;
        synchronized (TimeZone.class) {
            TimeZone.setDefault(TimeZone.getTimeZone(timeZoneId));
            timeString = DateUtils.formatDateTime(context, dateTimeMilli, flags);
            TimeZone.setDefault(null);
        }
        timeButton.setText(timeString);
    }

    /**
     * When the end lies before the start, the end becomes an exact copy of the start, giving a
     * zero-length range. For example, start 10:00 and a new end of 09:30 on the same day leave the
     * end at 10:00. The buttons are redrawn from startTime, which now holds the same values.
     */
    final void adjustEndTime() {
        if (endTime != null && startTime != null && endTime.before(startTime)) {
            endTime.set(startTime.second, startTime.minute, startTime.hour, startTime.monthDay, startTime.month,
                    startTime.year);
            updateDateButton(endDateButton, startTime);
            updateTimeButton(endTimeButton, startTime);
        }
    }

    /**
     * Gets the time UTC time.
     *
     * @param isStartTime isStartTime
     * @return the actual time UTC time
     */
    public String getTimeMillis(boolean isStartTime) {
        // Converts the stored wall-clock fields of timeZoneId to UTC epoch milliseconds and
        // returns them as a decimal string; normalize also corrects any out-of-range fields in
        // place.
        Time time = isStartTime ? startTime : endTime;
        long timeMillis = time.normalize(true);
        return String.valueOf(timeMillis);
    }

    @Override
    public void onClick(View view) {
        // Each button is identified by comparing its tag with four string resources, so the
        // layout's tags must match them.
        final String tag = view.getTag().toString();
        if (tag == null || TextUtils.isEmpty(tag)) {
            return;
        }

        if (tag.equals(context.getResources().getString(R.string.start_date_tag))) {
            // A click while the shared dialog is already open is ignored, which also keeps
            // isStartPicking from being switched under an open dialog.
            if (datePickerDialog == null || datePickerDialog.isShowing()) {
                return;
            }
            datePickerDialog.updateDate(startTime.year, startTime.month, startTime.monthDay);
            isStartPicking = true;
            datePickerDialog.show();
        } else if (tag.equals(context.getResources().getString(R.string.start_time_tag))) {
            if (timePickerDialog == null || timePickerDialog.isShowing()) {
                return;
            }

            // The 24-hour mode is read again at each opening because the system setting can change
            // while this view exists.
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            timePicker.setCurrentHour(startTime.hour);
            timePicker.setCurrentMinute(startTime.minute);
            isStartPicking = true;
            timePickerDialog.show();
        } else if (tag.equals(context.getResources().getString(R.string.end_date_tag))) {
            if (datePickerDialog == null || datePickerDialog.isShowing()) {
                return;
            }

            datePickerDialog.updateDate(endTime.year, endTime.month, endTime.monthDay);
            isStartPicking = false;
            datePickerDialog.show();
        } else if (tag.equals(context.getResources().getString(R.string.end_time_tag))) {
            if (timePickerDialog == null || timePickerDialog.isShowing()) {
                return;
            }

            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            timePicker.setCurrentHour(endTime.hour);
            timePicker.setCurrentMinute(endTime.minute);
            isStartPicking = false;
            timePickerDialog.show();
        }
    }

    /**
     * This does any checking on validity of date/time.
     *
     * @return whether valid date/time
     */
    public boolean validateTimeRange() {
        // Applies the same clamp as adjustEndTime but reports it. It returns false after moving
        // the end onto the start, and true when the range was already in order, including an end
        // equal to the start, since before() is strict.
        if (startTime != null && endTime != null && endTime.before(startTime)) {
            endTime.set(startTime.second, startTime.minute, startTime.hour, startTime.monthDay, startTime.month,
                    startTime.year);
            updateDateButton(endDateButton, startTime);
            updateTimeButton(endTimeButton, startTime);
            return false;
        }
        return true;
    }
}
