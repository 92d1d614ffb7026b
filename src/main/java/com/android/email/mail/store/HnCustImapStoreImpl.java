/*
 * Extends the default IMAP hooks with mailbox typing driven by flags in a LIST-style response.
 * needInferMailboxTypeByCust gates this on a setting and the account's domain. updateMailboxs maps
 * the response flags to a type and, when the account has no mailbox of that type yet, creates one
 * through the stored ImapStore and records it in the caller's map. inferMailboxTypeFromNameEx
 * keeps existing types above 1 and folds some name-inferred types into 1.
 */
package com.android.email.mail.store;

import android.content.Context;

import com.android.email.LegacyConversions;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.emailcommon.provider.Mailbox;
import com.android.mail.utils.LogUtils;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.HashMap;
import java.util.Locale;

public class HnCustImapStoreImpl extends HnCustImapStore {
    private static final String FLAG_DRAFTS = "\\Drafts";
    private static final String FLAG_JUNK = "\\Junk";
    private static final String FLAG_SENT = "\\Sent";
    private static final String FLAG_TRASH = "\\Trash";
    private static final String TAG = "HnCustImapStoreImpl";
    /**
     * Held so updateMailboxs can call addMailbox on the store it customizes.
     */
    private ImapStore imapStoreInstance;

    public HnCustImapStoreImpl(ImapStore imapStore) {
        super(imapStore);
        this.imapStoreInstance = imapStore;
    }

    /**
     * Scans the flag list at index 1 in order and returns the code of the first recognized flag:
     * \Drafts gives 3, \Sent 5, \Trash 6 and \Junk 7. If none of them is present it returns -1.
     */
    private int getMailboxType(ImapResponse imapResponse) {
        int count = imapResponse.getList(1).size();
        for (int i = 0; i < count; i++) {
            ImapString flag = imapResponse.getList(1).getString(i);
            if (flag.is(FLAG_DRAFTS)) {
                return 3;
            }
            if (flag.is(FLAG_SENT)) {
                return 5;
            }
            if (flag.is(FLAG_TRASH)) {
                return 6;
            }
            if (flag.is(FLAG_JUNK)) {
                return 7;
            }
        }
        return -1;
    }

    private boolean isSfrAccount(String str) {
        // Matching ignores case and works by suffix, so any string ending in one of the listed
        // domains qualifies.
        String lowerCase = str.toLowerCase(Locale.ENGLISH);
        for (String endsWith : new String[]{"sfr.fr", "neuf.fr", "club-internet.fr", "cegetel.net"}) {
            if (lowerCase.endsWith(endsWith)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int inferMailboxTypeFromNameEx(Context context, Mailbox mailbox, String str) {
        int i = mailbox.type;
        if (i > 1) {
            return i;
        }
        int type = LegacyConversions.inferMailboxTypeFromName(context, str);
        // Inferred types 3 through 6 become 1, so 5 gives 1, while 2 or 7 pass through unchanged.
        if (type < 3 || type > 6) {
            return type;
        }
        return 1;
    }

    @Override
    public boolean needInferMailboxTypeByCust(String str) {
        // Both checks must pass: the setting must equal "true" exactly, and the name must end in a
        // listed domain. A missing setting gives false because equals is called on the literal.
        return "true".equals(HnUtility.getSettingString(HnUtils.getAppContext(),
                "fixspecialmaibox")) && isSfrAccount(str);
    }

    @Override
    public boolean updateMailboxs(Context context, HashMap<String, ImapFolder> hashMap,
            ImapResponse imapResponse, long j, String str, char c, boolean z) {
        LogUtils.infoIfEnabled(TAG,
                "ImapFolderFetch->response: " + imapResponse.getList(1) + " folder name : " + str + " in accId#" + j);
        int mailboxType = getMailboxType(imapResponse);
        if (mailboxType <= -1) {
            return false;
        }
        long mailboxId = Mailbox.findMailboxOfType(context, j, mailboxType);
        LogUtils.infoIfEnabled(TAG,
                "ImapFolderFetchfolder name : " + str + " Id:" + String.valueOf(mailboxId) + " : type :"
                        + String.valueOf(mailboxType));
        // Only a type not yet present for account j gets a new mailbox. The Mailbox takes the
        // flag-derived type before it is added, and the result is stored under the folder name.
        if (mailboxId == -1) {
            LogUtils.infoIfEnabled(TAG, "ImapFolderFetchnever saved , save it");
            Mailbox mailbox = Mailbox.getMailboxForPath(context, j, str);
            mailbox.type = mailboxType;
            hashMap.put(str, this.imapStoreInstance.addMailbox(context, j, str, c, z, mailbox));
            return true;
        }
        LogUtils.infoIfEnabled(TAG, "ImapFolderFetchmailboxId not NO_MAILBOX, return false");
        return false;
    }
}
