package com.android.email.provider;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceActivity;
import android.text.Html;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.HnSmimeUtilityEx;
import com.android.email.mail.store.Pop3Store;
import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.hihonor.email.R;
import com.hihonor.emailcommon.RecipientAddressesTask;
import com.hihonor.emailcommon.sort.SortValuesBuildUtils;
import com.hihonor.emailcommon.utility.SubjectFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Stores messages fetched from a server: the envelope into the message row, the text and html
 * parts into its body and the other parts as its attachments.
 */
public class Utilities {
    private static final String TAG = "Utilities";
    private static final int SNIPPET_LENGTH = 200;

    private Utilities() {
    }

    /** A header of the settings list with its title, summary and the screen it opens. */
    public static PreferenceActivity.Header createHeader(CharSequence title, CharSequence summary,
            Intent intent) {
        PreferenceActivity.Header header = new PreferenceActivity.Header();
        header.title = title;
        header.summary = summary;
        header.intent = intent;
        return header;
    }

    /** The plain text of a stored snippet, whose html entities are decoded. */
    public static String decodeSnippet(String snippet) {
        if (TextUtils.isEmpty(snippet)) {
            return snippet;
        }
        return Html.fromHtml(snippet, Html.FROM_HTML_MODE_LEGACY).toString();
    }

    /** The local rows of a server message: same server id in the same mailbox. */
    public static Cursor queryLocalMessage(Context context, Message message, Account account,
            Mailbox mailbox) {
        return context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION,
                EmailContent.MessageColumns.ACCOUNT_KEY + "=? AND "
                        + EmailContent.MessageColumns.MAILBOX_KEY + "=? AND "
                        + EmailContent.MessageColumns.SERVER_ID + "=?",
                new String[] {String.valueOf(account.id), String.valueOf(mailbox.id), message.getUid()},
                null);
    }

    /** Stores a fetched server message: into its local row, or a new one when there is none. */
    public static void copyOneMessageToProvider(Context context, Message message, Account account,
            Mailbox mailbox, int loadStatus) {
        EmailContent.Message localMessage = null;
        try (Cursor cursor = queryLocalMessage(context, message, account, mailbox)) {
            if (cursor != null && cursor.moveToFirst()) {
                localMessage = EmailContent.getContent(context, cursor, EmailContent.Message.class);
            }
        }
        if (localMessage == null) {
            localMessage = new EmailContent.Message();
        }
        localMessage.accountKey = account.id;
        localMessage.mailboxKey = mailbox.id;
        copyOneMessageToProvider(context, message, localMessage, loadStatus, mailbox.type);
    }

    /** Stores a fetched server message into the given local message. */
    public static void copyOneMessageToProvider(Context context, Message message,
            EmailContent.Message localMessage, int loadStatus, int mailboxType) {
        try {
            boolean isNew = !localMessage.isSaved();
            updateMessageFields(localMessage, message);
            // Its S/MIME bits as the Exchange sync sets them: signed 1 | 2, encrypted 1 | 0x10.
            localMessage.security |= HnSmimeUtilityEx.getInstance().getMessageSecurityFlags(message);
            // The sort keys that the list's sort orders read, as an Exchange sync fills them.
            SortValuesBuildUtils.fillSortFields(localMessage, mailboxType, new SubjectFilter(context.getResources(),
                    R.string.reply_subject_label, R.string.forward_subject_label));
            saveParts(context, message, localMessage, loadStatus);
            // An S/MIME message fetched whole goes where the view's loadDecodedMessage reads it.
            HnSmimeUtilityEx.getInstance().setSmimeBodyContent(context, message, localMessage, loadStatus == 2);
            if (isNew) {
                RecipientAddressesTask.startAddressTask(context, localMessage, mailboxType);
            }
        } catch (MessagingException e) {
            LogUtils.e(TAG, "copyOneMessageToProvider->%s", e.getMessage());
        }
    }

    /** Stores a decoded (for example decrypted) message into the local message it came from. */
    public static void saveMessageToProvider(Context context, MimeMessage message,
            EmailContent.Message localMessage, int loadStatus, Mailbox mailbox, boolean keepEnvelope) {
        try {
            if (!keepEnvelope) {
                updateMessageFields(localMessage, message);
            }
            if (mailbox != null) {
                localMessage.mailboxKey = mailbox.id;
            }
            saveParts(context, message, localMessage, loadStatus);
        } catch (MessagingException e) {
            LogUtils.e(TAG, "saveMessageToProvider->%s", e.getMessage());
        }
    }

    /**
     * Stores the rest of a partly loaded message that was fetched again in full into its row, which keeps its
     * envelope, read state and star: the fetch brings the body only (and a POP3 message has no flags).
     */
    public static void applyLoadedMessage(Context context, Message message, Account account,
            Mailbox mailbox, int loadStatus) {
        try (Cursor cursor = queryLocalMessage(context, message, account, mailbox)) {
            if (cursor != null && cursor.moveToFirst()) {
                saveParts(context, message, EmailContent.getContent(context, cursor, EmailContent.Message.class),
                        loadStatus);
            }
        } catch (MessagingException e) {
            LogUtils.e(TAG, "applyLoadedMessage->%s", e.getMessage());
        }
    }

    private static void updateMessageFields(EmailContent.Message local, Message message)
            throws MessagingException {
        Address[] from = message.getFrom();
        local.from = Address.toHeader(from);
        local.displayName = from != null && from.length > 0 ? from[0].toFriendly() : null;
        local.to = Address.toHeader(message.getRecipients(Message.RecipientType.TO));
        local.cc = Address.toHeader(message.getRecipients(Message.RecipientType.CC));
        local.bcc = Address.toHeader(message.getRecipients(Message.RecipientType.BCC));
        local.replyTo = Address.toHeader(message.getReplyTo());
        local.subject = message.getSubject();
        Date date = message.getSentDate();
        if (date == null) {
            date = message.getInternalDate();
        }
        if (date != null) {
            local.timeStamp = date.getTime();
        }
        local.messageId = message.getMessageId();
        local.serverId = message.getUid();
        local.flagRead = message.isSet(Flag.SEEN);
        local.flagFavorite = message.isSet(Flag.FLAGGED);
    }

    /** Splits the message into body and attachments and saves them with the message row. */
    private static void saveParts(Context context, Message message, EmailContent.Message local,
            int loadStatus) throws MessagingException {
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> parts = new ArrayList<>();
        MimeUtility.collectBodyParts(message, viewables, parts);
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
        local.html = html.length() == 0 ? null : html.toString();
        local.text = text.length() == 0 ? null : text.toString();
        String plain = local.text != null ? local.text
                : local.html == null ? "" : Html.fromHtml(local.html, Html.FROM_HTML_MODE_LEGACY).toString();
        plain = plain.replaceAll("\\s+", " ").trim();
        local.snippet = plain.substring(0, Math.min(SNIPPET_LENGTH, plain.length()));
        local.flagLoaded = loadStatus;
        ArrayList<EmailContent.Attachment> attachments = new ArrayList<>();
        ArrayList<Part> attachmentParts = new ArrayList<>();
        for (Part part : parts) {
            EmailContent.Attachment attachment = toAttachment(part);
            if (!local.isSaved() || !hasAttachment(context, local.id, attachment, attachments)) {
                attachments.add(attachment);
                attachmentParts.add(part);
            }
        }
        local.flagAttachment = local.flagAttachment || !parts.isEmpty();
        if (local.isSaved()) {
            local.save(context);
            for (EmailContent.Attachment attachment : attachments) {
                attachment.messageKey = local.id;
                attachment.accountKey = local.accountKey;
                if (!attachment.isSaved()) {
                    attachment.save(context);
                }
            }
        } else {
            local.attachments = attachments;
            local.save(context);
        }
        // A POP3 message fetched whole (any load state but partly, 2) and a decoded one (saveMessageToProvider's,
        // decrypted or verified) hold their attachments' data, and no server serves their single parts: the data is
        // stored with the rows now, which gives them their size too.
        for (int i = 0; (message instanceof Pop3Store.Pop3Message || message.getClass() == MimeMessage.class)
                && loadStatus != 2 && i < attachments.size(); i++) {
            AttachmentUtilities.saveAttachmentFile(context, attachmentParts.get(i).getBody().getInputStream(),
                    attachments.get(i));
        }
    }

    private static EmailContent.Attachment toAttachment(Part part) throws MessagingException {
        EmailContent.Attachment attachment = new EmailContent.Attachment();
        String contentType = part.getContentType();
        String name = MimeUtility.getHeaderParameter(contentType, "name");
        if (name == null) {
            name = MimeUtility.getHeaderParameter(part.getDisposition(), "filename");
        }
        attachment.fileName = name;
        attachment.mimeType = part.getMimeType();
        String size = MimeUtility.getHeaderParameter(part.getDisposition(), "size");
        attachment.size = size == null ? part.getSize() : parseLong(size);
        attachment.contentId = part.getContentId();
        String[] location = part.getHeader("X-Android-Attachment-StoreData");
        attachment.location = location == null ? 0 : (int) parseLong(location[0]);
        attachment.storeData = location == null ? null : location[0];
        String[] encoding = part.getHeader("Content-Transfer-Encoding");
        attachment.encoding = encoding == null ? null : encoding[0];
        return attachment;
    }

    private static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static String match(String column, String value, ArrayList<String> args) {
        if (value == null) {
            return column + " IS NULL";
        }
        args.add(value);
        return column + "=?";
    }

    private static boolean isTaken(ArrayList<EmailContent.Attachment> taken, long id) {
        for (EmailContent.Attachment other : taken) {
            if (other.id == id) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAttachment(Context context, long messageId,
            EmailContent.Attachment attachment, ArrayList<EmailContent.Attachment> taken) {
        ArrayList<String> args = new ArrayList<>();
        String selection = match(EmailContent.AttachmentColumns.FILENAME, attachment.fileName, args)
                + " AND " + match(EmailContent.AttachmentColumns.MIME_TYPE, attachment.mimeType, args);
        try (Cursor cursor = context.getContentResolver().query(
                ContentUris.withAppendedId(EmailContent.Attachment.MESSAGE_ID_URI, messageId),
                new String[] {EmailContent.AttachmentColumns.ID, EmailContent.AttachmentColumns.CONTENT_URI_COLUMN},
                selection, args.toArray(new String[0]), null)) {
            // A row without data (its message was partly loaded) and not yet lent to an earlier part counts as
            // missing and lends the attachment its id: the data of the message fetched whole then goes into that row.
            while (cursor != null && !attachment.isSaved() && cursor.moveToNext()) {
                if (cursor.isNull(1) && !isTaken(taken, cursor.getLong(0))) {
                    attachment.id = cursor.getLong(0);
                }
            }
            return cursor != null && cursor.getCount() > 0 && !attachment.isSaved();
        }
    }
}
