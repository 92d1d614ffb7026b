package com.android.email;

import android.content.Context;

import com.android.emailcommon.internet.MimeMessage;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Conversions between the provider's rows and the mail model of the stores.
 */
public class LegacyConversions {
    private LegacyConversions() {
    }

    /**
     * The mailbox type a server folder name suggests: the system mailbox names and the usual
     * English names of drafts, sent, trash and junk folders (last path segment, any case);
     * anything else is a plain mail folder.
     */
    public static int inferMailboxTypeFromName(Context context, String mailboxName) {
        if (mailboxName == null || mailboxName.isEmpty()) {
            return Mailbox.TYPE_MAIL;
        }
        String name = mailboxName;
        int cut = Math.max(name.lastIndexOf('/'), name.lastIndexOf('.'));
        if (cut >= 0 && cut < name.length() - 1 && !"INBOX".equalsIgnoreCase(name)) {
            name = name.substring(cut + 1);
        }
        String lower = name.toLowerCase(Locale.ROOT);
        if ("inbox".equals(lower)) {
            return Mailbox.TYPE_INBOX;
        }
        int[] types = {Mailbox.TYPE_DRAFTS, Mailbox.TYPE_OUTBOX, Mailbox.TYPE_SENT,
                Mailbox.TYPE_TRASH, Mailbox.TYPE_JUNK};
        for (int type : types) {
            if (name.equalsIgnoreCase(Mailbox.getSystemMailboxName(context, type))) {
                return type;
            }
        }
        switch (lower) {
            case "draft":
            case "drafts":
                return Mailbox.TYPE_DRAFTS;
            case "sent":
            case "sent items":
            case "sent mail":
            case "sent messages":
                return Mailbox.TYPE_SENT;
            case "trash":
            case "deleted":
            case "deleted items":
            case "deleted messages":
                return Mailbox.TYPE_TRASH;
            case "junk":
            case "junk e-mail":
            case "junk email":
            case "spam":
            case "bulk mail":
                return Mailbox.TYPE_JUNK;
            default:
                return Mailbox.TYPE_MAIL;
        }
    }

    /**
     * The local message as a MIME message (headers, text and, when asked, its attachments), as
     * it is uploaded to a server folder or saved as an .eml file.
     */
    public static Part buildEnvelopePart(Context context, EmailContent.Message message,
            boolean withAttachments) throws MessagingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Rfc822Output.writeTo(context, message, out, false, true,
                    withAttachments ? null : new ArrayList<EmailContent.Attachment>(), null);
            MimeMessage mimeMessage = new MimeMessage(new ByteArrayInputStream(out.toByteArray()));
            mimeMessage.setUid(message.serverId);
            return mimeMessage;
        } catch (IOException e) {
            throw new MessagingException(MessagingException.IOERROR, e.toString(), e);
        }
    }
}
