/*
 * Handles attachments of a message parsed on the device. One check decides from the network state
 * whether inline attachments may load on their own. saveAttachments finds the stored copy of the
 * message and writes each attachment part's body into the stored attachment row with the same file
 * name. Both methods are static and share no state.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.database.Cursor;

import com.android.baseutils.LogUtils;
import com.android.email.provider.Utilities;
import com.android.email.service.HnCustAttachmentServiceUtilsImpl;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Attachment work around a message that was parsed locally (for example after decryption).
 */
public class AttachmentOperationUtils {
    private static final String TAG = "AttachmentOperationUtils";

    private AttachmentOperationUtils() {
    }

    /**
     * Inline attachments load on their own only with a network, and, where auto download is
     * limited, only over Wi-Fi.
     */
    public static boolean isAutoDownloadAllowed(Context context) {
        // Without any network, automatic loading is refused whatever the limit setting.
        if (!HnUtils.isNetworkInfoAvailable(context)) {
            return false;
        }
        // With the limit flag off, any network is enough; with it on, only Wi-Fi is. For example,
        // flag on and mobile data gives false.
        return !HnCustAttachmentServiceUtilsImpl.IS_LIMIT_ATTACHMENT_AUTO_DOWNLOAD
                || HnUtils.isWifiNetwork(context);
    }

    /**
     * Writes the content of the message's attachment parts into the attachment rows that the
     * local copy of the message already has (matched by file name).
     */
    public static void saveAttachments(Context context, Message message, Account account,
            Mailbox mailbox, int loadStatus) {
        // -1 means no stored copy of the message was found; the cursor is closed before any
        // parsing starts.
        long localMessageId = -1;
        try (Cursor cursor = Utilities.queryLocalMessage(context, message, account, mailbox)) {
            if (cursor != null && cursor.moveToFirst()) {
                localMessageId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            }
        }
        if (localMessageId == -1) {
            LogUtils.w(TAG, "saveAttachments->no local message");
            return;
        }
        // collectBodyParts fills both lists, but only parts is read below.
        ArrayList<Part> viewables = new ArrayList<>();
        ArrayList<Part> parts = new ArrayList<>();
        try {
            MimeUtility.collectBodyParts(message, viewables, parts);
            EmailContent.Attachment[] attachments =
                    EmailContent.Attachment.restoreAttachmentsWithMessageId(context, localMessageId);
            // saved marks the rows already written, so two parts with the same name fill two rows
            // rather than overwriting one.
            boolean[] saved = new boolean[attachments.length];
            for (Part part : parts) {
                String name = MimeUtility.getHeaderParameter(part.getContentType(), "name");
                // The name comes from the Content-Type name parameter, else from the
                // Content-Disposition filename parameter; a part with neither matches no row.
                if (name == null) {
                    name = MimeUtility.getHeaderParameter(part.getDisposition(), "filename");
                }
                for (int i = 0; i < attachments.length; i++) {
                    EmailContent.Attachment attachment = attachments[i];
                    if (!saved[i] && part.getBody() != null && name != null
                            && name.equals(attachment.fileName)) {
                        saved[i] = true;
                        try (InputStream in = part.getBody().getInputStream()) {
                            AttachmentUtilities.saveAttachment(context, in, attachment);
                        }
                        // Each part fills at most one row, the first unwritten row whose fileName
                        // equals its name.
                        break;
                    }
                }
            }
        } catch (MessagingException | IOException e) {
            // A parse or stream error ends the whole loop, so rows after the failing part stay
            // unwritten; the error is only logged.
            LogUtils.e(TAG, "saveAttachments->" + e.getMessage());
        }
    }
}
