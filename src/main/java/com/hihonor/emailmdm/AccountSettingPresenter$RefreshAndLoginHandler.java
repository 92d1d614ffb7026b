/*
 * Handler on the main looper that receives the message the presenter posts after reloading its
 * account list. Each message refreshes the adapter. When the app has started activities, it opens
 * the main screen if the list is empty; otherwise it brings up the MDM setup screen and logs in
 * the first pending record.
 */
package com.hihonor.emailmdm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.baseutils.LogUtils;
import com.android.email.EmailApplication;

class AccountSettingPresenter$RefreshAndLoginHandler extends Handler {
    private static final String TAG = "HnEmailMDM->AccountSettingPresenter->";

    final AccountSettingPresenter presenter;

    AccountSettingPresenter$RefreshAndLoginHandler(AccountSettingPresenter accountSettingPresenter, Looper looper) {
        super(looper);
        this.presenter = accountSettingPresenter;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        this.presenter.notifyDataSetChanged();
        if (EmailApplication.hasStartedActivities()) {
            LogUtils.i(TAG, " Email goes to foreground, doLogin.");
            if (this.presenter.accountList.isEmpty()) {
                this.presenter.openMainScreen();
            } else {
                this.presenter.startActivityIfNeed(EmailApplication.getCurrentActivity());
                // Position -1 makes doLogin pick the first record that has not logged in, and
                // doLogin returns early if a login is already running.
                this.presenter.doLogin(-1);
            }
        }
        super.handleMessage(msg);
    }
}
