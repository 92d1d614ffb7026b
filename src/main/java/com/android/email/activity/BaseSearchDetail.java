/*
 * Resolves a global search hit into mail objects for subclasses. parseConversationFromIntent fills
 * the three id fields from the query of the intent's data URI. The subclass then passes those ids
 * to getAccount and getConversation, and each of those runs one content-provider query and builds
 * its object from the first row. The id fields are shared state, so parsing has to run before the
 * lookups that read them.
 */
package com.android.email.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.mail.providers.Account;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.UIProvider;
import com.android.mail.ui.BaseActionbarActivity;
import com.hihonor.email.utils.SearchUtil;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SecureUriUtils;

/**
 * Provide basis function to search detail, such as init data
 * base on intent, get account by id, etc.
 */
public class BaseSearchDetail extends BaseActionbarActivity{
    /**
     * Each id starts at -1, which is also the default the parse falls back to and the value
     * parseConversationFromIntent treats as absent.
     */
    protected long accountId = -1;
    protected long mailboxId = -1;
    protected long messageId = -1;

    /**
     * get conversation info of search result.
     * @param intent intent.
     * @return true if message, mailbox and account ids were all found.
     */
    protected boolean parseConversationFromIntent(Intent intent){
        if (intent.getData() == null) {
            LogUtils.w("BaseSearchDetail", "parseConversationFromIntent->intent.getData() is null.");
            return false;
        }
        Uri uri = intent.getData();
        String messageIdStr = SecureUriUtils.getQueryParameter(uri, "message_id");
        String mailboxIdStr = SecureUriUtils.getQueryParameter(uri, "mailbox_id");
        String accountIdStr = SecureUriUtils.getQueryParameter(uri, "account_id");
        // All three fields are written before the check below, so after a false return some fields
        // can still hold ids taken from this intent while another is -1.
        messageId = HnUtils.parseLongOrDefault(messageIdStr, -1);
        mailboxId = HnUtils.parseLongOrDefault(mailboxIdStr, -1);
        accountId = HnUtils.parseLongOrDefault(accountIdStr, -1);
        // One missing id is enough to fail, because the lookups need all three.
        if (messageId == -1 || mailboxId == -1 || accountId == -1){
            return false;
        }
        LogUtils.d("BaseSearchDetail", "parseConversationFromIntent->:success");
        return true;
    }

    /**
     * get account info from provider.
     * @param accountId account id.
     * @return account.
     */
    protected Account getAccount(final long accountId){
        Cursor c = null;
        Account account = null;
        try{
            final Uri uri = Uri.parse("content://com.android.email.provider/uiaccount/" + accountId);
            c = getContentResolver().query(uri, UIProvider.ACCOUNTS_PROJECTION, null, null, null);
            // A null cursor makes this line throw NullPointerException, which the RuntimeException
            // handler logs, so the method returns null; a cursor with no rows also leaves the
            // result null.
            if (c.moveToFirst()) {
                account = new Account(c);
            }
        } catch (RuntimeException ex) {
            LogUtils.e("BaseSearchDetail", "getAccount->ex:",  ex);
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return account;
    }

    /**
     * query conversation info from db.
     * @param messageId message.
     * @param folderId folder.
     * @return conversation.
     */
    protected Conversation getConversation(final long messageId, final long folderId){
        Cursor c = null;
        Conversation conversation = null;
        try{
            final Uri uri = SearchUtil.buildGlobalSearchMailboxUri(messageId, folderId);
            c = getContentResolver().query(uri, UIProvider.CONVERSATION_PROJECTION, null, null, null);
            // Only the first row is used, and with no rows the result stays null, which
            // GlobalSearchDetail handles by opening compose instead.
            if (c.moveToFirst()) {
                conversation = new Conversation(c);
            }
        } catch (RuntimeException ex) {
            LogUtils.e("BaseSearchDetail", "getConversation->ex:",  ex);
        } finally {
            // Closing in finally releases the cursor on both the normal path and the exception
            // path.
            if(c != null) {
                c.close();
            }
        }
        return conversation;
    }
}
