/*
 * Loads one message's content on demand. It checks the network, the message, the account and the
 * mailbox in turn, and returns a fixed status code at the first check that fails. Otherwise it
 * passes all three records to EasItemOperationsFetch and returns whatever status performOperation
 * produces.
 */
package com.hihonor.exchange.utility;

import android.content.Context;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;
import com.android.exchange.eas.EasItemOperationsFetch;

public class FetchMessageUtil {
    /**
     * fetch message by id
     * @param context - context
     * @param msgId - msg id
     * @return int - load result
     */
    public static int fetchMessage(Context context, long msgId) {
        int result;
        // The network is checked before any database read, so an offline call returns 32 even for
        // an id that does not exist.
        if (!Utility.isNetworkAvailable(context)) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->network is not good, return.");
            return 32;
        }
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(context, msgId);
        if (message == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->msg is null, return. msgId:" + msgId);
            return 16;
        }
        // Only a flags value of exactly 1 counts as already loaded; with any other value,
        // including 1 combined with other bits, the fetch goes ahead.
        if (message.flags == 1) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->MESSAGE_LOADED_COMPLETE, return. msgId:%d", Long.valueOf(msgId));
            return 259;
        }
        Account account = Account.restoreAccount(context, message.accountKey);
        if (account == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->account is null, return.");
            return 21;
        }
        // A missing account and a missing mailbox both return 21, so the caller cannot tell the
        // two cases apart.
        Mailbox mailbox = Mailbox.restoreMailbox(context, message.mailboxKey);
        if (mailbox == null) {
            LogUtils.w("FetchMessageUtil", "fetchMessage->mailbox is null, return.");
            return 21;
        }
        LogUtils.i("FetchMessageUtil", "fetchMessage->EasItemOperationsFetch.performOperation");
        result = new EasItemOperationsFetch(context, account, mailbox, message).performOperation();
        LogUtils.i("FetchMessageUtil", "fetchMessage->EasItemOperationsFetch.performOperation, res:" + result);
        return result;
    }
}
