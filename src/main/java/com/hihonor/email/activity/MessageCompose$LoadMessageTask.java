/*
 * Restores a message, its body and its account in the background and reports them to an
 * OnMessageLoadHandler. When no id was given and a save task exists, it first waits for that save
 * to supply the id. Any failure yields null, which onPostExecute turns into onMessageLoadFailed.
 * On success it may rewrite the compose action for an edited draft, applies the account, calls
 * onMessageLoaded and then marks the draft as loaded.
 */
package com.hihonor.email.activity;

import android.content.Intent;
import android.database.SQLException;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.concurrent.ExecutionException;

class MessageCompose$LoadMessageTask extends EmailAsyncTask<Void, Void, Object[]> {
    final MessageCompose messageCompose;
    private long messageId;
    private final MessageCompose$SendOrSaveMessageTask saveTask;
    private final MessageCompose$OnMessageLoadHandler loadHandler;

    MessageCompose$LoadMessageTask(MessageCompose compose, long messageId,
        MessageCompose$SendOrSaveMessageTask saveTask, MessageCompose$OnMessageLoadHandler loadHandler) {
        super(compose.asyncHandler);
        this.messageCompose = compose;
        this.messageId = messageId;
        this.saveTask = saveTask;
        this.loadHandler = loadHandler;
    }

    /**
     * With an id of -1 and a save task, this blocks the background thread on saveTask.get() and
     * stores the returned id in the field, so later calls skip the wait. With an id of -1 and no
     * save task, -1 is returned unchanged.
     */
    private long getMessageId() throws InterruptedException, ExecutionException {
        if (messageId == -1L && saveTask != null) {
            messageId = saveTask.get();
        }
        return messageId;
    }

    @Override
    protected Object[] doInBackground(Void... params) {
        final EmailContent.Message message;
        final Account account;
        final EmailContent.Body body;
        try {
            long messageId = getMessageId();
            message = EmailContent.Message.restoreMessage(messageCompose, messageId);
        } catch (InterruptedException | ExecutionException e) {
            LogUtils.w("MessageCompose",
                "LoadMessageTask->doInBackground->Unable to load draft message since existing save task failed: e:"
                    + e.getMessage(),
                e);
            return null;
        }

        if (message == null) {
            return null;
        }
        long accountId = message.accountKey;
        // The account is restored outside the try, and a null account is caught later in
        // onPostExecute.
        account = Account.restoreAccount(messageCompose, accountId);
        try {
            body = EmailContent.Body.restoreBodyForMessage(messageCompose, message.id);
        } catch (IllegalStateException | IllegalArgumentException | SQLException e) {
            LogUtils.w("MessageCompose",
                "LoadMessageTask->doInBackground->Exception while loading message body:"
                    + e.getMessage(),
                e);
            return null;
        } catch (Exception e) {
            LogUtils.w("MessageCompose",
                "LoadMessageTask->doInBackground->Exception while loading message body Unknown exception");
            return null;
        }
        return new Object[]{message, body, account};
    }

    @Override
    protected void onPostExecute(Object[] results) {
        // The array must hold exactly three entries in the order message, body, account.
        if (results == null || results.length != 3) {
            loadHandler.onMessageLoadFailed();
            return;
        }
        EmailContent.Message message = (EmailContent.Message) results[0];
        EmailContent.Body body = (EmailContent.Body) results[1];
        Account account = (Account) results[2];
        if (message == null || body == null || account == null) {
            loadHandler.onMessageLoadFailed();
            return;
        }
        // For an edited draft the action is chosen by testing flag bits in a fixed order: 1
        // selects REPLY, 0x200000 selects REPLY_ALL, 2 selects FORWARD, and otherwise ACTION_SEND
        // is used. Flags of 3 therefore give REPLY, because bit 1 is tested first.
        if ("com.android.email.intent.action.EDIT_DRAFT".equals(messageCompose.action)) {
            if ((message.flags & 1) != 0) {
                messageCompose.action = "com.android.email.intent.action.REPLY";
            } else if ((message.flags & 0x200000) != 0) {
                messageCompose.action = "com.android.email.intent.action.REPLY_ALL";
            } else if ((message.flags & 2) != 0) {
                messageCompose.action = "com.android.email.intent.action.FORWARD";
            } else {
                messageCompose.action = Intent.ACTION_SEND;
            }
        }
        // The account is applied before the handler sees the message, and setDraftLoaded runs only
        // after the handler returns.
        messageCompose.applyAccount(account);
        loadHandler.onMessageLoaded(message, body);
        messageCompose.setDraftLoaded(true);
        return;
    }
}
