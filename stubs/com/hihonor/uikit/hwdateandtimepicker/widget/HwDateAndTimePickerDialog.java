// Stand-in for Honor's UI kit HwDateAndTimePickerDialog: a dialog holding an HwDateAndTimePicker, with OK and
// Cancel buttons that report the picker to an OnButtonClickCallback.
package com.hihonor.uikit.hwdateandtimepicker.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.Calendar;

public class HwDateAndTimePickerDialog extends AlertDialog {
    /** Told which button closed the dialog, with the picker holding the chosen date and time. */
    public interface OnButtonClickCallback {
        void onPositiveButtonClick(HwDateAndTimePicker picker);

        void onNegativeButtonClick(HwDateAndTimePicker picker);
    }

    private final HwDateAndTimePicker mPicker;

    /** A dialog opening on the current date and time. */
    public HwDateAndTimePickerDialog(Activity activity, OnButtonClickCallback callback) {
        this(activity, Calendar.getInstance().get(Calendar.YEAR), callback);
    }

    /** A dialog opening on today's day and time of the given year. */
    public HwDateAndTimePickerDialog(Activity activity, int year, OnButtonClickCallback callback) {
        super(activity);
        mPicker = new HwDateAndTimePicker(activity);
        Calendar now = Calendar.getInstance();
        mPicker.updateDate(year, now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        setView(mPicker);
        setButton(DialogInterface.BUTTON_POSITIVE, activity.getText(android.R.string.ok),
                (dialog, which) -> callback.onPositiveButtonClick(mPicker));
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getText(android.R.string.cancel),
                (dialog, which) -> callback.onNegativeButtonClick(mPicker));
    }

    /** Shows the given date (month 0 to 11) and time. */
    public void updateDate(int year, int month, int dayOfMonth, int hour, int minute) {
        mPicker.updateDate(year, month, dayOfMonth, hour, minute);
    }

    /** Whether the lunar calendar is shown beside the Gregorian one; this stand-in shows only the Gregorian one. */
    public void setIsLunarEnabled(boolean isLunarEnabled) {
    }
}
