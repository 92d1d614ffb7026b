/*
 * Extension point for full sync. getInstance takes the object HnExtensionUtils.createObj returns
 * and falls back to this base class when it returns null. In the base class, upSyncDraft does
 * nothing and updateProtocolVersion returns the version unchanged.
 */
package com.android.exchange.eas;

import android.content.Context;

import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnEasFullSyncOperationEx {
    public static HnEasFullSyncOperationEx getInstance() {
        HnEasFullSyncOperationEx hnEasFullSyncOperationEx = (HnEasFullSyncOperationEx) HnExtensionUtils.createObj(HnEasFullSyncOperationEx.class);
        return hnEasFullSyncOperationEx == null ? new HnEasFullSyncOperationEx() : hnEasFullSyncOperationEx;
    }

    public void upSyncDraft(Context context, Account account, Mailbox mailbox, String protocolVersion) {
    }

    public String updateProtocolVersion(Context context, EasFullSyncOperation easFullSyncOperation, String protocolVersion) {
        return protocolVersion;
    }
}
