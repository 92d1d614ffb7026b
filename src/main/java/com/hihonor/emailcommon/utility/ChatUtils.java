/*
 * Gives each message a chatId that groups it into a conversation. The sources are tried in order:
 * a "SessionId<...>" built from the two parties of a one-to-one message, then the chatId of a
 * related stored or pending message found through reference headers, then one found through the
 * normalized subject, and last the message's own messageId. Stored messages are read from the
 * Message table with selections that leave out session ids. The static pendingChatMessages list
 * holds messages already given an id in the current batch but not yet stored, so later messages in
 * the batch can join them until clearPendingMessages is called. The rest builds chat-list URIs and
 * tests chat types and flags.
 */
package com.hihonor.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class ChatUtils {
    private static final int CHAT_TYPE_SENT = 1;
    private static final int CHAT_TYPE_CHAT = 2;
    /**
     * Bit mask tested by isSentBySelf.
     */
    private static final int CHAT_FLAG_SENT_BY_SELF = 1;

    private ChatUtils() {

    }

    private static final Uri chatListUri =
            Uri.parse(EmailContent.authorityUri + "/uichatlist");

    private static final Uri chatListAccountUri =
            Uri.parse(EmailContent.accountAuthorityUri + "/uichatlist");

    /**
     * Shared by every caller through assignChatId. It grows with each added message until
     * clearPendingMessages empties it.
     */
    private static ArrayList<Message> pendingChatMessages = new ArrayList<Message>();

    public static void clearPendingMessages() {
        pendingChatMessages.clear();
    }

    /**
     * Same form as the aggregation seq URI: seq 3 gives ".../uichatlist/0?seq=3".
     */
    public static Uri buildChatListSeqUri(int seq){
        return ContentUris.withAppendedId(chatListUri,0)
                .buildUpon()
                .appendQueryParameter("seq",Integer.toString(seq))
                .build();
    }

    /**
     * generate chat id for message
     * 1. use contact info as chatId, if a message obtained the contact info
     * 2. use the chatId of a message found by the references list.
     * 3. use the chatId of a message found by the subject.
     * 4. use message messageId(message-Id as messageId) as chatId.
     * @param context the context
     * @param mailboxType the mailbox type
     * @param message the message to set the chatId on
     * @param pendingMessages the pending Messages which are not in database yet
     */
    public static void generateChatId(Context context, int mailboxType,
            Message message, @Nullable ArrayList<Message> pendingMessages) {
        if (context == null || message == null) {
            LogUtils.w("ChatUtils", "context or message is null");
            return;
        }

        // 1. using contact info, if contact obtained
        String chatId = buildSessionId(context, mailboxType, message);
        // A session id wins over every other source, and it replaces any chatId the message
        // already has, even for a draft.
        if (!TextUtils.isEmpty(chatId)) {
            LogUtils.i("ChatUtils", "generateChatId->contactId");
            message.chatId = chatId;
            return;
        }

        // keep the existing chatId of a draft.
        boolean hasChatId = (isDraftType(mailboxType) && !TextUtils.isEmpty(message.chatId)
                && !isSessionId(message.chatId));
        if (hasChatId) {
            LogUtils.i("ChatUtils", "generateChatId->draft has chatId");
            return;
        }

        // 2. using message references list
        chatId = findChatIdByReferences(context, message, pendingMessages);
        if (!TextUtils.isEmpty(chatId) && !isSessionId(chatId)) {
            LogUtils.i("ChatUtils", "generateChatId->references");
            message.chatId = chatId;
            return;
        }

        // 3. using subject
        chatId = findChatIdBySubject(context, message, pendingMessages);
        if (!TextUtils.isEmpty(chatId)) {
            LogUtils.i("ChatUtils", "generateChatId->BySubject");
            message.chatId = chatId;
            return;
        }

        // 4. using messageId
        LogUtils.i("ChatUtils", "generateChatId->MessageId");
        // A missing messageId is generated here, so this step always leaves a non-empty chatId and
        // changes the message's messageId as a side effect.
        if (TextUtils.isEmpty(message.messageId)) {
            message.messageId = Utility.generateId();
        }
        message.chatId = message.messageId;
    }

    /**
     * With addPending, the shared pending list is searched and then extended. A message is added
     * only when it got a non-session chatId, because both list searches skip session ids anyway. A
     * null message is logged by generateChatId and never added.
     */
    public static void assignChatId(Context context, int mailboxType, Message message,
            boolean addPending) {
        if (addPending) {
            ChatUtils.generateChatId(context, mailboxType, message,
                    ChatUtils.pendingChatMessages);
            if (message == null || TextUtils.isEmpty(message.chatId)
                    || ChatUtils.isSessionId(message.chatId)) {
                return;
            }
            ChatUtils.pendingChatMessages.add(message);
        } else {
            ChatUtils.generateChatId(context, mailboxType, message, null);
        }
    }

    /**
     * Drops the 10-character "SessionId<" prefix and the final ">", then splits on two spaces and
     * returns the first hash. For example, "SessionId<123  456  7>" gives "123", and any other id
     * gives "".
     */
    public static String parseSessionId(String chatId) {
        // Format: SessionId<hashCode  hashCode  accountKey>
        String[] array ;
        String id = "";
        if (!TextUtils.isEmpty(chatId) && isSessionId(chatId)) {
            array = chatId.substring(chatId.indexOf("SessionId<") + 10, chatId.length() - 1)
                    .split("  ");
            if (array != null && array.length > 0) {
                id = array[0];
            }
        }
        return id;

    }

    /**
     * The HashSet removes duplicates by Address equality, so the returned order does not follow
     * the input.
     */
    public static List<Address> getAddressList(String addressList) {
        HashSet<Address> addresses;
        ArrayList<Address> newArrayList = new ArrayList<>();
        if (!TextUtils.isEmpty(addressList)) {
            Address[] arrAddress = Address.parseAddresses(addressList);
            addresses = new HashSet<Address>(Arrays.asList(arrAddress));
            newArrayList.addAll(addresses);
        }
        return newArrayList;
    }

    /**
     * Build the contact session id of a message.
     * An id is only built when the message has at most one address
     * (To, CC, BCC) other than the sender.
     *
     * @param context the context
     * @param mailboxType the mailbox type
     * @param message the message
     * @return the contact session id, or an empty string
     */
    public static String buildSessionId(Context context, int mailboxType, Message message) {
        Address sender;
        String Id = "";
        sender = Address.firstAddress(message.from);
        // No parsable sender means no session, and "" is returned.
        if (sender == null) {
            return Id;
        }
        // setup addressList according to mailbox type
        List<Address> addressList = new ArrayList<>();
        // canMergeIntoSession fills addressList with the distinct recipients other than the
        // sender. It fails when a field holds too many addresses.
        if (!canMergeIntoSession(addressList, mailboxType, message, sender)) {
            return Id;
        }
        // exit if there is more than one other address
        if (addressList.size() > 1) {
            return Id;
        }

        // without another address, fall back to the account address or the sender
        String defaultUserEmail;
        // Exactly one other party: that address is the counterpart of the sender.
        if (addressList.size() == 1) {
           defaultUserEmail = addressList.get(0).getAddress();
        } else {
            defaultUserEmail = "";
            // With no other party, a non-draft that has no To, CC or BCC at all pairs the sender
            // with the account's own address. Otherwise, or when the account gives nothing, the
            // sender is paired with itself.
            if (!isDraftType(mailboxType) && TextUtils.isEmpty(message.to)
                    && TextUtils.isEmpty(message.cc) && TextUtils.isEmpty(message.bcc)) {
                Account account = Account.restoreAccount(context, message.accountKey);
                if (null != account) {
                    defaultUserEmail = account.getEmailAddress();
                }
            }
            if (TextUtils.isEmpty(defaultUserEmail)) {
                defaultUserEmail = sender.getAddress();
            }
        }

        // Lowercasing with a fixed locale makes addresses that differ only in case produce the
        // same id on any device locale.
        defaultUserEmail = defaultUserEmail.toLowerCase(Locale.ENGLISH);
        String contactEmail = sender.getAddress().toLowerCase(Locale.ENGLISH);

        // order the two hashes so both directions give the same session-id
        StringBuilder sb = new StringBuilder();
        sb.append("SessionId<");
        // The smaller address goes first, so the id does not depend on direction. For contact
        // "b@x" and user "a@x", compareTo is positive and the hash of "a@x" comes first. When the
        // roles are reversed, the else branch puts "a@x" first as well.
        if (contactEmail.compareTo(defaultUserEmail) > 0) {
            sb.append(defaultUserEmail.hashCode());
            sb.append("  ");
            sb.append(contactEmail.hashCode());
        } else {
            sb.append(contactEmail.hashCode());
            sb.append("  ");
            sb.append(defaultUserEmail.hashCode());
        }

        // append the account key
        sb.append("  ");
        sb.append(message.accountKey);
        sb.append(">");

        Id = sb.toString();
        return Id;
    }

    public static boolean isSessionId(String id) {
        return !TextUtils.isEmpty(id) && id.startsWith("SessionId<");
    }

    /**
     * Drafts are checked against their draftTo, draftCc and draftBcc lists, and other messages
     * against the parsed to, cc and bcc strings. The first field that fails stops the check with
     * false.
     */
    private static boolean canMergeIntoSession(List<Address> addressList,
        int mailboxType, Message message, Address sender) {
        if (isDraftType(mailboxType)) {
            if (!tryAddAddresses(addressList, message.draftTo, sender)) {
                return false;
            } else if (!tryAddAddresses(addressList, message.draftCc, sender)) {
                return false;
            } else {
                if (!tryAddAddresses(addressList, message.draftBcc, sender)) {
                    return false;
                }
            }
        } else if (!addAddressesToList(
                addressList, Address.parse(message.to), sender)) {
            return false;
        } else if (!addAddressesToList(
                addressList, Address.parse(message.cc), sender)) {
            return false;
        } else if (!addAddressesToList(
                addressList, Address.parse(message.bcc), sender)) {
            return false;
        }
        return true;
    }

    private static boolean tryAddAddresses(List<Address> receiptList,
            ArrayList<Address> otherList, Address sender) {
        // A missing draft list counts as passing and adds nothing.
        if (otherList == null) {
            return true;
        }
        return addAddressesToList(receiptList, otherList.toArray(new Address[0]), sender);
    }

    /**
     * Fails when the list already holds more than one address or the field holds more than two,
     * which leaves room for the sender plus one other. Otherwise it appends the addresses that are
     * not yet present and are not the sender. For example, To "me, bob" adds only bob. Two new
     * non-sender addresses pass here but are rejected later by the size check in buildSessionId.
     */
    private static boolean addAddressesToList(List<Address> receiptList,
            Address[] otherList, Address sender) {
        boolean isEffective = true;
        int receiptSize = receiptList.size();
        if (receiptSize > 1 || otherList.length > 2) {
            isEffective = false;
        } else {
            for (Address addr : otherList) {
                if (!receiptList.contains(addr) && !sender.equals(addr)) {
                    receiptList.add(addr);
                }
            }
        }
        return isEffective;
    }

    /**
     * Builds "accountKey=? AND chatId IS NOT NULL AND chatId NOT LIKE 'SessionId<%' AND
     * (referencesIds LIKE ? OR referencesIds LIKE ? OR messageId in (?, ...))". For message M with
     * references R1 and R2, the arguments are the account, %M%, %R1%, R1 and R2.
     */
    private static String queryChatIdByReferences(Context context, String messageId,
            String[] refIds, long keyAccount) {
        if (context == null) {
            return "";
        }
        ArrayList<String> args = new ArrayList<>();
        args.add(Long.toString(keyAccount));
        StringBuilder where = new StringBuilder();
        where.append("accountKey" + "=? AND ");
        where.append("chatId" + " IS NOT NULL" + " AND ");
        where.append("chatId" + " NOT LIKE '");
        where.append("SessionId<");
        where.append("%'" + " AND (");
        // Without a messageId the literal 0 stands in the first OR position, which keeps the
        // parenthesized expression valid when reference clauses follow or when there are none.
        if (TextUtils.isEmpty(messageId)) {
            where.append("0");
        } else {
            where.append("referencesIds" + " LIKE ?");
            args.add("%" + messageId + "%");
        }
        appendReferenceClause(where, refIds, args);
        where.append(")");
        return queryChatId(context, where.toString(),
                args.toArray(new String[0]));
    }

    /**
     * Scans pending messages in order and skips those without a non-session chatId. It matches
     * when this message's references contain the candidate's messageId, or when the candidate's
     * references contain this message's messageId or its first reference token. All matches are
     * substring tests, and the first hit wins.
     */
    private static String findChatIdInList(Message msg, String[] referenceIds,
            ArrayList<Message> messages) {
        if (messages == null) {
            return "";
        }
        int msgSize = messages.size();
        String strReferenceIds = msg.referencesIds;
        String strMessageId = msg.messageId;
        String analysisRefId ="";
        if (referenceIds != null && referenceIds.length > 0) {
            analysisRefId = referenceIds[0];
        }

        String targetReferenceIds;

        for (int i = 0; i < msgSize; i++) {
            Message candidate = messages.get(i);
            if (TextUtils.isEmpty(candidate.chatId) || isSessionId(candidate.chatId)) {
                continue;
            }

            if (!TextUtils.isEmpty(strReferenceIds) && !TextUtils.isEmpty(candidate.messageId)
                    && strReferenceIds.contains(candidate.messageId)) {
                return candidate.chatId;
            }

            targetReferenceIds = candidate.referencesIds;
            if (TextUtils.isEmpty(targetReferenceIds)) {
                continue;
            }
            if ((!TextUtils.isEmpty(strMessageId) && targetReferenceIds.contains(strMessageId))
                    || (!TextUtils.isEmpty(analysisRefId)
                    && targetReferenceIds.contains(analysisRefId))) {
                return candidate.chatId;
            }
        }
        return "";
    }

    private static String findChatIdByReferences(
            Context context, Message message, @Nullable ArrayList<Message> pendingMessages) {
        String[] referenceIds = AggregationHelper.splitTokens(message.referencesIds);
        String chatId = queryChatIdByReferences(context, message.messageId, referenceIds,
                message.accountKey);
        // Stored messages are searched first. The pending list is only searched when the database
        // gives nothing.
        if (TextUtils.isEmpty(chatId)) {
            chatId = findChatIdInList(message, referenceIds, pendingMessages);
        }
        return chatId;
    }

    private static String findChatIdBySubject(Context context, Message message,
            @Nullable ArrayList<Message> pendingMessages) {
        // The subject is normalized the same way for this message and for pending candidates, so
        // "Re: Hi" and "Hi" match. An empty result skips the subject step.
        String subject = AggregationHelper.getAggregationSubject(message.subject);
        if (TextUtils.isEmpty(subject)) {
            return "";
        }

        String chatId = queryChatIdBySubject(context, message.accountKey, subject);
        if (TextUtils.isEmpty(chatId)) {
            chatId = findChatIdInPendingBySubject(subject, pendingMessages);
        }
        return chatId;

    }

    private static String findChatIdInPendingBySubject(String subject,
            ArrayList<Message> pendingMessages) {
        if (pendingMessages == null) {
            return "";
        }
        int msgSize = pendingMessages.size();
        for (int i = 0; i < msgSize; i++) {
            Message candidate = pendingMessages.get(i);
            String candidateSubject = AggregationHelper.getAggregationSubject(candidate.subject);
            if (TextUtils.equals(subject, candidateSubject) &&
                    !TextUtils.isEmpty(candidate.chatId) && !isSessionId(candidate.chatId)) {
                return candidate.chatId;
            }
        }
        return "";
    }

    private static String queryChatIdBySubject(Context context, long keyAccount, String subject) {
        StringBuilder where = new StringBuilder();
        where.append("accountKey" + " = ? AND ");
        where.append("chatId" + " IS NOT NULL AND ");
        where.append("chatId" + " NOT LIKE '");
        where.append("SessionId<");
        where.append("%' AND ");
        where.append("subtitleSubject" + " =?");
        String accountKey = Long.toString(keyAccount);
        return queryChatId(context, where.toString(), new String[] {accountKey, subject});
    }

    /**
     * Returns the chatId of the first matching row, or "" when there is none. The cursor is closed
     * in finally, and exceptions from the query are not caught here.
     */
    private static String queryChatId(Context context, String where, String[] args) {
        Cursor cursor = null;
        String id = "";
        try {
            cursor = context.getContentResolver().query(
                Message.CONTENT_URI, new String[]{"chatId"}, where, args, null);
            if (cursor != null && cursor.moveToNext()) {
                id = cursor.getString(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id;
    }

    /**
     * The first non-empty token adds a LIKE pattern and opens the IN list. Each non-empty token,
     * including the first, becomes one IN argument, and the list is closed only if a token was
     * written. This keeps the placeholders and arguments in step: %R1%, R1, R2. Empty tokens from
     * splitTokens are skipped.
     */
    private static void appendReferenceClause(StringBuilder sb, String[] refIds,
            ArrayList<String> args) {
        if (refIds == null || refIds.length == 0) {
            return;
        }

        int i = 0;
        for (String refId : refIds) {
            if (TextUtils.isEmpty(refId)) {
                continue;
            }
            if(i == 0){
                sb.append(" OR ")
                  .append("referencesIds")
                  .append(" LIKE ?")
                  .append(" OR ")
                  .append("messageId")
                  .append(" in (?");
                args.add("%" + refId + "%");
            } else {
                sb.append(", ?");
            }
            args.add(refId);
            i++;
        }

        if (i != 0) {
            sb.append(")");
        }
    }

    /**
     * Only mailbox type 3 counts as a draft here.
     */
    private static boolean isDraftType(int mailboxType) {
        return 3 == mailboxType;
    }

    /**
     * A row that stands for a whole chat rather than for one message.
     */
    public static boolean isChat(long chatType) {
        return chatType == CHAT_TYPE_CHAT;
    }

    /**
     * A message the user sent; received messages have chatType 0.
     */
    public static boolean isSentType(int chatType) {
        return chatType == CHAT_TYPE_SENT;
    }

    /**
     * Bit test: flags 3 gives true, and flags 2 gives false.
     */
    public static boolean isSentBySelf(int chatFlags) {
        return (chatFlags & CHAT_FLAG_SENT_BY_SELF) != 0;
    }

    /**
     * Only mailbox types 4 and 5 count as special.
     */
    public static boolean isSpecialMailbox(long mailboxType) {
        boolean isSpecial = mailboxType == 4L
                || mailboxType == 5L;
        return isSpecial;
    }

    public static Cursor queryChatListMember2(ContentResolver contentResolver,
        String[] cursorColumns, String msgId, String[] aggregationIds){
        // Unlike the aggregation query, null or empty arguments return null before any query. An
        // unparsable msgId becomes row id 0.
        if (contentResolver == null || cursorColumns == null
                || TextUtils.isEmpty(msgId) || aggregationIds == null) {
            return null;
        }
        long msgIdLong = HnUtils.parseLongOrDefault(msgId, 0);
        Uri chatListUri = ContentUris.withAppendedId(ChatUtils.chatListUri, msgIdLong);
        try {
            return contentResolver.query(chatListUri, cursorColumns, null, aggregationIds, null);
        } catch (SecurityException se) {
            LogUtils.e("ChatUtils", "queryChatListMember()-->SecurityException: " ,
                    se.getClass().getName());
        } catch (Exception e) {
            LogUtils.e("ChatUtils", "queryChatListMember()-->Exception: ",
                    e.getClass().getName());
        }
        return null;

    }

    /**
     * Only id 0 counts as no account.
     */
    public static boolean isNoAccount(long accountId) {
        return accountId == 0;
    }

    /**
     * Always returns false.
     */
    public static boolean isChatSupported() {
        return false;
    }

    /**
     * Build the uichatlist uri of an account and a chat.
     */
    public static Uri getChatUri(long accountId, String chatId) {
        // A negative account id gives the base chat-list URI with no id.
        if (accountId < 0) {
            LogUtils.w("ChatUtils", "invalid accountKey");
            return chatListAccountUri;
        }

        // An empty chatId gives the account-level URI with no chat segment.
        Uri aUri = ContentUris.withAppendedId(chatListAccountUri, accountId);
        if (TextUtils.isEmpty(chatId)) {
            LogUtils.w("ChatUtils", "chatId is empty");
            return aUri;
        }
        return appendChatIdToUri(aUri, chatId);
    }

    /**
     * The chat segment is the absolute value of the id's hashCode. Widening to long before
     * negating turns Integer.MIN_VALUE into 2147483648 instead of overflowing back to a negative
     * number.
     */
    private static Uri appendChatIdToUri(Uri baseUri, String chatId) {
        long chatIdLong = chatId.hashCode();
        chatIdLong = (chatIdLong < 0L) ? -chatIdLong : chatIdLong;
        return ContentUris.withAppendedId(baseUri, chatIdLong);
    }
}
