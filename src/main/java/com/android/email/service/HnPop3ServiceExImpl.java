/*
 * Overrides the POP3 hooks so that header prefetch and the partial flag apply only when S/MIME is
 * enabled.
 */
package com.android.email.service;

import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;

import java.io.IOException;

public class HnPop3ServiceExImpl extends HnPop3ServiceEx {
    /**
     * Only sizes strictly above this mark qualify: 25601 passes, 25600 does not.
     */
    private static final int MAX_SMALL_MESSAGE_SIZE = 25600;

    @Override
    public void fecthMessageHeader(Pop3Store.Pop3Folder folder, Pop3Store.Pop3Message message, Mailbox remoteFolder) throws IOException, MessagingException {
        if (SmimeUtilities.isSmimeEnabled() && folder != null) {
             folder.fetchHeader(message, remoteFolder);
        }
    }

    @Override
    public boolean isSetPartialFlag(Pop3Store.Pop3Message message) throws MessagingException {
        // A null message returns false before getSize is read; otherwise the message must be
        // large, S/MIME must be on, and the message must be opaque-signed or enveloped.
        return message != null && message.getSize() > MAX_SMALL_MESSAGE_SIZE && SmimeUtilities.isSmimeEnabled()
            && (SmimeUtilities.isOpaqueSigned(message) || SmimeUtilities.isEnvelopedData(message));
    }
}
