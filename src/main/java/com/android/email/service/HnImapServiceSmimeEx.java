/*
 * Default S/MIME hooks: isSmimeMessage always answers false and loadSmimeMessages does nothing, so
 * no message is treated or fetched as S/MIME. getInstance takes the object
 * HnExtensionUtils.createObj returns for this class, or a plain instance when that is null.
 */
package com.android.email.service;

import android.content.Context;

import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.extemsion.HnExtensionUtils;

import java.util.ArrayList;

public class HnImapServiceSmimeEx {
    private static final String TAG = "HnImapServiceSmimeEx";

    public static HnImapServiceSmimeEx getInstance() {
        HnImapServiceSmimeEx obj = (HnImapServiceSmimeEx) HnExtensionUtils.createObj(HnImapServiceSmimeEx.class);
        return obj == null ? new HnImapServiceSmimeEx() : obj;
    }

    public boolean isSmimeMessage(Message message) {
        return false;
    }

    public void loadSmimeMessages(Context context, Account account, Mailbox mailbox, Folder remoteFolder,
                                  ArrayList<Message> messages) throws MessagingException {
        return;
    }
}
