/*
 * Receives the picker dialog's buttons. On confirm it passes the chosen value to the fragment as
 * the start or end time, then refreshes the time labels and the Done button. Cancel leaves the
 * fragment's times unchanged.
 */
package com.android.email.activity.eas;

import androidx.annotation.NonNull;

import com.android.baseutils.LogUtils;
import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePicker;
import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;

class AccountSettingOutOfOfficeFragment$DateAndTimeListener implements HwDateAndTimePickerDialog.OnButtonClickCallback {

    final AccountSettingOutOfOfficeFragment fragment;

    private boolean isEndTime;

    public AccountSettingOutOfOfficeFragment$DateAndTimeListener(AccountSettingOutOfOfficeFragment fragment,
            boolean isEndTime) {
        this.fragment = fragment;
        this.isEndTime = isEndTime;
    }

    @Override
    public void onPositiveButtonClick(@NonNull HwDateAndTimePicker hwDateAndTimePicker) {

        // The working copy exists only after a successful load; without it onDateTimePicked would
        // have nowhere to write the formatted times.
        if (fragment.activity.oofSettings == null) {
            LogUtils.e("AccountSettingOutOfOfficeFragment", "onDateSet->settings is null");
        } else {
            fragment.onDateTimePicked(hwDateAndTimePicker, isEndTime);
            // Update all displays
            fragment.updateTimeLabels();
            fragment.updateDoneButtonState();
        }
    }

    @Override
    public void onNegativeButtonClick(@NonNull HwDateAndTimePicker hwDateAndTimePicker) {

    }
}
