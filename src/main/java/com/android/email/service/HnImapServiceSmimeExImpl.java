/*
 * Fetches the full bodies of S/MIME messages from the remote folder and stores their parsed
 * content and attachments in the local provider. The enable flag is read once in the constructor
 * and gates both methods. loadSmimeMessages fetches one message at a time. Its listener finds the
 * matching local row, ties it to the given mailbox and account, copies the message into it and
 * saves its attachments.
 */
package com.android.email.service;

import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Folder.MessageRetrievalListener;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.security.SmimeUtilities;
import com.hihonor.mail.utils.AttachmentOperationUtils;

import java.util.ArrayList;

public class HnImapServiceSmimeExImpl extends HnImapServiceSmimeEx {

    private static final String TAG = "HnImapServiceSmimeExImpl";

    /**
     * Assigned from SmimeUtilities.isSmimeEnabled() only in the constructor, so a later change of
     * that setting is seen only by a new instance.
     */
    private boolean mIsSmimeEnabled = true;

    public HnImapServiceSmimeExImpl() {
        mIsSmimeEnabled = SmimeUtilities.isSmimeEnabled();
    }

    public boolean isSmimeMessage(Message msg) {
        return mIsSmimeEnabled &&  SmimeUtilities.isSmimeMessage(msg);
    }

    /**
     * S/MIME  邮件加载原文。
     */
    public void loadSmimeMessages(Context context, Account account, Mailbox mailbox, Folder remoteFolder,
                                  ArrayList<Message> messages) throws MessagingException {
        // With S/MIME disabled, a null or empty list, or a null folder, the method returns at once
        // without fetching anything.
        if (!mIsSmimeEnabled || messages == null || messages.isEmpty()
                || remoteFolder == null) {
            return;
        }
        int sizegroup = messages.size();
        LogUtils.i(TAG, "loadSmimeMessages, size: " + sizegroup);
        final FetchProfile fetchProfile = new FetchProfile();
        for (int index = 0; index < sizegroup; ++index) {
            // The profile object is reused across iterations, so it is cleared and set to BODY
            // again before each single-message fetch.
            fetchProfile.clear();
            fetchProfile.add(FetchProfile.Item.BODY);
            remoteFolder.fetch(new Message[]{messages.get(index)}, fetchProfile,
                new MessageRetrievalListener() {
                    @Override
                    public void messageRetrieved(Message message) {
                        // We have the body, so look up the local message
                        Cursor localMessageInfo = null;
                        EmailContent.Message localMessage = null;
                        try {
                            // 查找本地数据是否有没有同步的原文邮件
                            localMessageInfo = Utilities.queryLocalMessage(context,
                                    message, account, mailbox);
                            // Only the first matching local row is used; with no match, nothing is
                            // written for that message.
                            if (localMessageInfo != null && localMessageInfo.moveToNext()) {
                                localMessage = EmailContent.getContent(context,
                                        localMessageInfo, EmailContent.Message.class);
                                // The local row is tied to the passed mailbox and account before
                                // copying, so the stored message carries these keys.
                                localMessage.mailboxKey = mailbox.id;
                                localMessage.accountKey = account.id;
                                // 把邮件析出
                                Utilities.copyOneMessageToProvider(context, message, localMessage, 1,
                                        mailbox.type);
                                // 把解析出来的附件另存为到本地数据库
                                AttachmentOperationUtils
                                        .saveAttachments(context, message, account, mailbox, 1);
                            }
                        } finally {
                            // The cursor is closed in finally, even when copying or saving
                            // attachments throws.
                            if (localMessageInfo != null) {
                                localMessageInfo.close();
                            }
                        }
                    }

                    @Override
                    public void loadAttachmentProgress(int number) {
                        // Not needed
                    }
                });
        }
    }
}
