/*
 * Edits one account's sync schedule: the regular sync interval, plus an optional peak window made
 * of start and end times, days of the week and its own interval. onCreate reads the protocol and
 * account id from the intent, takes the interval labels and values from the service info for that
 * protocol, wires every widget to this activity, then loads the stored Account on a background
 * task and pushes its values into the widgets through refreshUi. Toggles, the peak switch, time
 * pickers and single-choice dialogs then update the shared fields in place. On pause, the fields
 * are compared with the stored Account, and only when something differs does
 * UpdatePeakScheduleDataAsync write them back and PeakSchedulingService get a "modify" dispatch.
 */
package com.hihonor.email.activity.setup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import com.android.baseutils.LogUtils;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.Utility;
import com.android.mail.ui.BaseToolbarActivity;
import com.android.mail.utils.NotchAdapterUtils;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.service.PeakSchedulingService;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;
import com.hihonor.uikit.phone.hwtoggle.widget.HwToggleButton;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Activity to set Sync Schedule for an account
 */
public class SyncScheduleActivity extends BaseToolbarActivity implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener, EmailContent.AccountColumns {
    private static final String TAG = "SyncScheduleActivity";
    /**
     * refreshUi loops 1..7 over this, which lines up with Calendar.SUNDAY (1) through
     * Calendar.SATURDAY (7), the cases setDayChecked switches on.
     */
    private static final int DAYS_IN_A_WEEK = 7;
    /**
     * Key of the boolean extra in the result intent that updateFrequencyValue returns when the
     * activity was opened for a Wi-Fi auto-sync request.
     */
    private static final String IS_SYNC_AUTOPUSH_KEY = "is_sync_autopush";

    /**
     * Display labels for the regular interval; they are indexed in parallel with
     * mSyncFrequencyValues, so one index picks both the label shown and the value saved.
     */
    private CharSequence[] mSyncFrequencyEntries;
    CharSequence[] mSyncFrequencyValues;
    /**
     * onCreate assigns the same array objects to the peak fields as to the sync fields, so both
     * dialogs list identical labels and values.
     */
    private CharSequence[] mPeakFrequencyEntries;
    CharSequence[] mPeakFrequencyValues;
    private HwTextView mSyncFrequencyText;
    private HwTextView mPeakFrequencyText;
    private RelativeLayout mSyncFrequencyRow;
    private RelativeLayout mPeakFrequencyRow;
    private LinearLayout mPeakScheduleItem;
    private HwSwitch mPeakScheduleSwitch;
    /**
     * Mirrors the peak switch; saved as 1 or 0 in peakSyncEnabled and also decides whether the
     * peak rows are visible.
     */
    boolean mIsPeakEnabled;
    /**
     * Only one of these two flags is true after createFrequencyDialog runs, and
     * updateFrequencyValue reads them to decide which index a dialog choice updates.
     */
    private boolean mIsSyncFrequencyDialog = false;
    private boolean mIsPeakFrequencyDialog = false;
    /**
     * Read from the intent; when true, picking a regular interval also sets an activity result.
     */
    private boolean mIsWifiAutoSyncRequest = false;
    private CharSequence[] mDialogItems;
    private String mDialogTitle;
    /**
     * Index pre-selected in the open dialog and then replaced by the user's choice before it is
     * committed to the sync or peak index.
     */
    private int mPendingFrequencyIndex;
    private HwToggleButton mSundayToggle;
    private HwToggleButton mMondayToggle;
    private HwToggleButton mTuesdayToggle;
    private HwToggleButton mWednesdayToggle;
    private HwToggleButton mThursdayToggle;
    private HwToggleButton mFridayToggle;
    private HwToggleButton mSaturdayToggle;
    private HwButton mEndTimeButton;
    /**
     * These two Date objects are shared with the TimeClickListener instances and are changed in
     * place, so each picker reopens at the latest time; only hour, minute and second are ever set
     * on them.
     */
    Date mPeakEndTime;
    Date mPeakStartTime;
    /**
     * One bit per day, Sunday 0x40 down to Saturday 0x01; for example Sunday plus Saturday is
     * 0x41, which is stored as the binary string "1000001".
     */
    int mDaysBitmask;
    /**
     * Hour and minute copies of the peak window; these, not the Date objects, are what gets saved
     * and compared with the stored account.
     */
    int mPeakStartHour;
    int mPeakEndHour;
    int mPeakStartMinute;
    int mPeakEndMinute;
    /**
     * String form of the stored intervals, matched against the value arrays by indexOfValue to
     * find the index to show.
     */
    String mSyncIntervalValue;
    String mPeakSyncIntervalValue;
    /**
     * Stored form of mDaysBitmask; rebuilt from the bitmask by startPeakScheduleUpdate just before
     * each save.
     */
    String mSyncDaysBinary;
    /**
     * -1 when the intent has no "accountId" extra; the load then finds no account and the activity
     * finishes.
     */
    long mAccountId;
    int mSyncFrequencyIndex;
    int mPeakFrequencyIndex;
    Context mContext;
    HnCustSyncScheduleActivity mCustomActivity;
    private Resources mResources;
    HwButton mStartTimeButton;
    private TimeClickListener mStartTimeListener;
    private TimeClickListener mEndTimeListener;
    /**
     * Fallback colours; onCreate replaces both with theme colours before any toggle is wired.
     */
    private int mAccentColour = Color.argb(255, 0, 125, 255);
    private int mInActiveColour = Color.argb(128, 0, 0, 0);;
    private AlertDialog mErrorDialog;
    /**
     * Kept so a newer save can cancel a pending one.
     */
    private UpdatePeakScheduleDataAsync mPeakScheduleUpdateTask;
    /**
     * Set only after the background load succeeds, so onPause never saves values that were not
     * first loaded from the account.
     */
    private boolean mIsScheduleLoaded = false;

    public static DateFormat getTimeFormat(Context context) {
        // The returned format follows the user's 12/24-hour setting, so button labels match the
        // system clock style.
        return android.text.format.DateFormat.getTimeFormat(context);
    }

    final boolean isArrayEmpty(CharSequence[] objects) {
        // Treats null and zero-length alike; every array read in this class goes through this
        // check first.
        return objects == null || objects.length == 0;
    }

    /**
     * Opens a time picker seeded with the Date it was built with, and the picker's title is chosen
     * from the end/start flag.
     */
    class TimeClickListener implements View.OnClickListener {
        private Date mTime;
        private boolean mIsEndTime;

        /**
         * Time click listener. Opens timer picker dialogue on clicking button
         *
         * @param time selected time from time picker dialogue
         * @param isEndTime end time or start time
         */
        TimeClickListener(Date time, boolean isEndTime) {
            mTime = time;
            mIsEndTime = isEndTime;
        }

        @Override
        public void onClick(View v) {
            // The last argument false asks for a 12-hour picker; the chosen time goes to a
            // TimeListener that remembers which button was tapped.
            TimePickerDialog timerPickerDialog = new TimePickerDialog(v.getContext(),
                    new TimeListener(v), mTime.getHours(),
                    mTime.getMinutes(), false);
            timerPickerDialog.setTitle(
                    mIsEndTime ? R.string.end_time : R.string.start_time);
            timerPickerDialog.show();
        }
    }

    /**
     * Writes a picked time into the start or end Date and keeps the end from falling before the
     * start.
     */
    class TimeListener implements TimePickerDialog.OnTimeSetListener {
        private final View mView;

        /**
         * Callback called when the time was set.
         *
         * @param v The button which was clicked
         */
        TimeListener(View v) {
            mView = v;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            int errorCode = 0;

            // The button is matched by identity; any view that is not the start button is treated
            // as the end button.
            if (mView == mStartTimeButton) {
                mPeakStartTime.setHours(hourOfDay);
                mPeakStartTime.setMinutes(minute);
                mPeakStartTime.setSeconds(0);

                //if end Time is before the start time, adjust it
                if (mPeakEndTime.before(mPeakStartTime)) {
                    mPeakEndTime.setHours(mPeakStartTime.getHours());
                    mPeakEndTime.setMinutes(mPeakStartTime.getMinutes());
                    mPeakEndTime.setSeconds(mPeakStartTime.getSeconds());
                }
            } else {
                mPeakEndTime.setHours(hourOfDay);
                mPeakEndTime.setMinutes(minute);
                mPeakEndTime.setSeconds(0);

                //if end time is before the start time, show error dialogue
                if (mPeakEndTime.before(mPeakStartTime)) {
                    // Inside this branch the comparison is still true, so errorCode is -1, which
                    // selects the message in showTimeError.
                    errorCode = mPeakEndTime.before(
                            mPeakStartTime) ? -1 : 0;
                    mPeakEndTime.setHours(mPeakStartTime.getHours());
                    mPeakEndTime.setMinutes(mPeakStartTime.getMinutes());
                    mPeakEndTime.setSeconds(mPeakStartTime.getSeconds());

                    showTimeError(errorCode);
                }
            }
            // Copies the Dates back into the hour and minute fields, which are what onPause
            // compares and saves.
            refreshTimeButtons();
        }
    }


    /**
     * Refresh the UI controls with the given values.
     */
    final void refreshUi() {

        // Update days toggle
        for (int i = 1; i <= DAYS_IN_A_WEEK; i++) {
            // Each call checks or clears one day's toggle from the bitmask; checking a toggle
            // fires onCheckedChanged, which ORs in a bit that is already set.
            setDayChecked(i, mDaysBitmask);
        }

        // indexOfValue returns the array length when the stored value is not found, so that case
        // falls back to index 0: a stored "7" in a five-value array gives 5, reset to 0.
        if (!isArrayEmpty(mSyncFrequencyValues) && !isArrayEmpty(mSyncFrequencyEntries)) {
            // update Sync frequency
            mSyncFrequencyIndex = indexOfValue(mSyncIntervalValue, mSyncFrequencyValues);
            if (mSyncFrequencyIndex >= mSyncFrequencyValues.length
                    || mSyncFrequencyIndex >= mSyncFrequencyEntries.length) {
                mSyncFrequencyIndex = 0;
            }
            mSyncFrequencyText.setText(mSyncFrequencyEntries[mSyncFrequencyIndex]);
        }
        if (!isArrayEmpty(mPeakFrequencyValues) && !isArrayEmpty(mPeakFrequencyEntries)) {
            // Update Peak Frequency
            mPeakFrequencyIndex = indexOfValue(mPeakSyncIntervalValue, mPeakFrequencyValues);
            if (mPeakFrequencyIndex >= mPeakFrequencyValues.length
                    || mPeakFrequencyIndex >= mPeakFrequencyEntries.length) {
                mPeakFrequencyIndex = 0;
            }
            mPeakFrequencyText.setText(mPeakFrequencyEntries[mPeakFrequencyIndex]);
        }

        // Only hours and minutes are copied in; the date part of each Date is left alone, and the
        // buttons show just the time.
        mPeakStartTime.setHours(mPeakStartHour);
        mPeakStartTime.setMinutes(mPeakStartMinute);

        mPeakEndTime.setHours(mPeakEndHour);
        mPeakEndTime.setMinutes(mPeakEndMinute);

        // update time buttons
        DateFormat timeFormat = getTimeFormat(mContext);
        mStartTimeButton.setText(timeFormat.format(mPeakStartTime));
        mEndTimeButton.setText(timeFormat.format(mPeakEndTime));

        // If this changes the switch state, onCheckedChanged runs and shows or hides the peak
        // rows, which onCreate hid by default.
        mPeakScheduleSwitch.setChecked(mIsPeakEnabled);

        // The customization object is optional; onCreate leaves it null when none is created, so
        // every use is guarded.
        if (mCustomActivity != null) {
            mCustomActivity.setManualInRoamingSummary();
        }
    }

    final void showTimeError(int errorCode) {
        // The dialog has only an OK button with no action; a message is added only for code -1, so
        // any other code shows just the icon.
        mErrorDialog = new AlertDialog.Builder(mContext)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null).create();
        if (errorCode == -1) {
            mErrorDialog.setMessage(getResources().
                    getString(R.string.error_end_time_later_start_time));
        }
        mErrorDialog.show();
    }

    /**
     * A tap in the single-choice list commits at once, with no OK button, and closes the dialog.
     */
    private void onFrequencyItemSelected(DialogInterface dialog, int value) {
        mPendingFrequencyIndex = value;
        updateFrequencyValue();
        dialog.cancel();
    }

    /**
     * Does no bounds check; callers must pass an index within the array, which refreshUi clamps
     * and the dialogs limit to their item count.
     */
    final String getFrequencyValue(int value, CharSequence[] array) {
        return array[value].toString();
    }

    /**
     * Builds the dialog for whichever row was tapped, reusing shared fields for its title, items
     * and pre-selected index.
     */
    private Dialog createFrequencyDialog(Context context, View view) {
        // Both flags are cleared first so a leftover flag from an earlier dialog cannot send this
        // choice to the wrong index.
        mIsSyncFrequencyDialog = false;
        mIsPeakFrequencyDialog = false;

        if (R.id.account_sync_activity_sync_frequency == view.getId()) {
            mIsSyncFrequencyDialog = true;
            // The customization may supply a different title resource; without it the plain sync
            // schedule title is used.
            int titleIdFor2LineSummaries = mCustomActivity != null ? mCustomActivity.
                    getNonRoamingTitleString(R.string.sync_schedule) : R.string.sync_schedule;
            mDialogTitle = mResources.getString(titleIdFor2LineSummaries);
            mDialogItems = mSyncFrequencyEntries;
            mPendingFrequencyIndex = mSyncFrequencyIndex;
        } else if (R.id.account_sync_activity_peak_frequency == view.getId()) {
            mIsPeakFrequencyDialog = true;
            mDialogTitle = mResources.getString(R.string.sync_schedule_peak);
            mDialogItems = mPeakFrequencyEntries;
            mPendingFrequencyIndex = mPeakFrequencyIndex;
        } else {
            // For any other view id the title, items and index stay as the previous dialog left
            // them.
            LogUtils.d(TAG, "showSyncFrequencyDialog-> do nothing");
        }
        return new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(mDialogTitle)
                .setNegativeButton(android.R.string.cancel, null)
                .setSingleChoiceItems(mDialogItems, mPendingFrequencyIndex,
                        (dialog, which) -> onFrequencyItemSelected(dialog, which))
                .create();
    }

    private void fillFrequencyLabels(CharSequence[] labels, String protocol) {
        // Overwrites labels from position 2 for "Exchange" and 1 otherwise, leaving the leading
        // entries untouched; with values {5, 10, 15} and Exchange, labels[2..4] become the
        // localized minute strings.
        int offset = "Exchange".equals(protocol) ? 2 : 1;
        int[] values = getResources()
                .getIntArray(R.array.account_settings_check_frequency_value);
        for (int i = 0; i < values.length; i++) {
            // The labels array must have at least values.length plus offset slots; a shorter one
            // throws ArrayIndexOutOfBoundsException, which onCreate catches as a RuntimeException
            // and finishes.
            labels[i + offset] = getResources().getQuantityString(
                    R.plurals.account_setup_options_mail_check_frequency_min,
                    values[i], values[i]);
        }
    }

    /**
     * Linear search that counts up to the first String entry equal to value, so it returns
     * entries.length when nothing matches or value is null; for "15" in {"-1", "5", "15"} it
     * returns 2.
     */
    private int indexOfValue(String value, CharSequence[] entries) {
        int index = 0;
        for (CharSequence entry : entries) {
            if (entry instanceof String && ((String) entry).equals(value)) {
                break;
            }
            index++;
        }
        return index;
    }

    private void updateFrequencyValue() {
        // Which index is updated depends on the flags set by createFrequencyDialog, not on the
        // dialog object passed in.
        if (mIsSyncFrequencyDialog) {
            mSyncFrequencyIndex = mPendingFrequencyIndex;
            if (!isArrayEmpty(mSyncFrequencyEntries)) {
                mSyncFrequencyText.setText(mSyncFrequencyEntries[mSyncFrequencyIndex]);
            }
            if (mIsWifiAutoSyncRequest) {
                Intent intent = new Intent();
                // The first option (index 0) is reported as auto-push to the caller; any other
                // choice reports false.
                intent.putExtra(IS_SYNC_AUTOPUSH_KEY, mSyncFrequencyIndex == 0);
                setResult(RESULT_OK, intent);
            }
        } else if (mIsPeakFrequencyDialog) {
            mPeakFrequencyIndex = mPendingFrequencyIndex;
            if (!isArrayEmpty(mPeakFrequencyEntries)) {
                mPeakFrequencyText.setText(mPeakFrequencyEntries[mPeakFrequencyIndex]);
            }
        } else {
            LogUtils.d(TAG, "updateFrequencyValue-> do nothing");
        }
    }

    /**
     * Refresh Peak start and end time buttons
     */
    final void refreshTimeButtons() {
        // Keeps the saved hour and minute fields in step with the Dates after every pick, then
        // relabels both buttons.
        mPeakStartHour = mPeakStartTime.getHours();
        mPeakEndHour = mPeakEndTime.getHours();
        mPeakStartMinute = mPeakStartTime.getMinutes();
        mPeakEndMinute = mPeakEndTime.getMinutes();
        DateFormat timeFormat = getTimeFormat(mContext);
        mStartTimeButton.setText(timeFormat.format(mPeakStartTime));
        mEndTimeButton.setText(timeFormat.format(mPeakEndTime));
    }

    /**
     * Writes the edited schedule to the account row off the UI thread, then lets the customization
     * refresh periodic syncs.
     */
    class UpdatePeakScheduleDataAsync extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... args) {
            long accountId = args[0];
            // Only a positive id is written; the URI itself is built from mAccountId, which
            // startPeakScheduleUpdate passes in as the argument.
            if (accountId > 0) {
                ContentValues cv = new ContentValues();
                // Each interval is saved as its value string only when its array exists; otherwise
                // that column is left out of the update.
                if (!isArrayEmpty(mSyncFrequencyValues)) {
                    cv.put("syncInterval", getFrequencyValue(mSyncFrequencyIndex,
                            mSyncFrequencyValues));
                }
                if (!isArrayEmpty(mPeakFrequencyValues)) {
                    cv.put("peakSyncInterval", getFrequencyValue(mPeakFrequencyIndex,
                            mPeakFrequencyValues));
                }
                cv.put("peakSyncStartTimeHour", mPeakStartHour);
                cv.put("peakSyncStartTimeMinute", mPeakStartMinute);
                cv.put("peakSyncEndTimeHour", mPeakEndHour);
                cv.put("peakSyncEndTimeMinute", mPeakEndMinute);
                // startPeakScheduleUpdate refreshes this string from the bitmask just before
                // execute, so it matches the toggles at pause time.
                cv.put("peakSyncDays", mSyncDaysBinary);
                cv.put("peakSyncEnabled", mIsPeakEnabled ? 1 : 0);
                if (mCustomActivity != null) {
                    mCustomActivity.putRoamingSetting(cv);
                }
                Uri uri = ContentUris.withAppendedId(Account.CONTENT_URI, mAccountId);
                getContentResolver().update(uri, cv, null, null);
            } else {
                LogUtils.e(TAG, "error in doInBackground ,invalid accoun id:" + accountId);
            }
            // Runs whether or not the update ran.
            if (mCustomActivity != null) {
                mCustomActivity.refreshPeriodicSyncs(mContext, mAccountId);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {}
    }

    /**
     * Compares the values saved in database and latest value in activity
     *
     * @return true if values changed else false
     */
    private boolean hasDataChanged() {
        // Reads the stored account again and checks the roaming setting, then days, then times,
        // then intervals; the first difference returns true.
        Account account = Account.restoreAccount(this, mAccountId);
        if (account == null) {
            LogUtils.e(TAG, "Account object is null for the id::" + mAccountId);
            // A missing account counts as unchanged, so onPause skips the save.
            return false;
        }
        if (mCustomActivity != null && mCustomActivity
                .isRoamingSettingEdited(this, account)) {
            return true;
        }
        // Days are compared as strings, so the bitmask is turned back into binary text, for
        // example 0x41 to "1000001".
        if (!Integer.toBinaryString(mDaysBitmask).equals(account.getPeakSyncDays())) {
            return true;
        } else if (mPeakStartHour != account.getPeakSyncStartTimeHour()) {
            return true;
        } else if (mPeakStartMinute != account.getPeakSyncStartTimeMinute()) {
            return true;
        } else if (mPeakEndHour != account.getPeakSyncEndTimeHour()) {
            return true;
        } else if (mPeakEndMinute != account.getPeakSyncEndTimeMinute()) {
            return true;
        }

        // Without value arrays the intervals cannot be compared, and the method reports no change
        // even if the peak switch was flipped.
        if (isArrayEmpty(mSyncFrequencyValues) || isArrayEmpty(mPeakFrequencyValues)) {
            LogUtils.e(TAG, "mSyncFrequencyValues or mPeakFrequencyValues is null ");
            return false;
        }

        try {
            // Stored intervals are ints while the choices are strings; a value that does not parse
            // lands in the catch and counts as unchanged.
            if (Integer.parseInt(getFrequencyValue(mSyncFrequencyIndex,
                    mSyncFrequencyValues).trim()) != account.getSyncInterval()) {
                return true;
            } else if (Integer.parseInt(getFrequencyValue(mPeakFrequencyIndex,
                    mPeakFrequencyValues).trim()) != account.getPeakSyncInterval()) {
                return true;
            } else if ((mIsPeakEnabled ? 1 : 0) != account.getPeakSyncEnabled()) {
                return true;
            }
        } catch (NumberFormatException e) {
            LogUtils.w(TAG, "getDataEditStatus->NumberFormatException: " + e.getMessage());
            return false;
        }

        return false;
    }

    /**
     * Check whether respective toggle button is checked
     *
     * @param day of the week
     * @param days days bit mask
     * @return true if the day is set in the bit mask
     */
    public boolean setDayChecked(int day, int days) {
        boolean isChecked = false;
        // Calendar day constants map to bits from Sunday 0x40 down to Saturday 0x01; checked
        // toggles get their accent colour from onCheckedChanged, unchecked ones are greyed here.
        switch (day) {
            case Calendar.SUNDAY:
                if ((days & 0x40) == 0x40) {
                    mSundayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mSundayToggle.setChecked(false);
                    mSundayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.MONDAY:
                if ((days & 0x20) == 0x20) {
                    mMondayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mMondayToggle.setChecked(false);
                    mMondayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.TUESDAY:
                if ((days & 0x10) == 0x10) {
                    mTuesdayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mTuesdayToggle.setChecked(false);
                    mTuesdayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.WEDNESDAY:
                if ((days & 0x08) == 0x08) {
                    mWednesdayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mWednesdayToggle.setChecked(false);
                    mWednesdayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.THURSDAY:
                if ((days & 0x04) == 0x04) {
                    mThursdayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mThursdayToggle.setChecked(false);
                    mThursdayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.FRIDAY:
                if ((days & 0x02) == 0x02) {
                    mFridayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mFridayToggle.setChecked(false);
                    mFridayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            case Calendar.SATURDAY:
                if ((days & 0x01) == 0x01) {
                    mSaturdayToggle.setChecked(true);
                    isChecked = true;
                } else {
                    mSaturdayToggle.setChecked(false);
                    mSaturdayToggle.setTextColor(mInActiveColour);
                    isChecked = false;
                }
                break;
            // Day numbers outside 1..7 touch no toggle and return false.
            default:
                isChecked = false;
                break;
        }
        return isChecked;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles update the day bitmask and colour; the switch shows or hides the peak rows;
        // other widgets are only logged.
        if (buttonView instanceof HwToggleButton) {
            switch (buttonView.getId()) {
                case R.id.sun_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x40;
                        mSundayToggle.setTextColor(mAccentColour);
                    } else {
                        // XOR flips the bit; it clears Sunday here because the bit is set while
                        // the toggle was checked.
                        mDaysBitmask ^= 0x40;
                        mSundayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.mon_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x20;
                        mMondayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x20;
                        mMondayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.tue_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x10;
                        mTuesdayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x10;
                        mTuesdayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.wed_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x08;
                        mWednesdayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x08;
                        mWednesdayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.thu_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x04;
                        mThursdayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x04;
                        mThursdayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.fri_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x02;
                        mFridayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x02;
                        mFridayToggle.setTextColor(mInActiveColour);
                    }
                    break;
                case R.id.sat_toggle_button:
                    if (isChecked) {
                        mDaysBitmask |= 0x01;
                        mSaturdayToggle.setTextColor(mAccentColour);
                    } else {
                        mDaysBitmask ^= 0x01;
                        mSaturdayToggle.setTextColor(mInActiveColour);
                    }
                    break;

                default:
                    break;
            }
        } else if (buttonView instanceof HwSwitch) {
            // The switch's own state decides; showing both rows here is the only way the peak rows
            // become visible after onCreate hides them.
            if (buttonView.isChecked()) {
                mIsPeakEnabled = true;
                mPeakFrequencyRow.setVisibility(View.VISIBLE);
                mPeakScheduleItem.setVisibility(View.VISIBLE);
            } else {
                mIsPeakEnabled = false;
                mPeakFrequencyRow.setVisibility(View.GONE);
                mPeakScheduleItem.setVisibility(View.GONE);
            }
        } else {
            LogUtils.d(TAG, "unknown widget, do nothing");
        }
    }

    @Override
    public void onClick(View view) {
        // The customization sees every click first; the frequency rows then open their dialog
        // whatever it did.
        if(mCustomActivity != null) {
            mCustomActivity.handleOnClick(view);
        }
        switch (view.getId()) {
            // Both rows share one dialog builder, which tells them apart by view id.
            case R.id.account_sync_activity_peak_frequency:
            case R.id.account_sync_activity_sync_frequency:
                Dialog dialog = createFrequencyDialog(view.getContext(), view);
                dialog.show();
                break;
            default:
                // fall out
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below.
        setContentView(R.layout.sync_schedule_layout);
        initToolbar();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        CharSequence[] preSyncFrequencyEntries;
        CharSequence[] preSyncFrquencyValues;
        CharSequence[] entries;

        try {
            // Without an intent there is no account to edit, so the activity closes at once.
            if (getIntent() == null) {
                finish();
                return;
            }
            String protocol = getIntent().getStringExtra("protocol");
            mAccountId = getIntent().getLongExtra("accountId", -1);
            mIsWifiAutoSyncRequest = getIntent().getBooleanExtra("is_autosync_wifi_request", false);
            // Each Date starts as the current moment; refreshUi later replaces its hours and
            // minutes with the stored ones.
            mPeakStartTime = new Date();
            mPeakEndTime = new Date();
            mStartTimeButton = (HwButton) findViewById(R.id.peak_start_time);
            // Each listener gets the same Date object the activity keeps, so time picks are seen
            // by both.
            mStartTimeListener = new TimeClickListener(mPeakStartTime, false);
            mStartTimeButton.setOnClickListener(mStartTimeListener);

            mEndTimeButton = (HwButton) findViewById(R.id.peak_end_time);
            mEndTimeListener = new TimeClickListener(mPeakEndTime, true);
            mEndTimeButton.setOnClickListener(mEndTimeListener);

            mResources = getResources();
            mContext = this;
            // Service info for the protocol supplies the interval labels and values; without it
            // nothing can be listed, so the activity finishes.
            EmailServiceUtils.EmailServiceInfo info =
                    EmailServiceUtils.getServiceInfo(this, protocol);
            if (info == null) {
                LogUtils.e(TAG, "onCreate, serviceInfo is null ");
                finish();
                return;
            }
            mSyncFrequencyEntries = info.syncIntervalStrings;
            mSyncFrequencyValues = info.syncIntervals;
            preSyncFrequencyEntries = mSyncFrequencyEntries;
            preSyncFrquencyValues = mSyncFrequencyValues;
            // The peak arrays are the same objects as the sync arrays, so the second
            // fillFrequencyLabels call writes the same labels into the same array.
            mPeakFrequencyEntries = preSyncFrequencyEntries;
            mPeakFrequencyValues = preSyncFrquencyValues;
            entries = mSyncFrequencyEntries;

            fillFrequencyLabels(entries, info.protocol);
            CharSequence[] entries2 = mPeakFrequencyEntries;

            fillFrequencyLabels(entries2, info.protocol);

        } catch (BadParcelableException e) {
            LogUtils.e(TAG, "onCreate, BadParcelableException " + e.toString());
            finish();
            return;
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "onCreate->RuntimeException: " + e.toString());
            finish();
            return;
        } catch (Exception e) {
            LogUtils.e(TAG, "onCreate Unkown exception");
            finish();
            return;
        }

        mSyncFrequencyText = (HwTextView) findViewById(R.id.account_check_sync_frequency);
        mPeakFrequencyText = (HwTextView) findViewById(R.id.account_check_peak_frequency);

        // createObj can yield null, and every later use of mCustomActivity checks for that.
        mCustomActivity = (HnCustSyncScheduleActivity) HnCustUtils
                .createObj(HnCustSyncScheduleActivity.class);
        if (mCustomActivity != null) {
            mCustomActivity.initManualSyncInRoamingSetting(this);
        }

        // The peak rows stay hidden until the switch turns peak sync on.
        mPeakScheduleItem = findViewById(R.id.peak_schedule_child_item);
        // hide the layer by default.
        mPeakScheduleItem.setVisibility(View.GONE);

        // set the onclick for the sync frequency dialog
        mSyncFrequencyRow = findViewById(R.id.account_sync_activity_sync_frequency);
        mSyncFrequencyRow.setOnClickListener(this);
        // hide the layer by default.
        mPeakFrequencyRow = findViewById(R.id.account_sync_activity_peak_frequency);
        mPeakFrequencyRow.setVisibility(View.GONE);
        mPeakFrequencyRow.setOnClickListener(this);

        // set the onclick for the peak sync button
        mPeakScheduleSwitch = findViewById(R.id.peak_schedule_enable_switch);
        mPeakScheduleSwitch.setOnCheckedChangeListener(this);

        // Theme colours replace the defaults before the day toggles are wired, so every colour
        // change uses them.
        mInActiveColour = getColor(
                com.hihonor.email.R.color.recurrence_bubble_text_color);
        mAccentColour = getColor(com.hihonor.email.R.color.magic_accent);

        mSundayToggle = findViewById(R.id.sun_toggle_button);
        mSundayToggle.setOnCheckedChangeListener(this);

        mMondayToggle = findViewById(R.id.mon_toggle_button);
        mMondayToggle.setOnCheckedChangeListener(this);

        mTuesdayToggle = findViewById(R.id.tue_toggle_button);
        mTuesdayToggle.setOnCheckedChangeListener(this);

        mWednesdayToggle = findViewById(R.id.wed_toggle_button);
        mWednesdayToggle.setOnCheckedChangeListener(this);

        mThursdayToggle = findViewById(R.id.thu_toggle_button);
        mThursdayToggle.setOnCheckedChangeListener(this);

        mFridayToggle = findViewById(R.id.fri_toggle_button);
        mFridayToggle.setOnCheckedChangeListener(this);

        mSaturdayToggle = findViewById(R.id.sat_toggle_button);
        mSaturdayToggle.setOnCheckedChangeListener(this);

        LinearLayout scheduleLayout = findViewById(R.id.sync_schedule_layout);
        NotchAdapterUtils.adaptNotchScreen(this, scheduleLayout);

        // Loads the stored schedule off the UI thread into the fields; the UI is only touched in
        // onPostExecute, after loading.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {

                // Fetch the user configured sync schedule parameters and cache it locally
                Account account = Account.restoreAccount(mContext, mAccountId);
                if (account != null) {
                    mSyncIntervalValue = Integer.toString(account.getSyncInterval());
                    mPeakSyncIntervalValue = Integer.toString(account.getPeakSyncInterval());
                    mPeakStartHour = account.getPeakSyncStartTimeHour();
                    mPeakStartMinute = account.getPeakSyncStartTimeMinute();
                    mPeakEndHour = account.getPeakSyncEndTimeHour();
                    mPeakEndMinute = account.getPeakSyncEndTimeMinute();
                    mSyncDaysBinary = account.getPeakSyncDays();
                    mIsPeakEnabled = account.getPeakSyncEnabled() == 1;
                    try {
                        // Days are stored as a base-2 string, so "1000001" parses to 65 (0x41:
                        // Sunday and Saturday); a null or malformed string throws
                        // NumberFormatException and fails the load.
                        mDaysBitmask = Integer.parseInt(mSyncDaysBinary, 2);
                    } catch (NumberFormatException e) {
                        LogUtils.w(TAG, "AsyncTask->doInBackground->" +
                                "NumberFormatException: " + e.getMessage());
                        return false;
                    }
                } else {
                    LogUtils.e(TAG, "Account object is null for the id::" + mAccountId);
                    return false;
                }
                if (mCustomActivity != null) {
                    mCustomActivity.retriveRoamingSetting(account);
                }
                return true;

            }

            @Override
            protected void onPostExecute(Boolean success) {
                // A failed load closes the screen, and mIsScheduleLoaded stays false, so nothing
                // is saved.
                if(success) {
                    // Refresh the UI with the data fetched in background
                    refreshUi();
                    mIsScheduleLoaded = true;
                } else {
                    LogUtils.e(TAG, "account is null, hence no user interaction is possible:");
                    finish();
                }
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The save runs only after the account loaded and when something differs from it.
        if(mIsScheduleLoaded && hasDataChanged()) {
            startPeakScheduleUpdate(mAccountId);
            // Post the change in dispatcher to start a new schedule.
            PeakSchedulingService.dispatch(this, "modify", mAccountId);
        }
    }

    /**
     * Start a background task to save the contents to database, cancelling any pending one.
     *
     * @param accountId Account id of the account for which sync schedule is configured
     */
    private void startPeakScheduleUpdate(long accountId) {
        // Cancels a save that has not finished, so only the newest state is written.
        if (mPeakScheduleUpdateTask != null) {
            Utility.cancelTask(mPeakScheduleUpdateTask);
        }
        mPeakScheduleUpdateTask = new UpdatePeakScheduleDataAsync();
        // Must come before execute: the background task saves mSyncDaysBinary, not the bitmask.
        mSyncDaysBinary = Integer.toBinaryString(mDaysBitmask);
        mPeakScheduleUpdateTask.execute(accountId);
    }
}
