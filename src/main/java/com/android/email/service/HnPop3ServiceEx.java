/*
 * Supplies a POP3 hook object whose default methods do nothing: getInstance asks
 * HnExtensionUtils.createObj for an instance and otherwise builds this base class, so callers
 * never receive null.
 */
package com.android.email.service;

import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.extemsion.HnExtensionUtils;

import java.io.IOException;

public class HnPop3ServiceEx {
    private static final int MAX_SMALL_MESSAGE_SIZE = 25600;

    public static HnPop3ServiceEx getInstance() {
        HnPop3ServiceEx instance =  (HnPop3ServiceEx)HnExtensionUtils.createObj(HnPop3ServiceEx.class);
        if (instance == null) {
            instance = new HnPop3ServiceEx();
        }
        return instance;
    }
    /**
     * Does nothing by default, so no header is fetched ahead of the message.
     */
    public void fecthMessageHeader(Pop3Store.Pop3Folder folder, Pop3Store.Pop3Message message, Mailbox remoteFolder) throws IOException, MessagingException {
    }

    public boolean isSetPartialFlag(Pop3Store.Pop3Message message) throws MessagingException {
        return false;
    }

}
