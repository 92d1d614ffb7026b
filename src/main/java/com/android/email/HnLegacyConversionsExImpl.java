/*
 * When draft sync is enabled and the message sits in a drafts mailbox, uploadAttachments loads the
 * message's stored attachments and appends each one to the given multipart as a base64 MIME body
 * part. isDraftMailBox gates this step, and addAttachmentBodyPart builds one part per attachment.
 * Attachments with neither a content URI nor a cached-file URI are logged and skipped. Parts that
 * carry a content ID are marked inline with a Content-ID header; all other parts are marked as
 * ordinary attachments.
 */
package com.android.email;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.email.mail.internet.AttachmentBinaryBody;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.hihonor.emailcommon.utility.HnUtility;

import java.util.Locale;

public class HnLegacyConversionsExImpl extends HnLegacyConversionsEx {
    private static final String TAG = "HnLegacyConversionsExImpl";

    /**
     * The body streams from the content URI when it is set, otherwise from the cached file URI.
     */
    private static void addAttachmentBodyPart(Context context, MimeMultipart mp,
            EmailContent.Attachment attachment) {
        String uri = attachment.getContentUri();
        if (TextUtils.isEmpty(uri)) {
            uri = attachment.getCachedFileUri();
        }
        if (TextUtils.isEmpty(uri)) {
            LogUtils.w(TAG, "attachment uri is null");
            return;
        }
        AttachmentBinaryBody attachBody = new AttachmentBinaryBody(context, Uri.parse(uri));
        MimeBodyPart bp = new MimeBodyPart(attachBody);
        // The part's size is taken as an int cast of attachment.size, while the
        // Content-Disposition size parameter below carries the full long value.
        bp.setSize((int)attachment.size);
        bp.setHeader("Content-Type", String.format(Locale.ROOT, "%s;%n name=\"%s\"",
                attachment.mimeType, attachment.fileName));
        bp.setHeader("Content-Transfer-Encoding", "base64");
        if (!TextUtils.isEmpty(attachment.contentId)) {
            // The file name is encoded and folded by MimeUtility before being quoted into the
            // filename parameter.
            bp.setHeader("Content-Disposition", "inline;\n filename=\""
                    + MimeUtility.encodeAndFold(attachment.fileName, 11) + "\""
                    + ";\n size=" + Long.toString(attachment.size));
            // Angle brackets wrap the id, the form that cid: references in an HTML body are
            // matched against.
            bp.setHeader("Content-ID", " <" + attachment.contentId + ">");
        } else {
            bp.setHeader("Content-Disposition", "attachment;\n filename=\""
                    + MimeUtility.encodeAndFold(attachment.fileName, 11) + "\""
                    + ";\n size=" + Long.toString(attachment.size));
        }
        mp.addBodyPart(bp);
    }

    /**
     * A null message or a mailbox that cannot be restored yields false, so uploadAttachments adds
     * nothing in those cases.
     */
    private boolean isDraftMailBox(Context context, EmailContent.Message msg) {
        if (msg == null) {
            return false;
        }
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, msg.mailboxKey);
        // 3 is the drafts mailbox type
        return (mailbox != null && mailbox.type == 3);
    }

    @Override
    public void uploadAttachments(Context context, EmailContent.Message localMessage,
            MimeMultipart mimeMultipart) {
        // If either check fails, or no attachments are found, the multipart is left unchanged.
        if (HnUtility.isSyncDraftEnabled() && isDraftMailBox(context, localMessage)) {
            EmailContent.Attachment[] attachments = EmailContent.Attachment.restoreAttachmentsWithMessageId(context,
                    localMessage.id);
            if (attachments == null) {
                return;
            }
            for (EmailContent.Attachment attachment : attachments) {
                addAttachmentBodyPart(context, mimeMultipart, attachment);
            }
        }
    }

}
