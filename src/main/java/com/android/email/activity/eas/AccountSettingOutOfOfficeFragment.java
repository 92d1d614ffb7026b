/*
 * Shows and edits an email account's automatic-reply state, its optional time window and a link to
 * the message editor, and saves changes to the server. Creating the view may first show a warning
 * dialog; it then checks the network and runs the load task, which fills originalSettings and the
 * activity's working oofSettings. Switches and pickers edit only the working copy:
 * onCheckedChanged maps switch states to oofState, and onDateTimePicked writes UTC-formatted times
 * while startTime and endTime hold the local values shown. Done stays enabled only while the
 * working copy differs from originalSettings, and pressing it runs the save task. Outcomes are
 * reported as int codes through callback.
 */
package com.android.email.activity.eas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.baseutils.LogUtils;
import com.android.email.activity.UiUtilities;
import com.android.email.activity.setup.SetupDataFragment;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;
import com.android.mail.preferences.AccountPreferences;
import com.android.mail.ui.PanelPaddingController;
import com.android.mail.utils.Utils;
import com.hihonor.android.widget.ScrollView;
import com.hihonor.email.R;
import com.hihonor.emailcommon.calendar.CalendarUtils;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwbutton.widget.HwButton;
import com.hihonor.uikit.hwcheckbox.widget.HwCheckBox;
import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker;
import com.hihonor.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.hihonor.uikit.hwtextview.widget.HwTextView;
import com.hihonor.uikit.phone.hnlistcardlayout.widget.HnListCardLayout;
import com.hihonor.uikit.phone.hwscrollbarview.widget.HwScrollbarView;
import com.hihonor.uikit.phone.hwswitch.widget.HwSwitch;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AccountSettingOutOfOfficeFragment extends Fragment implements DialogInterface.OnDismissListener,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "AccountSettingOutOfOfficeFragment";

    /**
     * Bundle keys for instance state written in onSaveInstanceState and read back in onCreate and
     * onCreateView.
     */
    private static final String START_TIME_KEY = "start_time";

    private static final String END_TIME_KEY = "end_time";

    private static final String OOF_WARNING_SHOWN_KEY = "oof_warning_shown";

    private static final String OOF_WARNING_CHECKBOX_KEY = "oof_warning_checkbox_checked";

    private static final String ORIGINAL_OOF_SETTING_KEY = "original_oof_setting";

    /**
     * Negative codes for showEndTimeError, kept apart from the server codes mapped by
     * getErrorStringId.
     */
    private static final int ERROR_END_TIME_EARLIER_NOW_TIME = -2;

    private static final int ERROR_END_TIME_EARLIER_START_TIME = -1;

    // Date format for Oof settings
    SimpleDateFormat dateFormat;

    // View components
    private HnListCardLayout editMessageLayout;

    private HwTextView editMessagePrimaryLabel;

    private HwTextView editMessageSubLabel;

    private HwSwitch useOofSwitch;

    private HwSwitch timeBaseSwitch;

    private HwTextView timeRangeText;

    private HwTextView timeRangeSummaryText;

    private LinearLayout timeRangeGroup;

    private HwTextView startTimeLabel;

    private HwTextView endTimeLabel;

    // start time
    private HnListCardLayout startDateTimeLayout;
    private HwTextView startDateTimeText;
    /**
     * Kept as fields so the load task can hand them new Date objects through setDate.
     */
    AccountSettingOutOfOfficeFragment$DateAndTimeClickListener startTimeListener;

    // end time
    private HnListCardLayout endDateTimeLayout;
    private HwTextView endDateTimeText;
    AccountSettingOutOfOfficeFragment$DateAndTimeClickListener endTimeListener;

    private HwButton doneButton;

    private View rootView;

    AccountSettingOutOfOfficeActivity activity;

    Resources resources;

    // Currently running async tasks
    AsyncTask<?, ?, ?> loadTask;

    AsyncTask<?, ?, ?> saveTask;

    /**
     * Starts as, and falls back to, the no-op EmptyCallback, so it is never null: setCallback and
     * onDetach both replace null with it.
     */
    protected AccountSettingOutOfOfficeFragment$Callback callback = AccountSettingOutOfOfficeFragment$EmptyCallback.INSTANCE;

    protected Context context;

    SetupDataFragment setupData;

    /**
     * Local-time values shown in the labels; the same objects are shared with the click listeners
     * and edited in place by copyPickerToDate and adjustEndTime.
     */
    Date startTime;

    Date endTime;

    /**
     * Settings as last loaded from or sent to the server; while it is null, Done stays disabled.
     */
    ExchangeContent$OofSettings originalSettings;

    /**
     * Set when the warning is shown and cleared by its OK and Cancel buttons; onSaveInstanceState
     * reads it to decide whether to show the warning again.
     */
    AlertDialog warningDialog;

    HwCheckBox noLongerNotifyCheckBox;

    // progress dialog and error dialog for load and save
    private ProgressDialog progressDialog;

    private AlertDialog errorDialog;

    /**
     * Separate from errorDialog because time errors have no dismiss listener and report no result.
     */
    private AlertDialog timeErrorDialog;

    private PanelPaddingController paddingController;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Dialogs and the network checks build on this context; setCallback can replace it with
        // getActivity.
        this.context = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the two switches register this listener, in initControls.
        int id = buttonView.getId();
        if (id != R.id.use_oof) {
            if (id != R.id.time_base_check) {
                // this will not be happened.
                LogUtils.e(TAG, "onCheckedChanged->unknown view,checked:" + isChecked);
            } else {
                // The fields also need the switch itself to be enabled, so turning the time switch
                // on while automatic replies are off keeps the pickers disabled.
                setDateTimeFieldsEnabled(isChecked && buttonView.isEnabled());
                updateSettingsFromUi();
            }
        } else {
            setControlsEnabled(isChecked);
            updateSettingsFromUi();
        }
        // Must come after updateSettingsFromUi, since it compares the freshly written working copy
        // with originalSettings.
        updateDoneButtonState();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != R.id.done) {
            if (id != R.id.edit_message) {
                if (id != R.id.time_range_group) {
                    LogUtils.e(TAG, "onClick->unknown view");
                } else {
                    // when the item is clicked, just reverse the switch state
                    timeBaseSwitch.setChecked(!timeBaseSwitch.isChecked());
                }
            } else {
                openEditor();
            }
        } else if (startTime.equals(endTime)) {
            // Equal times count as an end that is not after the start; this check runs whether or
            // not the time window is switched on.
            showEndTimeError(ERROR_END_TIME_EARLIER_START_TIME);
        } else {
            saveIfConnected();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (paddingController != null) {
            paddingController.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        setHasOptionsMenu(true);
        LogUtils.d(TAG, "onCreate->savedInstanceState is null:"
                + (savedInstanceState == null));

        // After recreation, the times and the server snapshot come back from the bundle; the
        // working copy lives in the activity and is not saved by this fragment.
        if (savedInstanceState != null) {
            startTime = (Date) savedInstanceState.getSerializable(START_TIME_KEY);
            endTime = (Date) savedInstanceState.getSerializable(END_TIME_KEY);
            originalSettings = savedInstanceState.getParcelable(ORIGINAL_OOF_SETTING_KEY);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreateView-> savedInstanceState is null:"
                + (savedInstanceState == null) + ",mView is null:" + (rootView == null));
        // The inflated view is cached and returned as is on later calls, so views, listeners and
        // pickers are bound once per fragment instance.
        if (rootView != null) {
            return rootView;
        } else {
            rootView = inflater.inflate(R.layout.account_settings_out_of_office_fragment, parent,
                    false);
            // The host must be AccountSettingOutOfOfficeActivity, whose oofSettings is the working
            // copy that the edits write to.
            activity = (AccountSettingOutOfOfficeActivity) getActivity();
            if (startTime == null) {
                startTime = new Date();
            }
            if (endTime == null) {
                endTime = new Date();
            }
            // Locale.US keeps the digits in this fixed pattern independent of the device locale;
            // loading and picking both use this one instance.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            bindViews();

            // The host must also implement SetupDataContainer; the account used for loading,
            // saving and the warning preference comes from it.
            setupData = ((SetupDataFragment.SetupDataContainer) getActivity()).getSetupDataFragment();
            // A fresh start either shows the warning or loads directly, and Done stays off until a
            // load fills originalSettings.
            if (savedInstanceState == null) {
                if (shouldShowWarning()) {
                    showWarningDialog(false);
                } else {
                    loadIfConnected();
                }
                setDoneEnabled(false);
            } else {
                // The flag defaults to true, so a bundle without it shows the warning again.
                boolean warningShown = savedInstanceState.getBoolean(OOF_WARNING_SHOWN_KEY, true);
                if (warningShown) {
                    showWarningDialog(savedInstanceState.getBoolean(OOF_WARNING_CHECKBOX_KEY,
                            false));
                } else {
                    // With the warning already handled, the controls are rebuilt from the
                    // activity's surviving working copy.
                    initControls();
                    updateTimeLabels();
                    // Date fields follow the activity's schedule state, not the switches,
                    // because the view was rebuilt.
                    setDateTimeFieldsEnabled(activity.isScheduleEnabled());
                }
                updateDoneButtonState();
            }

            paddingController = new PanelPaddingController(getActivity());
            paddingController.bindView(rootView);
            return rootView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Make sure to cancel any pending async tasks
        Utility.cancelTask(saveTask);
        Utility.cancelTask(loadTask);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
        }
        if (timeErrorDialog != null) {
            timeErrorDialog.dismiss();
        }
        if (warningDialog != null) {
            warningDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host's callback so late dialog or task results cannot reach a detached host.
        callback = AccountSettingOutOfOfficeFragment$EmptyCallback.INSTANCE;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Registered only on the error dialog, so closing any error dialog reports 1 to the
        // callback.
        callback.onResult(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done state and labels are recomputed each time the fragment returns to the foreground.
        AccountSettingOutOfOfficeActivity.setActivityTitle(getActivity(), R.string.auto_reply);
        updateDoneButtonState();
        updateTimeLabels();
        LogUtils.d(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // save title
        outState.putString("AccountServerBaseFragment.title",
                (String)getActivity().getTitle());

        // The dates are stored as Serializable and the settings as Parcelable, matching the
        // getters used in onCreate.
        outState.putSerializable(START_TIME_KEY, startTime);
        outState.putSerializable(END_TIME_KEY, endTime);
        outState.putParcelable(ORIGINAL_OOF_SETTING_KEY, originalSettings);

        // warningDialog is null once the warning's OK or Cancel was pressed, so only a still-open
        // warning is recreated, together with its checkbox state.
        if ((warningDialog != null)) {
            outState.putBoolean(OOF_WARNING_SHOWN_KEY, true);
            outState.putBoolean(OOF_WARNING_CHECKBOX_KEY, noLongerNotifyCheckBox
                    .isChecked());
        } else {
            outState.putBoolean(OOF_WARNING_SHOWN_KEY, false);
        }
        LogUtils.d(TAG, "onSaveInstanceState->");

    }

    /**
     * Subtracts the device zone offset so the local wall-clock fields read as UTC; at an offset of
     * +2 h, local 12:00 becomes a Date showing 10:00.
     */
    static Date toUtcDate(Date date) {
        // get timezone value of current device
        TimeZone tz = Calendar.getInstance().getTimeZone();
        // getOffset takes the instant, so daylight saving in effect at that moment is included.
        int offset = tz.getOffset(date.getTime());
        long millis = date.getTime() - offset;
        return new Date(millis);
    }

    /**
     * Adds the offset, undoing toUtcDate; used on the times parsed from the server strings.
     */
    static Date toLocalDate(Date date) {
        // get timezone value of current device
        TimeZone tz = Calendar.getInstance().getTimeZone();
        int offset = tz.getOffset(date.getTime());
        long millis = date.getTime() + offset;
        return new Date(millis);
    }

    /**
     * Nulling the field makes a second call do nothing, as happens when the load task calls it
     * twice.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The date fields follow both the master switch and the time switch.
     */
    private void setControlsEnabled(boolean enabled) {
        setTimeRangeControlsEnabled(enabled);
        setEditMessageEnabled(enabled);
        setDateTimeFieldsEnabled(enabled && timeBaseSwitch.isChecked());
    }

    private void setEditMessageEnabled(boolean enabled) {
        editMessagePrimaryLabel.setEnabled(enabled);
        editMessageSubLabel.setEnabled(enabled);
        editMessageLayout.setEnabled(enabled);
    }

    private void setDoneEnabled(boolean enabled) {
        doneButton.setEnabled(enabled);
    }

    final void updateDoneButtonState() {
        // Enabled only once settings have loaded and the working copy differs from them by sameAs;
        // reverting every change disables it again.
        setDoneEnabled(originalSettings != null
                && !originalSettings.sameAs(activity.oofSettings));
    }

    private void setTimeRangeControlsEnabled(boolean enabled) {
        // The group's clickability is switched too, so a row click cannot flip the time switch
        // while it is disabled.
        timeBaseSwitch.setEnabled(enabled);
        timeRangeText.setEnabled(enabled);
        timeRangeGroup.setClickable(enabled);
        timeRangeSummaryText.setEnabled(enabled);
    }

    /**
     * Maps a server status code to a message; any code not listed, 0 included, gets the
     * network-disconnect text.
     */
    private static int getErrorStringId(int error) {
        int errorStringId = R.string.error_network_disconnect_4_0;
        switch (error) {
            case 2:
                errorStringId = R.string.exchange_server_error;
                break;
            case 5:
                errorStringId = R.string.error_bad_request;
                break;
            case 6:
                errorStringId = R.string.oof_error_conflic_arguments;
                break;
            case 257:
                errorStringId = R.string.oof_server_not_support;
                break;
            default:
                break;
        }
        return errorStringId;
    }

    final void initControls() {
        // Use out of office
        useOofSwitch.setOnCheckedChangeListener(this);
        // Set Time Range
        timeBaseSwitch.setOnCheckedChangeListener(this);
        // Listeners are attached before the switches are set, so a state change made below also
        // runs onCheckedChanged and rewrites the working copy from the switches.
        timeRangeGroup.setOnClickListener(this);
        // Without a working copy the listeners stay attached but the controls are left as they
        // are.
        if (activity.oofSettings == null) {
            LogUtils.e(TAG, "initControls->settings is null");
            return;
        }
        LogUtils.d(TAG,"initControls->state:" + activity.oofSettings.oofState);
        // Update state of controls based on current OOF settings
        switch (activity.oofSettings.oofState) {
            case 0:
                // Disabled: just disable everything
                useOofSwitch.setChecked(false);
                setTimeRangeControlsEnabled(false);
                setDateTimeFieldsEnabled(false);
                setEditMessageEnabled(false);
                break;
            case 1:
                // Enabled: enable edit notification, disable set time range
                useOofSwitch.setChecked(true);
                setTimeRangeControlsEnabled(true);
                setDateTimeFieldsEnabled(false);
                setEditMessageEnabled(true);
                break;
            // Any state other than 0 and 1 is treated as time based.
            default:
                // Time based: enable all controls, set time range check
                useOofSwitch.setChecked(true);
                timeBaseSwitch.setChecked(true);
                setTimeRangeControlsEnabled(true);
                setEditMessageEnabled(true);
                break;
        }
        // The labels are refreshed from startTime and endTime, which the load may just have
        // replaced.
        updateTimeLabels();
    }

    private void bindViews() {
        startTimeLabel = (HwTextView) UiUtilities.getView(rootView,
                R.id.start_time_label);
        endTimeLabel = (HwTextView) UiUtilities.getView(rootView,
                R.id.end_time_label);

        startDateTimeText = (HwTextView) UiUtilities.getView(rootView,
                R.id.start_date_time);
        startDateTimeLayout = (HnListCardLayout) UiUtilities.getView(rootView,
                R.id.start_date_time_layout);
        // The listeners receive the current Date objects, which copyPickerToDate later edits in
        // place.
        startTimeListener = new AccountSettingOutOfOfficeFragment$DateAndTimeClickListener(this, startTime, false);
        startDateTimeLayout.setOnClickListener(startTimeListener);

        endDateTimeText = (HwTextView) UiUtilities.getView(rootView,
                R.id.end_date_time);
        endDateTimeLayout = (HnListCardLayout) UiUtilities.getView(rootView,
                R.id.end_date_time_layout);
        endTimeListener = new AccountSettingOutOfOfficeFragment$DateAndTimeClickListener(this, endTime, true);
        endDateTimeLayout.setOnClickListener(endTimeListener);

        doneButton = (HwButton) UiUtilities.getView(rootView, R.id.done);
        doneButton.setOnClickListener(this);

        editMessagePrimaryLabel = (HwTextView) UiUtilities.getView(rootView,
                R.id.edit_message_primary_label);
        editMessageSubLabel = (HwTextView) UiUtilities.getView(rootView,
                R.id.edit_message_sub_label);
        editMessageLayout = (HnListCardLayout) UiUtilities.getView(rootView, R.id.edit_message);
        editMessageLayout.setOnClickListener(this);
        useOofSwitch = (HwSwitch) UiUtilities.getView(rootView, R.id.use_oof);

        timeBaseSwitch = (HwSwitch) UiUtilities.getView(rootView, R.id.time_base_check);
        timeRangeText = (HwTextView) UiUtilities.getView(rootView, R.id.time_range_text);
        timeRangeSummaryText = (HwTextView) UiUtilities.getView(rootView, R.id.time_range_summary_text);
        timeRangeGroup = (LinearLayout) UiUtilities.getView(rootView, R.id.time_range_group);
    }

    /**
     * For example, an end equal to the start, or an end one minute in the past, counts as invalid.
     */
    private boolean isInvalidEndTime(Date startTime, Date endTime) {
        // when the end time is not after the start time, or is earlier than now
        return !endTime.after(startTime) || endTime.before(new Date());
    }

    /**
     * True only for the end label when both times fall on the same calendar day; such labels leave
     * out the date.
     */
    private boolean isSameDayEndView(View view) {
        return CalendarUtils.isSameDay(startTime, endTime)
                && view.getId() == endDateTimeText.getId();
    }

    final void loadIfConnected() {
        // Without network access no load runs, and dismissing the alert reports 2.
        if (HnUtils.isNetworkInfoAccessible(context)) {
            startLoadTask();
        } else {
            AlertDialog alertDialog =
                    new AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, null)
                            .setMessage(resources.getString(
                                    R.string.error_network_disconnect_4_0))
                            .create();
            alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    callback.onResult(2);
                }
            });
            alertDialog.show();
        }
    }

    private void updateSettingsFromUi() {
        if (activity.oofSettings == null) {
            LogUtils.e(TAG, "refreshSettinsStatusInActivity->oof settings in activity is null");
            return;
        }
        if (useOofSwitch.isChecked()) {
            // If checked, the external mode is either scheduled or always on
            if (timeBaseSwitch.isChecked()) {
                activity.oofSettings.oofState = 2;
            } else {
                activity.oofSettings.oofState = 1;
            }
            activity.oofSettings.internalEnabled = 1;
        } else {
            activity.oofSettings.oofState = 0;
            activity.oofSettings.internalEnabled = 0;            // ...and both off
        }
    }

    private boolean saveIfConnected() {
        // Unlike loadIfConnected, this alert has no dismiss listener, so no result is reported and
        // the user can try again.
        if (!HnUtils.isNetworkInfoAccessible(context)) {
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, null)
                    .setMessage(resources.getString(
                            R.string.error_network_disconnect_4_0))
                    .create()
                    .show();
            return false;
        }
        startSaveTask();
        return true;
    }

    final void onDateTimePicked(HwDateAndTimePicker hwDateAndTimePicker, boolean isEndTime) {
        // Store this in local Date
        Date realDate = isEndTime ? endTime: startTime;
        // realDate aliases startTime or endTime, so copying into it updates the fragment's field
        // and the listener that shares it.
        copyPickerToDate(realDate, hwDateAndTimePicker);
        // Get current timestamp
        Date currentTime = new Date();
        // Worked case: start at 09:00 today, now 11:00, end picked as 10:00 today. The end is
        // before now, so it moves to tomorrow at 11:00 with error -2; that is after the start, so
        // the message is about the current time. If the result were still not after the start, the
        // end would move to the day after the start, at the start's hour, with error -1.
        if (isInvalidEndTime(startTime, endTime)) {
            int errorType = -1;
            if (endTime.before(currentTime)) {
                errorType = ERROR_END_TIME_EARLIER_NOW_TIME;
                adjustEndTime(currentTime);
            } else {
                errorType = ERROR_END_TIME_EARLIER_START_TIME;
            }
            if (!endTime.after(startTime)) {
                errorType = ERROR_END_TIME_EARLIER_START_TIME;
                adjustEndTime(startTime);
            }
            // Picking only the start can still move the end, but then no dialog is shown.
            if (isEndTime) {
                showEndTimeError(errorType);
            }
        }

        // The end string is written on every pick because either pick may have changed endTime.
        if (!isEndTime) {
            // Stored as UTC text in the same fixed pattern the load task parses.
            activity.oofSettings.startTime = dateFormat.format(toUtcDate(startTime));
        }
        activity.oofSettings.endTime = dateFormat.format(toUtcDate(endTime));
    }

    private void adjustEndTime(Date currentTime) {
        // The day is set to 1 first, so changing year and month cannot roll over from a day the
        // target month lacks, such as day 31 into a 30-day month. The later date plus 1 rolls into
        // the next month on a month's last day, because Date is lenient.
        endTime.setDate(1);
        endTime.setYear(currentTime.getYear());
        endTime.setMonth(currentTime.getMonth());
        endTime.setDate(currentTime.getDate() + 1);
        endTime.setHours(currentTime.getHours());
        endTime.setMinutes(0);
        endTime.setSeconds(0);
    }

    /**
     * Calls resetOofWarning on the account's preferences, looked up by email address; this runs
     * only when the checkbox was ticked at OK.
     */
    final void markWarningDismissed() {
        Account account = setupData.getAccount();
        AccountPreferences accountPreferences = AccountPreferences.getInstance(
                context, account.getEmailAddress());
        accountPreferences.resetOofWarning();
    }

    /**
     * Format date label
     */
    private String formatDateLabel(HwTextView view, long date, int style) {
        String result;
        // The same-day end label is written with this style alone, with an extra flag added when
        // the device uses the 24-hour clock.
        if (isSameDayEndView(view)) {
            if(DateFormat.is24HourFormat(getActivity())) {
                style |= 0x80;
            }
            result = DateUtils.formatDateTime(getActivity(), date, style);
        } else {
            Date mDate = new Date(date);
            Date now = new Date(System.currentTimeMillis());
            int mStyle = DateUtils.FORMAT_SHOW_YEAR;
            // Other labels drop the year when it matches the current year, then append the time
            // after a comma.
            if (mDate.getYear() == now.getYear()) {
                mStyle = DateUtils.FORMAT_NO_YEAR;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(DateUtils.formatDateTime(getActivity(), date, mStyle));

            int dateFormat = DateFormat.is24HourFormat(getActivity())
                    ? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_SHOW_TIME;
            sb.append(", ");
            sb.append(DateUtils.formatDateTime(getActivity(), date, dateFormat));
            result = sb.toString();
        }
        return result;
    }

    private void copyPickerToDate(Date date, HwDateAndTimePicker hwDateAndTimePicker) {
        // Picker years are full years, while Date stores the year minus 1900.
        date.setYear(hwDateAndTimePicker.getYear() - 1900);
        date.setMonth(hwDateAndTimePicker.getMonth());
        date.setDate(hwDateAndTimePicker.getDayOfMonth());
        date.setHours(hwDateAndTimePicker.getHour());
        date.setMinutes(hwDateAndTimePicker.getMinute());
        date.setSeconds(0);
    }

    /**
     * Enable/disable all fields related to the date/time pickers.
     *
     * @param enabled Pass true to enable and false to disable
     */
    private void setDateTimeFieldsEnabled(boolean enabled) {
        startTimeLabel.setEnabled(enabled);
        endTimeLabel.setEnabled(enabled);
        startDateTimeLayout.setEnabled(enabled);
        endDateTimeLayout.setEnabled(enabled);
        startDateTimeText.setEnabled(enabled);
        endDateTimeText.setEnabled(enabled);
    }

    private boolean isWarningDismissed() {
        Account account = setupData.getAccount();
        AccountPreferences accountPreferences = AccountPreferences.getInstance(
                context, account.getEmailAddress());
        return accountPreferences.isNoLongerNotifyOofWarning();
    }

    private boolean shouldShowWarning() {
        return isWarningDismissed();
    }

    /**
     * result picks the text through getErrorStringId; closing the dialog reports 1 through
     * onDismiss.
     */
    final void showErrorDialog(int result) {
        errorDialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, null)
                .create();
        errorDialog.setTitle(getString(R.string.oof_error_title));
        errorDialog.setMessage(getString(getErrorStringId(result)));
        errorDialog.setOnDismissListener(this);
        // Cancelled dialogs are dismissed
        errorDialog.show();
    }

    /**
     * checkBox restores the tick after recreation. Cancel and back both report 1; OK saves the
     * opt-out if ticked, clears the dialog fields and starts the load.
     */
    private void showWarningDialog(boolean checkBox) {
        View customView = LayoutInflater.from(context)
                .inflate(R.layout.account_settings_out_of_office_warning_dialog, null);
        ScrollView scrollContent = (ScrollView) customView.findViewById(R.id.scrollview);
        HwScrollbarView mScrollBar = (HwScrollbarView) customView
                .findViewById(R.id.warning_scrollbar);
        HwScrollbarHelper.bindScrollView(scrollContent, mScrollBar);
        noLongerNotifyCheckBox = (HwCheckBox) customView.findViewById(R.id.oof_no_longer_nofify);
        noLongerNotifyCheckBox.setChecked(checkBox);
        warningDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.email_notification)
                .setView(customView)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        warningDialog = null;
                        callback.onResult(1);
                    }
                })
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if ((noLongerNotifyCheckBox != null)
                                && noLongerNotifyCheckBox.isChecked()) {
                            markWarningDismissed();
                        }
                        warningDialog = null;
                        noLongerNotifyCheckBox = null;
                        // The load starts only after the warning is accepted.
                        loadIfConnected();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        callback.onResult(1);
                    }
                })
                .create();
        warningDialog.show();
    }

    /**
     * Back cancels both tasks and reports 1; touching outside does not close it.
     */
    final void showProgressDialog(String msg) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialog) {
                Utility.cancelTask(loadTask);
                Utility.cancelTask(saveTask);
                callback.onResult(1);
            }
        });
        progressDialog.show();
    }

    /**
     * Any other code leaves the dialog without a message.
     */
    private void showEndTimeError(int endTimeError) {

        timeErrorDialog = new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.auth2_got_info, null)
                .create();
        switch (endTimeError) {
            case ERROR_END_TIME_EARLIER_START_TIME:
                timeErrorDialog.setMessage(resources
                        .getString(R.string.error_end_time_later_start_time_response));
                break;
            case ERROR_END_TIME_EARLIER_NOW_TIME:
                timeErrorDialog.setMessage(resources
                        .getString(R.string.error_end_time_earlier_now_time_response));
                break;
            default:
                break;
        }

        timeErrorDialog.show();
    }

    final void updateTimeLabels() {
        if ((endTime == null) || (startTime == null)) {
            LogUtils.d(TAG, "updateTimeControls->no need to update");
            return;
        }
        // Correct invalid times
        if (endTime.before(startTime)) {
            // For example, an end of 90,500 ms sets the start to 90,000 ms, so the start shown is
            // never after the end.
            startTime.setTime(endTime.getTime()
                    - (endTime.getTime() % DateUtils.SECOND_IN_MILLIS));
        }
        setTimeText(startDateTimeText, startTime.getTime());
        setTimeText(endDateTimeText, endTime.getTime());
    }

    void openEditor() {
        // Delegates to the host activity, which owns the editor screen.
        activity.showEditMessageFragment();
    }

    /**
     * Use this to set the callback post-creation
     */
    void setCallback(AccountSettingOutOfOfficeFragment$Callback callback) {
        // Also takes the context from the current activity, which is null if this is called before
        // attach.
        this.callback = (callback == null) ? AccountSettingOutOfOfficeFragment$EmptyCallback.INSTANCE: callback;
        context = getActivity();
    }

    /**
     * Shows the date and time of the given time stamp in the view.
     * @param date time stamp
     */
    public void setTimeText(HwTextView view, long date) {
        int style;
        // The Utils checks decide between a date in words and a numeric date.
        if(Utils.isTextDateLocale() || Utils.isTextDateRegion()) {
            style = android.text.format.DateUtils.FORMAT_SHOW_DATE;
        } else {
            style = android.text.format.DateUtils.FORMAT_NUMERIC_DATE;
        }
        StringBuilder sb = new StringBuilder();
        String formatLabel = "";
        // Portuguese goes through formatDateLabel; other languages show the date and then the
        // time, dropping the date for the same-day end label.
        if ("pt".equals(Locale.getDefault().getLanguage())
                || "pt_PT".equals(Locale.getDefault().getLanguage())) {
            formatLabel = formatDateLabel(view, date, DateUtils.FORMAT_SHOW_TIME);
        } else {
            int timeFormat = DateFormat.is24HourFormat(getActivity())
                    ? DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR : DateUtils.FORMAT_SHOW_TIME;
            if (!isSameDayEndView(view)) {
                sb.append(DateUtils.formatDateTime(getActivity(), date, style));
                sb.append(" ");
            }
            // The time part goes through HnUtils.formatDateTime, while the date part uses the
            // platform DateUtils.
            sb.append(HnUtils.formatDateTime(getActivity(), date, timeFormat));
            formatLabel = sb.toString();
        }
        view.setText(formatLabel);
    }

    void startLoadTask() {
        // Any earlier task is cancelled first; the thread pool executor lets this run alongside
        // other AsyncTasks instead of queuing on the serial default.
        Utility.cancelTask(loadTask);
        // Keeping the handle lets onDestroy and the progress dialog's cancel stop the task.
        loadTask = new AccountSettingOutOfOfficeFragment$LoadOutOfOfficeTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    void startSaveTask() {
        Utility.cancelTask(saveTask);
        saveTask = new AccountSettingOutOfOfficeFragment$SaveOutOfOfficeTask(this)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
