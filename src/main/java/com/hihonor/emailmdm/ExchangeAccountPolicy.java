/*
 * Records one MDM-pushed Exchange account configuration as a pending login. It returns early for a
 * null config, or when MdmAccountPolicyPreferences reports that the same login is already
 * recorded. Otherwise the steps run in order: save the LoginRecord in the preferences for its
 * account name and type, cache it in the AccountSettingPresenter data source, then show a
 * notification carrying the count of accounts not yet logged in.
 */
package com.hihonor.emailmdm;

import android.content.Context;

import com.android.baseutils.LogUtils;

public class ExchangeAccountPolicy
{
    private static final String TAG = "HnEmailMDM->ExchangeAccountPolicy->";

    private Context context;

    public ExchangeAccountPolicy(Context context)
    {
        this.context = context;
    }

    public void configExchangeAccount(ExchangeAccount easAccount)
    {
        LogUtils.i(TAG, "configExchangeAccount start.");
        if (easAccount == null)
        {
            LogUtils.w(TAG, "configExchangeAccount->easAccount is null, return!");
            return;
        }
        LoginRecord exchangeLoginRecord = new LoginRecord(easAccount, 1);
        if (MdmAccountPolicyPreferences.isSameAccountLogin(context,
                exchangeLoginRecord))
        {
            LogUtils.i(TAG, "configExchangeAccount->same Account had login");
            return;
        }
        MdmAccountPolicyPreferences exchangeAccountPreferences = MdmAccountPolicyPreferences
                .getInstance(context,
                        exchangeLoginRecord.getAccountName(),
                        exchangeLoginRecord.getType());
        exchangeAccountPreferences.saveLoginRecord(context, exchangeLoginRecord);

        AccountSettingPresenter accountInstance = AccountSettingPresenter.getInstance();
        accountInstance.getDataSource().cacheAccount(exchangeLoginRecord);
        int configInt = accountInstance.getDataSource().countUnLoginAccounts();
        MdmUtils.showAddAccountNotification(context, configInt);
    }
}
