/*
 * Overrides the POP3 hook so that, when SmimeUtilities reports S/MIME support enabled, the message
 * body is fetched and the message is then copied into the provider.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;

import java.io.IOException;

public class HnPop3StoreExImpl extends HnPop3StoreEx {
    @Override
    public void fetchHeader(Pop3Store.Pop3Folder pop3Folder, Pop3Store.Pop3Message pop3Message,
            Context context, Account account, Mailbox mailbox)
            throws MessagingException, IOException {
        // A null message or folder ends the call quietly, before any fetch.
        if (pop3Message == null || pop3Folder == null) {
            return;
        }
        if (SmimeUtilities.isHnSmimeEnabled()) {
            pop3Folder.fetchBody(pop3Message, 0, null);
            Utilities.copyOneMessageToProvider(context, pop3Message, account, mailbox, 5);
        }
    }
}
