/*
 * Takes in one pushed account config by wrapping it in a LoginRecord with status 1. Unless the
 * same account has already logged in, the record is saved to preferences and cached in the
 * presenter's data source. The add-account notification is then shown with the count of accounts
 * that have not logged in yet.
 */
package com.hihonor.emailmdm;

import android.content.Context;

import com.android.baseutils.LogUtils;

public class EmailAccountPolicy {
    private static final String TAG = "HnEmailMDM->EmailAccountPolicy->";

    private Context context;
    public EmailAccountPolicy(Context c){
        this.context = c;
    }

    public void configAccount(EmailAccount emailAccount) {
        LogUtils.i(TAG,"configEmailAccount start.");
        if (emailAccount == null) {
            LogUtils.w(TAG,"configEmailAccount->emailAccount is null, return!");
            return;
        }
        LoginRecord record = new LoginRecord(emailAccount, 1);
        // A duplicate login is only logged: nothing is saved, cached or notified.
        if (!MdmAccountPolicyPreferences.isSameAccountLogin(context, record)) {
            MdmAccountPolicyPreferences.getInstance(context, record.getAccountName(),
                    record.getType()).saveLoginRecord(context, record);
            AccountSettingPresenter accountSettingPresenter = AccountSettingPresenter.getInstance();
            accountSettingPresenter.getDataSource().cacheAccount(record);
            // The count is taken after the new record has been cached.
            int unLoginCount = accountSettingPresenter.getDataSource().countUnLoginAccounts();
            MdmUtils.showAddAccountNotification(context, unLoginCount);
        } else {
            LogUtils.i(TAG,"configEmailAccount->same Account had login");
        }
    }
}
