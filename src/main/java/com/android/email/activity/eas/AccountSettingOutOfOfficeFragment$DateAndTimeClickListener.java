/*
 * Opens a date-and-time picker preset to one of the fragment's times when a start or end row is
 * clicked. The confirmed value goes back through a DateAndTimeListener that carries the same
 * end-time flag, which hands it to the fragment.
 */
package com.android.email.activity.eas;

import android.view.View;

import com.hihonor.uikit.hwdateandtimepicker.widget.HwDateAndTimePickerDialog;

import java.util.Date;

class AccountSettingOutOfOfficeFragment$DateAndTimeClickListener implements View.OnClickListener {

    final AccountSettingOutOfOfficeFragment fragment;

    /**
     * Usually the same Date object as the fragment's startTime or endTime, so in-place edits show
     * up here; setDate is needed only when the fragment swaps in a new object.
     */
    private Date date;

    private boolean isEndTime;

    AccountSettingOutOfOfficeFragment$DateAndTimeClickListener(AccountSettingOutOfOfficeFragment fragment, Date date,
            boolean isEndTime) {
        this.fragment = fragment;
        this.date = date;
        this.isEndTime = isEndTime;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    @Override
    public void onClick(View v) {
        HwDateAndTimePickerDialog dateAndTimePickerDialog = new com.hihonor.uikit.phone.hwdateandtimepicker.widget.HwDateAndTimePickerDialog(
                fragment.getActivity(),
                new AccountSettingOutOfOfficeFragment$DateAndTimeListener(fragment, isEndTime));
        // Date.getYear counts from 1900, so adding 1900 gives the full year; the month stays
        // zero-based on both sides.
        dateAndTimePickerDialog.updateDate(date.getYear() + 1900, date.getMonth(), date.getDate(), date.getHours(), date.getMinutes());
        dateAndTimePickerDialog.setIsLunarEnabled(false);
        dateAndTimePickerDialog.show();
    }
}
