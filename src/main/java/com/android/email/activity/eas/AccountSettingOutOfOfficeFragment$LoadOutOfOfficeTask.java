/*
 * Fetches the account's out-of-office settings from the server off the main thread and loads them
 * into the fragment. A progress dialog is shown during the fetch. Afterwards the fragment keeps
 * the fetched object as originalSettings, parses its start and end strings into its local times,
 * and gives the activity a separate working copy to edit. A missing result or a status other than
 * 1 opens an error dialog; otherwise initControls sets the switches from the working copy.
 */
package com.android.email.activity.eas;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Store;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;

import java.text.ParseException;

class AccountSettingOutOfOfficeFragment$LoadOutOfOfficeTask extends AsyncTask<Void, Void, Bundle> {
    final AccountSettingOutOfOfficeFragment fragment;

    AccountSettingOutOfOfficeFragment$LoadOutOfOfficeTask(AccountSettingOutOfOfficeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog(fragment.resources.getString(R.string.get_info));
    }

    @Override
    protected Bundle doInBackground(Void... params) {
        Bundle oofBundle = null;
        Account account = fragment.setupData.getAccount();
        Context appContext = fragment.context.getApplicationContext();
        try {
            Store store = Store.getInstance(account, appContext);
            // Any MessagingException leaves oofBundle null, which onPostExecute reports as error
            // code 0.
            oofBundle = store.getOofSettings(account.id, 0);
        } catch (MessagingException e) {
            // can't get, will check this later
            LogUtils.e("AccountSettingOutOfOfficeFragment","Error while getting oof settings");
        }
        return oofBundle;
    }

    @Override
    protected void onPostExecute(Bundle setings) {
        fragment.dismissProgressDialog();
        // When the task was cancelled, the result is dropped and no error dialog is shown.
        if (setings == null || isCancelled()) {
            if (!isCancelled()) {
                fragment.showErrorDialog(0);
            }
        } else {
            int resultCode = setings.getInt("oof_status");
            fragment.originalSettings = (ExchangeContent$OofSettings) setings
                    .getParcelable("oof_data");
            if (fragment.originalSettings != null) {
                // Populate times from the loaded settings
                if (fragment.originalSettings.startTime != null) {
                    try {
                        // The pattern treats Z as a literal, so the string parses as local time
                        // and toLocalDate adds the zone offset back. At +2 h, a stored 10:00
                        // parses as local 10:00 and becomes 12:00 local, the same instant as 10:00
                        // UTC.
                        fragment.startTime = AccountSettingOutOfOfficeFragment.toLocalDate(
                                fragment.dateFormat.parse(fragment.originalSettings.startTime));
                        // The listener still holds the Date object it was built with, so it must
                        // be given the new one for the picker to open at the loaded time.
                        fragment.startTimeListener.setDate(fragment.startTime);
                    } catch (ParseException e) {
                        LogUtils.e("AccountSettingOutOfOfficeFragment","Error while getting oof settings" + e);
                    }

                }
                if (fragment.originalSettings.endTime != null) {
                    try {
                        fragment.endTime = AccountSettingOutOfOfficeFragment.toLocalDate(
                                fragment.dateFormat.parse(fragment.originalSettings.endTime));
                        fragment.endTimeListener.setDate(fragment.endTime);
                    } catch (ParseException e) {
                        LogUtils.e("AccountSettingOutOfOfficeFragment", "Error while getting oof settings" + e);
                    }
                }
                // The activity receives a copy of this object below, so edits never touch
                // originalSettings and updateDoneButtonState can compare the two.
                LogUtils.d("AccountSettingOutOfOfficeFragment", "load->origin state:"
                        + fragment.originalSettings.oofState);
                // operate memory data object.
                fragment.activity.oofSettings = new ExchangeContent$OofSettings(fragment.originalSettings);
            }

            // Update the UI
            fragment.dismissProgressDialog();
            if (resultCode != 1) {
                fragment.showErrorDialog(resultCode);
            } else {
                fragment.initControls();
            }
        }
    }

}
