package com.android.mail.providers;

/**
 * The contract between the mail screens and the email provider's "ui" URIs: the columns each
 * kind of row carries. The objects of this package read their rows by these column names.
 */
public class UIProvider {
    public static final String AUTHORITY = "com.android.email.provider";

    public static final String[] ACCOUNTS_PROJECTION = {
            "_id", "name", "senderName", "accountManagerName", "type", "protocol", "uri",
            "folderListUri", "fullFolderListUri", "settingsIntentUri", "capabilities", "syncStatus",
            "flags", "mimeType", "defaultInbox", "viewMode", "color"
    };

    public static final String[] FOLDERS_PROJECTION = {
            "_id", "persistentId", "folderUri", "name", "hasChildren", "capabilities",
            "conversationListUri", "childFoldersListUri", "unreadCount", "unseenCount", "totalCount",
            "syncStatus", "lastSyncResult", "type", "parentKey", "accountKey", "flags", "level"
    };

    public static final String[] CONVERSATION_PROJECTION = {
            "_id", "conversationUri", "messageListUri", "subject", "snippet", "conversationInfo",
            "dateReceivedMs", "hasAttachments", "numMessages", "sendingState", "read", "seen",
            "starred", "conversationFlags", "accountUri", "accountKey", "mailboxKey", "mailboxType",
            "fromAddress", "toAddresses", "ccAddresses", "chatId", "attachmentsJson",
            "attachmentListUri", "flags", "calendar", "folderUri", "isVip", "loadState", "security",
            "priority", "unreadCount"
    };

    public static final String[] MESSAGE_PROJECTION = {
            "_id", "serverMessageId", "messageUri", "conversationId", "subject", "snippet",
            "fromAddress", "toAddresses", "ccAddresses", "bccAddresses", "replyToAddress",
            "dateReceivedMs", "bodyHtml", "bodyText", "draftType", "hasAttachments",
            "attachmentListUri", "messageFlags", "alwaysShowImages", "read", "seen", "starred",
            "attachments", "messageAccountUri", "isSending", "loadState", "security",
            "encryptType", "mailboxKey", "accountKey", "meetingInfo", "priority"
    };

    public static final String[] ATTACHMENT_PROJECTION = {
            "_id", "_display_name", "_size", "uri", "contentType", "state", "destination",
            "downloadedSize", "contentUri", "thumbnailUri", "previewIntentUri", "providerData",
            "supportsDownloadAgain", "type", "flags", "contentId"
    };

    /**
     * Packs a sync status and a last sync result into one value: the result sits above the low
     * four status bits.
     */
    public static int createSyncValue(int syncStatus, int lastSyncResult) {
        return syncStatus | (lastSyncResult << 4);
    }
}
