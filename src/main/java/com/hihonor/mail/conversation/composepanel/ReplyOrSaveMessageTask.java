/*
 * Builds a reply to a conversation's message off the main thread, then sends it or saves it as a
 * draft. createReplyMessage finds the account from the conversation and fills in the sender,
 * deduplicated To and Cc lists, subject, quoted original body, and HTML made of the caller's text
 * plus the signature. It hands the message to ComposeUtil with the copied attachments, then saves
 * the stored row again. onSuccess reports the resulting id, or -1 on a missing conversation, URI
 * or account, to the callback from setCallBack.
 */
package com.hihonor.mail.conversation.composepanel;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.EmailAsyncTask;
import com.android.emailcommon.utility.Utility;
import com.android.mail.providers.Conversation;
import com.hihonor.email.R;
import com.hihonor.email.utils.ComposeUtil;
import com.hihonor.email.utils.RichSignatureHelper;
import com.hihonor.emailcommon.AggregationStrategy;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.QuotedTextOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class ReplyOrSaveMessageTask extends EmailAsyncTask<Void, Void, Long> {

    private Conversation conversation;

    private CallBack callBack;

    private Address fromAddress;

    private final boolean isSending;

    private ArrayList<Attachment> attachments = new ArrayList<>();

    private String quotedText;

    private long existingMessageId = -1;

    private Context context;

    private boolean showDraftSaved;

    public ReplyOrSaveMessageTask(Context context, Conversation conversation, String quotedText,
                                  ArrayList<Attachment> attachments, boolean isSending) {
        super(null);
        this.context = context;
        this.conversation = conversation;
        this.quotedText = quotedText;
        this.isSending = isSending;
        // The attachments are copied into this task's own list, so clearing it in doInBackground
        // leaves the caller's list untouched.
        this.attachments.addAll(attachments);
    }

    /**
     * Parses one header and returns its addresses minus the account's own address and any key
     * already in seen, comparing in lowercase. New addresses are added to seen, so the later Cc
     * call skips everyone already in To. When toAddress is given and seen is not empty, toAddress
     * is placed first.
     */
    private ArrayList<Address> buildRecipients(HashMap<String, Address> seen, String headerText, String accountName, Address toAddress) {
        Address[] current = Address.parse(headerText);
        ArrayList<Address> deduped = new ArrayList();
        if (toAddress != null && seen.size() > 0) {
            deduped.add(toAddress);
        }

        for (Address address : current) {
            String key = address.getAddress().toLowerCase(Locale.ENGLISH);
            if (!address.getAddress().equalsIgnoreCase(accountName) && !seen.containsKey(key)) {
                seen.put(key, address);
                deduped.add(address);
            }
        }

        return deduped;
    }

    private void fillRecipients(Message message) {
        HashMap<String, Address> seenRecipients = new HashMap();
        Address toAddress = new Address(this.conversation.getSenderAddress(), this.conversation.getSenderName());
        String key = toAddress.getAddress().toLowerCase(Locale.ENGLISH);
        // The original sender is marked as seen unless it is the account itself. This lets
        // buildRecipients put the sender at the head of To without listing it twice.
        if (!toAddress.getAddress().equalsIgnoreCase(this.fromAddress.getAddress())) {
            seenRecipients.put(key, toAddress);
        }

        message.toAddresses = this.buildRecipients(seenRecipients, this.conversation.toRecipients, this.fromAddress.getAddress(), toAddress);
        // Replying to a message the account sent itself can leave To empty. The sender is then
        // used as the only recipient.
        if (message.toAddresses.size() == 0) {
            message.toAddresses.add(toAddress);
        }

        message.ccAddresses = this.buildRecipients(seenRecipients, this.conversation.ccRecipients, this.fromAddress.getAddress(), null);
    }

    private long createReplyMessage() {
        LogUtils.i("ComposePanelPresenter -> ReplyMessageTask:", "begin to replyMessage");
        if (this.conversation == null) {
            LogUtils.i("ComposePanelPresenter -> ReplyMessageTask:",
                    "replyMessage direct return lastestReceiveChatConversation");
            return -1L;
        }
        Uri latestMessageUri = this.conversation.accountUri;
        if (latestMessageUri == null) {
            LogUtils.i("ComposePanelPresenter -> ReplyMessageTask:",
                    "replyMessage direct return lastestReceiveChatConversation");
            return -1L;
        }

        // The account id is the last path segment of the conversation's account URI, parsed with
        // -1 as the default.
        long accountId = HnUtils.parseLongOrDefault(latestMessageUri.getLastPathSegment(), -1L);
        Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            LogUtils.i("ComposePanelPresenter -> ReplyMessageTask:",
                    "replyMessage direct return, account not found");
            return -1L;
        }
        this.fromAddress = new Address(account.getEmailAddress(), account.getDisplayName());
        Message message = new Message();
        message.messageId = Utility.generateMessageId();
        message.timeStamp = System.currentTimeMillis();
        message.accountKey = account.id;
        message.from = (new Address(account.getEmailAddress(), account.getSenderName())).toHeader();
        this.fillRecipients(message);

        if (this.existingMessageId != -1) {
            // A draft id given through setExistingMessageId is carried into the message before it
            // is handed on.
            message.id = existingMessageId;
        }

        message.subject = ComposeUtil.constructReplyForwardSubject(this.conversation.subject, this.context.getResources().getString(R.string.message_reply_ex));
        Message originalMessage = Message.restoreMessageWithId(this.context, this.conversation.id);
        Body body = Body.restoreBodyWithMessageId(this.context, this.conversation.id);
        if (body != null) {
            String content = body.htmlContent;
            // HTML content is preferred, and plain text is quoted only when the HTML is empty.
            // With no stored body, the reply carries no quoted text.
            if (TextUtils.isEmpty(content)) {
                content = body.textContent;
            }

            message.quotedText = ComposeUtil.wrapQuotedHtml(ComposeUtil.getIntroText(this.context, originalMessage), content);
        }

        AggregationStrategy.aggregateReply(this.context, message, originalMessage);
        String signature = RichSignatureHelper.getImageSignatureWithLocalPath(this.context, account);
        String quoteHeaderText = QuotedTextOperations.convertNewlinesToBr(this.quotedText);
        // The caller's text has its newlines turned into HTML breaks, and two more breaks separate
        // it from the signature.
        message.html = quoteHeaderText + "<br><br>" + signature;
        ComposeUtil.sendOrSaveMessage(context, message, null, isSending, attachments);


        // The saved-draft toast appears only when saving rather than sending, an id exists, and
        // setCallBack asked for it.
        if (message.id != -1 && !this.isSending && this.showDraftSaved) {
            HnUtils.showToast(this.context, this.context.getResources().getString(R.string.easymail_save_display_drafts), false);
        }

        // The provider has stored the message; saved again as stored, it keeps the chat fields
        // that aggregateReply set and the provider call does not carry.
        Message stored = message.id > 0 ? Message.restoreMessageWithId(this.context, message.id) : null;
        if (stored != null) {
            stored.chatId = message.chatId;
            stored.referencesIds = message.referencesIds;
            message = stored;
        }
        // The message is saved in both cases: the stored row if it could be read back, otherwise
        // the message as built.
        message.save(this.context);
        LogUtils.i("ComposePanelPresenter -> ReplyMessageTask:", "end to replyMessage");

        long result = message.id;
        return result;
    }

    @Override
    protected Long doInBackground(Void... params) {
        // The result is -1 when the conversation, its account URI or its account is missing, and onSuccess then
        // skips the callback.
        long result = createReplyMessage();
        // The attachments are dropped once the message has been handed on, so the task keeps no
        // references to them.
        attachments.clear();
        return result;
    }

    @Override
    protected void onSuccess(Long result) {
        super.onSuccess(result);
        // A result of -1 reports onReplyFailed, and any other id reports onReplyComplete. With no
        // callback set, nothing is reported.
        if (this.callBack != null && result != -1L) {
            this.callBack.onReplyComplete(result);
        } else if (this.callBack != null) {
            this.callBack.onReplyFailed();
        }
    }

    public void setCallBack(CallBack callBack, boolean showDraftSaved) {
        this.callBack = callBack;
        this.showDraftSaved = showDraftSaved;
    }

    public void setExistingMessageId(long id) {
        this.existingMessageId = id;
    }

    public interface CallBack {
        void onReplyComplete(long id);

        void onReplyFailed();
    }
}
