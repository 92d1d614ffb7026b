/*
 * Provides a POP3 hook that receives a folder, message, account and mailbox. getInstance asks
 * HnExtensionUtils.createObj for an instance. When that yields null it falls back to this base
 * class, whose fetchHeader does nothing.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.IOException;

public class HnPop3StoreEx {
    public static HnPop3StoreEx getInstance() {
        HnPop3StoreEx hnPop3StoreEx = (HnPop3StoreEx)
                HnExtensionUtils.createObj(HnPop3StoreEx.class);
        return hnPop3StoreEx == null ? new HnPop3StoreEx() : hnPop3StoreEx;
    }

    public void fetchHeader(Pop3Store.Pop3Folder pop3Folder, Pop3Store.Pop3Message pop3Message,
            Context context, Account account, Mailbox mailbox)
            throws MessagingException, IOException {
    }
}
