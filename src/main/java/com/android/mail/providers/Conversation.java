/*
 * Builds the screens' view of one message from a provider cursor row and carries it across
 * processes as a Parcel. On the way it derives display values: the parsed sender name and address,
 * a formatted date, an unread count and a one-message ConversationInfo. All three constructors end
 * in fillDerived, which mirrors the to and cc addresses into the recipient and list alias fields.
 * copyWithRead and copyWithAggregated return changed copies and leave this object as it is.
 * writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.android.mail.providers;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.android.mail.FormattedDateBuilder;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A conversation as the screens see it: one row of the provider's "uimessages" URIs (in this
 * provider a conversation is one message), read by the column names of
 * {@link UIProvider#CONVERSATION_PROJECTION}.
 * <p>
 * Some chat views read a few members under one letter names; those fields hold the same values as
 * their named ones and are set with them.
 */
public class Conversation implements Parcelable {
    /** Uri put in the clip data of a dragged conversation. */
    public static final Uri DRAG_URI = Uri.parse("content://" + UIProvider.AUTHORITY + "/conversation/drag");

    // Bits of chatFlags.
    public static final int CHAT_FLAG_SENT_BY_SELF = 1;
    public static final int CHAT_FLAG_AGGREGATED = 1 << 1;
    public static final int CHAT_FLAG_SINGLE_RECIPIENT = 1 << 2;

    private static final int MAILBOX_TYPE_DRAFTS = 3;
    private static final int MAILBOX_TYPE_OUTBOX = 4;
    private static final int MAILBOX_TYPE_SENT = 5;

    public long id;
    public Uri uri;
    public Uri messageListUri;
    public String subject;
    private String snippet;
    public ConversationInfo conversationInfo;
    public long dateMs;
    public boolean hasAttachments;
    public int messageCount;
    public int sendStatus;
    public boolean read;
    public boolean seen;
    public boolean starred;
    public int flags;
    public Uri accountUri;
    public long accountKey;
    public long mailboxKey;
    public int mailboxType;
    public String fromAddress;
    public String fromName;
    public String toAddresses;
    public String ccAddresses;
    public String toRecipients;
    public String ccRecipients;
    public String toList;
    public String ccList;
    private String chatId;
    public String attachmentsJson;
    public Uri attachmentListUri;
    public Uri folderUri;
    public boolean isVip;
    public int chatType;
    public int chatFlags;
    public int attachmentFlags;
    public int unreadCount;
    public String docId;
    private String docUrl;
    private String accountAddress;
    private String bodyText;
    private int loadState;
    /** The message's S/MIME bits (EmailContent.MessageColumns.SECURITY). */
    public int security;
    public boolean isMessageAttachmentLoadMore;

    // State of the list screens, not of the provider.
    public int position = -1;
    public CharSequence dateText;

    /** The packed calendar details of an invitation, null when the message has none. */
    public String packedCalendar;

    /**
     * Every value is read from the row once, here; a later change in the provider shows only in a
     * newly built Conversation.
     */
    public Conversation(Cursor cursor) {
        id = Account.longValue(cursor, "_id");
        uri = Account.uri(Account.string(cursor, "conversationUri"));
        messageListUri = Account.uri(Account.string(cursor, "messageListUri"));
        subject = Account.string(cursor, "subject");
        snippet = Account.string(cursor, "snippet");
        dateMs = Account.longValue(cursor, "dateReceivedMs");
        // The received date is formatted once, with the application context, and kept in dateText;
        // copies and parcels carry that text instead of formatting again.
        dateText = new FormattedDateBuilder(HnUtils.getAppContext()).formatReceivedDate(dateMs);
        hasAttachments = Account.integer(cursor, "hasAttachments") != 0;
        // A row whose message count is 0 reads as 1, since the object always stands for at least
        // one message.
        messageCount = Math.max(1, Account.integer(cursor, "numMessages"));
        sendStatus = Account.integer(cursor, "sendingState");
        read = Account.integer(cursor, "read") != 0;
        seen = Account.integer(cursor, "seen") != 0;
        starred = Account.integer(cursor, "starred") != 0;
        chatFlags = Account.integer(cursor, "conversationFlags");
        flags = Account.integer(cursor, "flags");
        accountUri = Account.uri(Account.string(cursor, "accountUri"));
        accountKey = Account.longValue(cursor, "accountKey");
        mailboxKey = Account.longValue(cursor, "mailboxKey");
        mailboxType = Account.integer(cursor, "mailboxType");
        String from = Account.string(cursor, "fromAddress");
        Address sender = Address.getEmailAddress(from);
        fromAddress = sender == null ? null : sender.getAddress();
        fromName = sender == null ? null : sender.getName();
        toAddresses = Account.string(cursor, "toAddresses");
        ccAddresses = Account.string(cursor, "ccAddresses");
        chatId = Account.string(cursor, "chatId");
        attachmentsJson = Account.string(cursor, "attachmentsJson");
        attachmentListUri = Account.uri(Account.string(cursor, "attachmentListUri"));
        packedCalendar = Account.string(cursor, "calendar");
        folderUri = Account.uri(Account.string(cursor, "folderUri"));
        isVip = Account.integer(cursor, "isVip") != 0;
        loadState = Account.integer(cursor, "loadState");
        security = Account.integer(cursor, "security");
        // A partly loaded message (a POP3 one over the sync's size limit) has the rest of its attachments to load.
        isMessageAttachmentLoadMore = loadState == 2;
        // Its document in the phone's search index, whose items are keyed by their message's id.
        docId = String.valueOf(id);
        // A chat-mode row counts its chat's unread messages; a message row is itself one or none.
        unreadCount = read ? 0 : Math.max(1, Account.integer(cursor, "unreadCount"));
        // Every cursor-built row starts with chatType 0.
        chatType = 0;
        conversationInfo = new ConversationInfo();
        // The info holds exactly one MessageInfo, matching the one-message rows read here; the
        // priority column is read only for it.
        conversationInfo.addMessage(new MessageInfo(read, starred, fromName, fromAddress,
                Account.integer(cursor, "priority"), toAddresses, ccAddresses, null));
        // Must run after toAddresses and ccAddresses are set, since it copies them into the alias
        // fields.
        fillDerived();
    }

    /**
     * Copies field by field, so references are shared: the copy and the original point at the same
     * ConversationInfo, and a change to its contents shows in both.
     */
    private Conversation(Conversation other) {
        id = other.id;
        uri = other.uri;
        messageListUri = other.messageListUri;
        subject = other.subject;
        snippet = other.snippet;
        conversationInfo = other.conversationInfo;
        dateMs = other.dateMs;
        hasAttachments = other.hasAttachments;
        messageCount = other.messageCount;
        sendStatus = other.sendStatus;
        read = other.read;
        seen = other.seen;
        starred = other.starred;
        flags = other.flags;
        accountUri = other.accountUri;
        accountKey = other.accountKey;
        mailboxKey = other.mailboxKey;
        mailboxType = other.mailboxType;
        fromAddress = other.fromAddress;
        fromName = other.fromName;
        toAddresses = other.toAddresses;
        ccAddresses = other.ccAddresses;
        chatId = other.chatId;
        attachmentsJson = other.attachmentsJson;
        attachmentListUri = other.attachmentListUri;
        folderUri = other.folderUri;
        isVip = other.isVip;
        chatType = other.chatType;
        chatFlags = other.chatFlags;
        attachmentFlags = other.attachmentFlags;
        unreadCount = other.unreadCount;
        docId = other.docId;
        docUrl = other.docUrl;
        accountAddress = other.accountAddress;
        bodyText = other.bodyText;
        loadState = other.loadState;
        security = other.security;
        isMessageAttachmentLoadMore = other.isMessageAttachmentLoadMore;
        position = other.position;
        dateText = other.dateText;
        packedCalendar = other.packedCalendar;
        // The four alias recipient fields are not copied above; this call rebuilds them from the
        // copied addresses.
        fillDerived();
    }

    /**
     * Keeps toRecipients, ccRecipients, toList and ccList equal to toAddresses and ccAddresses.
     * Code that changes those two must call it again, or the aliases keep the old values.
     */
    private void fillDerived() {
        toRecipients = toAddresses;
        ccRecipients = ccAddresses;
        toList = toAddresses;
        ccList = ccAddresses;
    }

    /** A copy with the given read state. */
    public Conversation copyWithRead(boolean isRead) {
        Conversation copy = new Conversation(this);
        copy.read = isRead;
        // Sets unreadCount from the new state alone: a chat row with unreadCount 4 marked unread
        // again comes back with 1.
        copy.unreadCount = isRead ? 0 : 1;
        copy.fillDerived();
        return copy;
    }

    public Conversation copy(boolean isRead) {
        return copyWithRead(isRead);
    }

    /** A copy that is, or is not, the aggregate of its chat. */
    public Conversation copyWithAggregated(boolean aggregated) {
        Conversation copy = new Conversation(this);
        // Sets or clears bit 1 and keeps the other bits: chatFlags 5 becomes 7 when aggregated,
        // and 7 becomes 5 when not.
        copy.chatFlags = aggregated ? chatFlags | CHAT_FLAG_AGGREGATED : chatFlags & ~CHAT_FLAG_AGGREGATED;
        return copy;
    }

    public static boolean contains(Collection<Conversation> collection, Conversation conversation) {
        if (collection == null || conversation == null) {
            return false;
        }
        // Matches by id alone, unlike equals, which also compares the uri.
        for (Conversation c : collection) {
            if (c.id == conversation.id) {
                return true;
            }
        }
        return false;
    }

    /** Text for one line of a list row: line breaks and runs of blanks become single blanks. */
    public static String formatForDisplay(Context context, String text) {
        if (text == null) {
            return "";
        }
        // "Hi,\n\n  there  " becomes "Hi, there", and null gives an empty string.
        return text.replaceAll("\\s+", " ").trim();
    }

    public String getSnippet() {
        return snippet;
    }

    public String getChatId() {
        // A row with no chat id stands for its own chat, keyed by the message id: id 42 gives
        // "42".
        return TextUtils.isEmpty(chatId) ? String.valueOf(id) : chatId;
    }

    public String getConversationKey() {
        return getChatId();
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public String getFromName() {
        return fromName;
    }

    public String getSenderAddress() {
        return fromAddress;
    }

    public String getSenderEmail() {
        return fromAddress;
    }

    public String getSenderName() {
        return TextUtils.isEmpty(fromName) ? fromAddress : fromName;
    }

    /** The address of the account the conversation belongs to, when a screen has set it. */
    public String getAccountAddress() {
        return accountAddress;
    }

    public String getBodyText() {
        return bodyText;
    }

    public void setBodyText(String text) {
        bodyText = text;
    }

    public int getLoadState() {
        return loadState;
    }

    public void setDocUrl(String url) {
        docUrl = url;
    }

    public String getDocUrl() {
        return docUrl;
    }

    public Uri getBaseUri() {
        // Drops every query parameter and keeps scheme, authority and path, so uris that differ
        // only in their query give equal results.
        return uri == null ? null : uri.buildUpon().clearQuery().build();
    }

    /** The folders the conversation is in; a message sits in one folder, named by folderUri. */
    public List<Folder> getFolders() {
        List<Folder> folders = new ArrayList<>();
        // A message without a folder uri is in no folder, so the empty list is returned.
        if (folderUri == null) {
            return folders;
        }
        // Mailbox types 3, 4 and 5 map to the draft, outbox and sent folder types; any other type
        // becomes TYPE_DEFAULT.
        int type = mailboxType == MAILBOX_TYPE_DRAFTS ? Folder.TYPE_DRAFT
                : mailboxType == MAILBOX_TYPE_OUTBOX ? Folder.TYPE_OUTBOX
                : mailboxType == MAILBOX_TYPE_SENT ? Folder.TYPE_SENT : Folder.TYPE_DEFAULT;
        // A one-row cursor lets Folder's cursor constructor build the folder, and only these four
        // columns exist in it.
        MatrixCursor row = new MatrixCursor(new String[] {"_id", "folderUri", "type", "accountKey"});
        row.addRow(new Object[] {mailboxKey, folderUri.toString(), type, accountKey});
        // A new cursor sits before its first row, so it is moved onto the row before Folder reads
        // it, and closed once the Folder is built.
        row.moveToFirst();
        folders.add(new Folder(row));
        row.close();
        return folders;
    }

    public boolean isRead() {
        return read;
    }

    /** Read state as a list shows it: in the chat style a chat is read when none of it is unread. */
    public boolean isRead(boolean chatStyle) {
        // In the chat style a row is read when unreadCount is 0, which the cursor constructor sets
        // for read messages and copyWithRead keeps in step with read.
        return chatStyle ? unreadCount == 0 : read;
    }

    public boolean isUnread() {
        return !read;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isMarked() {
        return starred;
    }

    public boolean isDraft() {
        return mailboxType == MAILBOX_TYPE_DRAFTS;
    }

    public boolean isAllDraft() {
        return isDraft();
    }

    public boolean isSentBySelf() {
        // True when the sent-by-self bit is set, and also when the message sits in the sent,
        // outbox or drafts mailbox even with the bit clear.
        return (chatFlags & CHAT_FLAG_SENT_BY_SELF) != 0 || mailboxType == MAILBOX_TYPE_SENT
                || mailboxType == MAILBOX_TYPE_OUTBOX || isDraft();
    }

    /** Whether the sender is one of the given VIP addresses, ignoring case. */
    public boolean hasVipSender(java.util.List<String> vipAddresses) {
        if (vipAddresses == null || fromAddress == null) {
            return false;
        }
        for (String vip : vipAddresses) {
            if (fromAddress.equalsIgnoreCase(vip)) {
                return true;
            }
        }
        return false;
    }

    public boolean canMarkOrMove() {
        // Outbox and draft messages can be neither marked nor moved; every other mailbox type can.
        return mailboxType != MAILBOX_TYPE_OUTBOX && !isDraft();
    }

    public boolean hasSingleRecipient() {
        return (chatFlags & CHAT_FLAG_SINGLE_RECIPIENT) != 0
                || (TextUtils.isEmpty(ccAddresses) && (toAddresses == null || !toAddresses.contains(",")));
    }

    public boolean isSingleReply() {
        return hasSingleRecipient();
    }

    public boolean isAggregatedByContact() {
        return (chatFlags & CHAT_FLAG_AGGREGATED) != 0;
    }

    @Override
    public boolean equals(Object o) {
        // Compares uris by their string form, so two objects with the same id and null uris are
        // equal.
        return o instanceof Conversation && ((Conversation) o).id == id
                && TextUtils.equals(String.valueOf(((Conversation) o).uri), String.valueOf(uri));
    }

    @Override
    public int hashCode() {
        // Hashes the id only, which is consistent with equals because objects that are equal share
        // an id.
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Conversation{id=" + id + ", read=" + read + ", starred=" + starred + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int parcelFlags) {
        // This order must match the Parcel constructor read for read. A new field has to be
        // written and read at the same place in both.
        dest.writeLong(id);
        // String.valueOf writes the text "null" for a null uri, and the reader turns each string
        // back through Account.uri.
        dest.writeString(String.valueOf(uri));
        dest.writeString(String.valueOf(messageListUri));
        dest.writeString(subject);
        dest.writeString(snippet);
        // A null ConversationInfo goes out as a null byte array, which createByteArray reads back
        // as null.
        dest.writeByteArray(conversationInfo == null ? null : conversationInfo.toByteArray());
        dest.writeLong(dateMs);
        dest.writeInt(hasAttachments ? 1 : 0);
        dest.writeInt(messageCount);
        dest.writeInt(sendStatus);
        dest.writeInt(read ? 1 : 0);
        dest.writeInt(seen ? 1 : 0);
        dest.writeInt(starred ? 1 : 0);
        dest.writeInt(flags);
        dest.writeString(String.valueOf(accountUri));
        dest.writeLong(accountKey);
        dest.writeLong(mailboxKey);
        dest.writeInt(mailboxType);
        dest.writeString(fromAddress);
        dest.writeString(fromName);
        dest.writeString(toAddresses);
        dest.writeString(ccAddresses);
        dest.writeString(chatId);
        dest.writeString(attachmentsJson);
        dest.writeString(String.valueOf(attachmentListUri));
        dest.writeString(String.valueOf(folderUri));
        dest.writeInt(isVip ? 1 : 0);
        dest.writeInt(chatType);
        dest.writeInt(chatFlags);
        dest.writeInt(unreadCount);
        dest.writeString(packedCalendar);
        dest.writeString(accountAddress);
        dest.writeInt(position);
        dest.writeInt(loadState);
        dest.writeInt(security);
        dest.writeInt(isMessageAttachmentLoadMore ? 1 : 0);
        dest.writeString(docId);
        dest.writeString(docUrl);
        dest.writeString(bodyText);
        // TextUtils.writeToParcel keeps the parcelable spans of the formatted date, which a plain
        // writeString would drop.
        TextUtils.writeToParcel(dateText, dest, parcelFlags);
    }

    protected Conversation(Parcel in) {
        id = in.readLong();
        uri = Account.uri(in.readString());
        messageListUri = Account.uri(in.readString());
        subject = in.readString();
        snippet = in.readString();
        // A null array means no ConversationInfo; otherwise fromBlob rebuilds it from the bytes
        // that toByteArray produced.
        byte[] info = in.createByteArray();
        conversationInfo = info == null ? null : ConversationInfo.fromBlob(info);
        dateMs = in.readLong();
        hasAttachments = in.readInt() != 0;
        messageCount = in.readInt();
        sendStatus = in.readInt();
        read = in.readInt() != 0;
        seen = in.readInt() != 0;
        starred = in.readInt() != 0;
        flags = in.readInt();
        accountUri = Account.uri(in.readString());
        accountKey = in.readLong();
        mailboxKey = in.readLong();
        mailboxType = in.readInt();
        fromAddress = in.readString();
        fromName = in.readString();
        toAddresses = in.readString();
        ccAddresses = in.readString();
        chatId = in.readString();
        attachmentsJson = in.readString();
        attachmentListUri = Account.uri(in.readString());
        folderUri = Account.uri(in.readString());
        isVip = in.readInt() != 0;
        chatType = in.readInt();
        chatFlags = in.readInt();
        unreadCount = in.readInt();
        packedCalendar = in.readString();
        accountAddress = in.readString();
        position = in.readInt();
        loadState = in.readInt();
        security = in.readInt();
        isMessageAttachmentLoadMore = in.readInt() != 0;
        docId = in.readString();
        docUrl = in.readString();
        bodyText = in.readString();
        dateText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        // The alias recipient fields are not in the parcel, so they are rebuilt here from the
        // addresses just read.
        fillDerived();
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
