package com.android.mail.providers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A message as the conversation screens see it: one row of the provider's "uimessage" URIs, read
 * by the column names of {@link UIProvider#MESSAGE_PROJECTION}, or a parsed MIME message.
 */
public class Message {
    // Bits of security.
    public static final int SECURITY_SIGNED = 0x02;
    public static final int SECURITY_ENCRYPTED = 0x10;
    public static final int SECURITY_DECRYPTED = 0x20;

    public long id;
    public String serverId;
    public Uri uri;
    public Uri conversationUri;
    public String subject;
    public String snippet;
    public String from;
    public String to;
    public String cc;
    public String bcc;
    public String replyTo;
    public long dateReceivedMs;
    public String bodyHtml;
    public String bodyText;
    public int draftType;
    public boolean hasAttachments;
    public Uri attachmentListUri;
    public String attachmentsJson;
    public int flags;
    public boolean alwaysShowImages;
    public boolean read;
    public boolean seen;
    public boolean starred;
    public Uri accountUri;
    public boolean isSending;
    public int loadState;
    /** False while the body of a partly synced message (load state other than 1) is not yet on the device. */
    public boolean bodyLoaded = true;
    public int security;
    public int encryptType;
    public String meetingInfo;
    public long mailboxKey;
    public long accountKey;
    public ConversationInfo conversationInfo;
    /** The count text a draft shows in its menu, when the provider gives one. */
    public String countText;
    /** The same as {@link #bodyHtml}, {@link #bodyText} and {@link #dateReceivedMs}, under the names the eml viewer reads. */
    public String htmlBody;
    public String text;
    public long timestamp;
    /** The content uris of the attachments, for handing them on. */
    public ArrayList<Uri> attachmentUris = new ArrayList<>();
    /** The names of the attachments, joined, as the secure view shows them. */
    public String attachmentNames;
    /** The domain a message was sent on behalf of, when the provider names one. */
    public String viaDomain;
    /** Outcome of the S/MIME handling of the message; 1 when it succeeded. */
    public int handleResult;
    // State of the conversation screen, not of the provider.
    public boolean expanded;
    public boolean marked;
    /** Whether {@link #getUriHash()} of a subclass answers with the uri's hash. */
    protected boolean useUriHash = true;
    private List<Attachment> attachments;

    public Message() {
    }

    public Message(Cursor cursor) {
        id = Account.longValue(cursor, "_id");
        serverId = Account.string(cursor, "serverMessageId");
        uri = Account.uri(Account.string(cursor, "messageUri"));
        conversationUri = Account.uri(Account.string(cursor, "conversationId"));
        subject = Account.string(cursor, "subject");
        snippet = Account.string(cursor, "snippet");
        from = Account.string(cursor, "fromAddress");
        to = Account.string(cursor, "toAddresses");
        cc = Account.string(cursor, "ccAddresses");
        bcc = Account.string(cursor, "bccAddresses");
        replyTo = Account.string(cursor, "replyToAddress");
        dateReceivedMs = Account.longValue(cursor, "dateReceivedMs");
        bodyHtml = Account.string(cursor, "bodyHtml");
        bodyText = Account.string(cursor, "bodyText");
        draftType = Account.integer(cursor, "draftType");
        hasAttachments = Account.integer(cursor, "hasAttachments") != 0;
        attachmentListUri = Account.uri(Account.string(cursor, "attachmentListUri"));
        attachmentsJson = Account.string(cursor, "attachments");
        flags = Account.integer(cursor, "messageFlags");
        alwaysShowImages = Account.integer(cursor, "alwaysShowImages") != 0;
        read = Account.integer(cursor, "read") != 0;
        seen = Account.integer(cursor, "seen") != 0;
        starred = Account.integer(cursor, "starred") != 0;
        accountUri = Account.uri(Account.string(cursor, "messageAccountUri"));
        isSending = Account.integer(cursor, "isSending") != 0;
        loadState = Account.integer(cursor, "loadState");
        bodyLoaded = loadState == 1;
        security = Account.integer(cursor, "security");
        encryptType = Account.integer(cursor, "encryptType");
        meetingInfo = Account.string(cursor, "meetingInfo");
        mailboxKey = Account.longValue(cursor, "mailboxKey");
        accountKey = Account.longValue(cursor, "accountKey");
        countText = Account.string(cursor, "countText");
        Address sender = Address.getEmailAddress(from);
        conversationInfo = new ConversationInfo();
        conversationInfo.addMessage(new MessageInfo(read, starred, sender == null ? null : sender.getName(),
                sender == null ? null : sender.getAddress(), Account.integer(cursor, "priority"), to, cc, bcc));
        fillDerived();
    }

    /** A message read from a MIME message, such as an opened .eml file; rootUri names it. */
    public Message(Context context, MimeMessage mimeMessage, Uri rootUri) throws MessagingException {
        id = -1L;
        uri = rootUri;
        conversationUri = rootUri;
        accountUri = Uri.EMPTY;
        attachmentListUri = Uri.EMPTY;
        subject = mimeMessage.getSubject();
        from = com.android.emailcommon.mail.Address.toHeader(mimeMessage.getFrom());
        to = com.android.emailcommon.mail.Address.toHeader(
                mimeMessage.getRecipients(com.android.emailcommon.mail.Message.RecipientType.TO));
        cc = com.android.emailcommon.mail.Address.toHeader(
                mimeMessage.getRecipients(com.android.emailcommon.mail.Message.RecipientType.CC));
        bcc = com.android.emailcommon.mail.Address.toHeader(
                mimeMessage.getRecipients(com.android.emailcommon.mail.Message.RecipientType.BCC));
        replyTo = com.android.emailcommon.mail.Address.toHeader(mimeMessage.getReplyTo());
        Date date = mimeMessage.getSentDate();
        if (date == null) {
            date = mimeMessage.getInternalDate();
        }
        dateReceivedMs = date == null ? 0L : date.getTime();
        read = true;
        seen = true;
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> parts = new ArrayList<>();
        MimeUtility.collectBodyParts(mimeMessage, viewables, parts);
        StringBuilder html = new StringBuilder();
        StringBuilder text = new StringBuilder();
        for (Part viewable : viewables) {
            String content = MimeUtility.getTextFromPart(viewable);
            if (content == null) {
                continue;
            }
            if (viewable.getMimeType().toLowerCase(Locale.ENGLISH).startsWith("text/html")) {
                html.append(content);
            } else {
                text.append(content);
            }
        }
        bodyHtml = html.length() == 0 ? null : html.toString();
        bodyText = text.length() == 0 ? null : text.toString();
        attachments = new ArrayList<>();
        int index = 0;
        for (Part part : parts) {
            Attachment attachment = new Attachment();
            attachment.id = index;
            attachment.setContentType(part.getMimeType());
            attachment.setName(MimeUtility.getHeaderParameter(part.getContentType(), "name"));
            attachment.uri = rootUri.buildUpon().appendPath(String.valueOf(index)).build();
            attachments.add(attachment);
            index++;
        }
        hasAttachments = !attachments.isEmpty();
        attachmentsJson = Attachment.toJsonString(attachments);
        fillDerived();
    }

    private void fillDerived() {
        htmlBody = bodyHtml;
        text = bodyText;
        timestamp = dateReceivedMs;
        StringBuilder names = new StringBuilder();
        for (Attachment attachment : getAttachments()) {
            if (attachment.getContentUri() != null) {
                attachmentUris.add(attachment.getContentUri());
            }
            if (attachment.getName() != null) {
                names.append(names.length() == 0 ? "" : ", ").append(attachment.getName());
            }
        }
        attachmentNames = names.toString();
    }

    public long getId() {
        return id;
    }

    public Integer getUriHash() {
        return uri == null ? null : uri.hashCode();
    }

    /** The conversation of this message; a plain message is tied to none. */
    public Conversation getConversation() {
        return null;
    }

    public List<Attachment> getAttachments() {
        if (attachments == null) {
            attachments = Attachment.fromJsonArray(attachmentsJson);
        }
        return attachments;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }

    /** Whether the body shows pictures from the network that are held back until the user allows. */
    public boolean shouldShowImagePrompt() {
        return !alwaysShowImages && bodyHtml != null
                && bodyHtml.toLowerCase(Locale.ENGLISH).matches("(?s).*<img[^>]+src\\s*=\\s*[\"']?https?:.*");
    }

    /** Whether the message is a meeting invitation: it carries meeting details. */
    public boolean isCalendarInvite() {
        return !TextUtils.isEmpty(meetingInfo);
    }

    public String[] getFromAddresses() {
        return tokenize(from);
    }

    public String[] getToAddresses() {
        return tokenize(to);
    }

    public String[] getCcAddresses() {
        return tokenize(cc);
    }

    private static String[] tokenize(String addresses) {
        if (TextUtils.isEmpty(addresses)) {
            return new String[0];
        }
        com.android.emailcommon.mail.Address[] parsed = com.android.emailcommon.mail.Address.parse(addresses);
        String[] result = new String[parsed.length];
        for (int i = 0; i < parsed.length; i++) {
            result[i] = parsed[i].toHeader();
        }
        return result;
    }

    public boolean isEncrypted() {
        return (security & SECURITY_ENCRYPTED) != 0;
    }

    public boolean isDecrypted() {
        return (security & SECURITY_DECRYPTED) != 0;
    }

    /**
     * Whether the body, once on the device, still has to be decrypted, or its signature verified, before it can be
     * shown.
     */
    public boolean needsSecureLoad() {
        return bodyLoaded && (isEncrypted() && !isDecrypted() || (security & SECURITY_SIGNED) != 0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Message && ((Message) o).id == id
                && TextUtils.equals(String.valueOf(((Message) o).uri), String.valueOf(uri));
    }

    @Override
    public int hashCode() {
        return Long.hashCode(id);
    }

    @Override
    public String toString() {
        return "Message{id=" + id + ", uri=" + uri + "}";
    }
}
