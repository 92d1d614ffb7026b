/*
 * Lets a stored per-account value replace the sync size, but only when the em_download_syncsize
 * setting, read through the app context rather than the passed one, is "true" and both context and
 * account are non-null; otherwise the passed size comes back unchanged.
 */
package com.android.email.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.emailcommon.provider.Account;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustImapServiceImpl extends HnCustImapService{
    public static final String SHARE_SYNCSIZE_FILE = "share_syncsize_file";
    @Override
    public int changeSyncSize(Context context, Account account, int syncSize) {
        if ("true".equals(HnUtility.getSettingString(HnUtils.getAppContext(),
                "em_download_syncsize")) && context != null && account != null) {
            SharedPreferences preferences = context.getSharedPreferences(SHARE_SYNCSIZE_FILE,
                    Context.MODE_PRIVATE);
            if (preferences != null) {
                // Looked up by the account's email address; with no stored entry the passed
                // syncSize is returned.
                syncSize = preferences.getInt(account.emailAddress, syncSize);
            }
        }
        return syncSize;
    }
}
