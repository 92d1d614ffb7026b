/*
 * Default hooks: setDraftFolderRole and setAllowIllegal do nothing, and canUpSync always answers
 * false. getInstance takes the object HnExtensionUtils.createObj returns for this class, or a
 * plain instance when that is null.
 */
package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder.FolderRole;
import com.android.emailcommon.mail.Message;
import com.hihonor.extemsion.HnExtensionUtils;

public class HnImapServiceEx {
    private static final String TAG = "HnImapServiceEx";

    public static HnImapServiceEx getInstance() {
        HnImapServiceEx obj = (HnImapServiceEx) HnExtensionUtils.createObj(HnImapServiceEx.class);
        return obj == null ? new HnImapServiceEx() : obj;
    }

    public void setDraftFolderRole(Folder folder, FolderRole type, boolean isIllegalRecipient) {
        return;
    }

    public boolean canUpSync(final Context context, final long messageId) {
        return false;
    }

    public void setAllowIllegal(final Message message) {
        return;
    }
}
