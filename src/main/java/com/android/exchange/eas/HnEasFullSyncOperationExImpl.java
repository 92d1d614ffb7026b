/*
 * Full-sync hooks that act only when HnUtility reports EAS 16 support. upSyncDraft runs
 * EasUpSyncDraft for a mailbox of type 3 once the protocol is 16 or higher. updateProtocolVersion
 * can raise the operation's protocol version, and never lowers it.
 */
package com.android.exchange.eas;

import android.content.Context;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.exchange.Eas;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.exchange.ExchangePreferences;

public class HnEasFullSyncOperationExImpl extends HnEasFullSyncOperationEx {
    private static final String TAG = "HnEasFullSyncOperationEx";

    @Override // com.android.exchange.eas.HnEasFullSyncOperationEx
    public void upSyncDraft(Context context, Account account, Mailbox mailbox, String protocolVersion) {
        // A null mailbox, another mailbox type or an older protocol skips the upload without a log
        // line.
        if (HnUtility.isEas16Supported() && mailbox != null && mailbox.type == 3 && Eas.isEas16OrHigher(protocolVersion)) {
            LogUtils.i(TAG, "IEmailService.syncMailbox sync draft start");
            new EasUpSyncDraft(context, account, mailbox).performUpSync();
        }
    }

    @Override // com.android.exchange.eas.HnEasFullSyncOperationEx
    public String updateProtocolVersion(Context context, EasFullSyncOperation easFullSyncOperation, String protocolVersion) {
        if (!HnUtility.isEas16Supported() || TextUtils.isEmpty(protocolVersion)) {
            return protocolVersion;
        }
        long accountId = easFullSyncOperation.getAccountId();
        String newVersion = null;
        // With no saved versions, the server's options are fetched, and the result is used only
        // when fetchOptions returns 1. A saved string containing "16.0" selects "16.0". Any other
        // saved string leaves newVersion null.
        String savedVersions = ExchangePreferences.getInstance(context).getAccountProtocol(accountId);
        if (TextUtils.isEmpty(savedVersions)) {
            EasOptions easOptions = new EasOptions(easFullSyncOperation);
            if (easOptions.fetchOptions() == 1) {
                newVersion = easOptions.getServerProtocolVersion();
            }
        } else if (savedVersions.contains("16.0")) {
            newVersion = "16.0";
        }
        // Strings are compared as text. For example, "16.0" against "14.1" is greater at the
        // second character, so the version is raised. An equal or lower version returns
        // protocolVersion unchanged.
        if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(protocolVersion) || newVersion.compareTo(protocolVersion) <= 0) {
            return protocolVersion;
        }
        easFullSyncOperation.setProtocolVersion(newVersion);
        return newVersion;
    }
}
