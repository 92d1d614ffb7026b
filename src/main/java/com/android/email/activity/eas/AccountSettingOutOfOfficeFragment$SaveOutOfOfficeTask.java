/*
 * Sends the activity's edited out-of-office settings to the server off the main thread. Before
 * sending, it copies the working settings into originalSettings, so the fragment's baseline
 * matches what was sent. A result of 1 reports 0 to the callback. Any other value, including the 0
 * left by a MessagingException, opens the error dialog with that code.
 */
package com.android.email.activity.eas;

import android.content.Context;
import android.os.AsyncTask;

import com.android.baseutils.LogUtils;
import com.android.email.mail.Store;
import com.android.emailcommon.eas.ExchangeContent$OofSettings;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

class AccountSettingOutOfOfficeFragment$SaveOutOfOfficeTask extends AsyncTask<Void, Void, Integer> {
    final AccountSettingOutOfOfficeFragment fragment;

    AccountSettingOutOfOfficeFragment$SaveOutOfOfficeTask(AccountSettingOutOfOfficeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        fragment.showProgressDialog(fragment.resources.getString(R.string.set_info));
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Account account = fragment.setupData.getAccount();
        int result = 0;
        Context appContext = fragment.context.getApplicationContext();
        // This copy runs right before the server call, so originalSettings already equals the
        // working copy whatever the server answers.
        fragment.originalSettings = new ExchangeContent$OofSettings(fragment.activity.oofSettings);
        try {
            Store store = Store.getInstance(account, appContext);
            // When the feature check passes, the settings go as a Bundle through the compat call;
            // otherwise the settings object is passed as is.
            if (HnUtils.supportsFeature(100)) {
                result = store.setOofSettingsCompat(account.id,
                        ExchangeContent$OofSettings.toBundle(fragment.originalSettings));
            } else {
                result = store.setOofSettings(account.id, fragment.originalSettings);
            }
            LogUtils.d("AccountSettingOutOfOfficeFragment", "=======================================");
            LogUtils.d("AccountSettingOutOfOfficeFragment", "OOF SETTING SET");
            LogUtils.d("AccountSettingOutOfOfficeFragment", "=======================================");
        } catch (MessagingException e) {
            // can't set, will check this later
            LogUtils.e("AccountSettingOutOfOfficeFragment","Error while setting oof settings" + e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {
        fragment.dismissProgressDialog();
        if (result == null || isCancelled()) {
            if (!isCancelled()) {
                fragment.showErrorDialog(0);
            }
        } else {
            int err = result;
            if (err != 1) {
                // getErrorStringId falls back to the disconnect message for codes it does not
                // list, 0 among them.
                fragment.showErrorDialog(result);
            } else {
                fragment.callback.onResult(0);
            }
        }
    }

}
