package com.android.mail.browse;

import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;

import java.util.ArrayList;

/**
 * What one row of the conversation list shows, computed from its conversation when the row is
 * bound.
 */
public class ConversationItemViewModel {
    /** Message flag bits set when the user replied to or forwarded the message. */
    private static final int FLAG_REPLIED_TO = 1 << 18;
    private static final int FLAG_FORWARDED = 1 << 19;
    private static final int SEND_STATUS_FAILED = 1;

    /** Whether the list now shows the outbox, where unsent messages count as failed. */
    private static boolean isOutboxFolder;

    public Conversation conversation;
    public String accountEmail;
    public CharSequence dateText;
    public int messageCount;
    public boolean isAggregate;
    public boolean replied;
    public boolean forwarded;
    public boolean isUnread;
    public boolean isChecked;
    public boolean isFailed;
    /** The S/MIME state bits of the row (1 signed or encrypted, 8 classified, 0x10 encrypted). */
    public int security;
    /** True for a header row of the list; conversation rows are never headers. */
    public boolean isHeaderView;
    public ArrayList<String> displayableEmails;
    public ArrayList<String> displayableNames;

    /** A new model of the conversation for the account. */
    public static ConversationItemViewModel forConversation(String accountEmail, Conversation conversation) {
        ConversationItemViewModel model = new ConversationItemViewModel();
        model.accountEmail = accountEmail;
        model.conversation = conversation;
        model.dateText = conversation.dateText;
        model.messageCount = conversation.messageCount;
        model.isAggregate = conversation.isAggregatedByContact();
        model.replied = (conversation.flags & FLAG_REPLIED_TO) != 0;
        model.forwarded = (conversation.flags & FLAG_FORWARDED) != 0;
        model.isUnread = conversation.isUnread();
        model.isFailed = isOutboxFolder && conversation.sendStatus == SEND_STATUS_FAILED;
        model.security = conversation.security;
        return model;
    }

    /** Called when the list switches to another folder. */
    public static void onFolderChanged(Folder folder) {
        isOutboxFolder = folder != null && folder.isOutbox();
    }

    public boolean isUnread() {
        return isUnread;
    }

    public boolean isStarred() {
        return conversation != null && conversation.isStarred();
    }
}
