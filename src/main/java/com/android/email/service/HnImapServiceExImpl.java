/*
 * Acts only when HnUtility.isAllowIllegalSupported() is true; with it off, every method behaves
 * like the base class. When it is on, a folder marked with an illegal recipient gets the DRAFTS
 * role, and messages are flagged to allow illegal content. A message may also be synced up only if
 * each of its attachments has a content URI.
 */
package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder.FolderRole;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.hihonor.emailcommon.utility.HnUtility;

public class HnImapServiceExImpl extends HnImapServiceEx {
    private static final String TAG = "HnImapServiceExImpl";

    private static final String SOUHU_ACCOUNT = "@sohu.com";

    public void setDraftFolderRole(Folder folder, FolderRole type, boolean isIllegalRecipient) {
        if (HnUtility.isAllowIllegalSupported() && isIllegalRecipient) {
            folder.setRole(FolderRole.DRAFTS);
        }
    }

    public boolean canUpSync(final Context context, final long messageId) {
        if (!HnUtility.isAllowIllegalSupported()) {
           return false;
        }
        Attachment[] attachments = Attachment.restoreAttachmentsWithMessageId(context, messageId);
        boolean canSend = true;
        // A null array or no attachments counts as sendable; a single attachment with a null
        // contentUri makes the result false.
        if (attachments != null && attachments.length > 0) {
            for (Attachment attachment : attachments) {
                if (attachment.contentUri == null) {
                    canSend = false;
                    break;
                }
            }
        }
        return canSend;
    }

    public void setAllowIllegal(final Message message) {
        if (HnUtility.isAllowIllegalSupported()) {
            message.setAllowIllegal(true);
        }
    }
}
