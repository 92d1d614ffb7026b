package com.android.emailcommon.security;

import android.content.Context;
import android.net.Uri;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.hihonor.emailcommon.utility.HnUtility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * SMIME utility class to help retrieve attachments and other methods that
 * help with S/MIME data.
 */
public class SmimeUtilities {
    /** The content provider Uri for the S/MIME data */
    public static final Uri CONTENT_URI =
            Uri.parse("content://com.android.email.smimeprovider");

    /** See isBigFileSaving. */
    private static volatile boolean sBigFileSaving;

    /**
     * Throwing here also stops reflective instantiation of this static-only class.
     */
    private SmimeUtilities() {
        throw new UnsupportedOperationException();
    }

    /**
     * Delete all files from the SMIME dir.
     */
    public static void deleteSmimeFiles(Context context, long accountId) {
        // getSmimeDir creates the directory when absent, so this call may create it just before
        // deleting it.
        File smimeDir = getSmimeDir(context, accountId);
        File[] files = smimeDir.listFiles();
        // listFiles returns null when the path is not a readable directory, so there is nothing to
        // delete.
        if (files == null) {
            return;
        }
        // Only direct children are deleted. The directory delete below fails if any remain, and
        // each failure is only logged.
        for (File file : files) {
            if (!file.delete()) {
                LogUtils.d("SmimeUtilities",
                        "Failed to delete S/MIME file " + file.getName());
            }
        }
        // Remove the S/MIME directory
        if (!smimeDir.delete()) {
            LogUtils.d("SmimeUtilities", "Failed to delete S/MIME directory "
                    + smimeDir.getName());
        }
    }

    /**
     * Delete attachment file correpsonding to the attachment id
     */
    public static void deleteAttachmentFile(Context context, long accountId, long attachmentId) {
        // The attachment id is passed where getSmimeFile takes a message id, so both share one
        // file name space per account.
        final File attachmentFile = getSmimeFile(context, accountId, attachmentId);
        if (attachmentFile.exists()) {
            final boolean ret = attachmentFile.delete();
            if (!ret) {
                LogUtils.i("HnEmailTag", "Failed to delete attachmentFile");
            }
        }
    }

    /**
     * Get a Uri for the encoded message
     */
    public static Uri getEncodeUri(long messageId) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(messageId))
                .appendPath("ENCODE").build();
    }

    /**
     * Get the S/MIME provider directory for an account; creates the directory
     * if necessary.
     */
    public static File getSmimeDir(Context context, long accountId) {
        // The directory sits beside the account databases. For example, account 3 gives
        // "3.db_smime" in the databases directory.
        File dir = context.getDatabasePath(accountId + ".db_smime");
        if (!dir.exists()) {
            // mkdir creates only the last level. A failure is only logged, and the File is still
            // returned.
            if (!dir.mkdir()) {
                LogUtils.d("SmimeUtilities", "Failed to create smime dir");
            }
        }
        return dir;
    }

    /**
     * Get the file for the specified S/MIME data
     */
    public static File getSmimeFile(Context context, long accountId, long messageId) {
        File accountDir = getSmimeDir(context, accountId);
        return new File(accountDir, Long.toString(messageId));
    }

    /**
     * Get a Uri for the entire message.
     */
    public static Uri getMessageUri(long messageId) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(messageId)).build();
    }

    /**
     * Returns true if the Part is of type multipart/signed or application/pkcs7-signature type
     * (clear text signing) of S/MIME
     */
    public static boolean isClearTextSigned(final Part part) {
        if (part == null) {
            LogUtils.i("SmimeUtilities", "isClearTextSigned->part is null and return");
            return false;
        }
        boolean isSigned = false;
        try {
            // A MessagingException leaves the result false, so a part whose type cannot be read
            // counts as not signed.
            isSigned = part.isMimeType("multipart/signed") ||
                    part.isMimeType("application/pkcs7-signature") ||
                    part.isMimeType("application/x-pkcs7-signature");
        } catch (MessagingException ex) {
            // catch exception and continue
        }
        return isSigned;
    }

    /**
     * Returns true if the Part is of type application/pkcs7-mime with smime-type enveloped-data
     */
    public static boolean isEnvelopedData(final Part part) {
        if (part == null) {
            LogUtils.i("SmimeUtilities", "isEnvelopedData->part is null and return");
            return false;
        }
        boolean isEnvelopedData = false;
        try {
            // Both the pkcs7-mime type and the smime-type parameter must match. The parameter
            // value alone separates this from isOpaqueSigned.
            isEnvelopedData = (part.isMimeType("application/pkcs7-mime") ||
                    part.isMimeType("application/x-pkcs7-mime")) &&
                    "enveloped-data"
                    .equals(MimeUtility.getHeaderParameter(part.getContentType(), "smime-type"));
        } catch (MessagingException ex) {
            // catch exception and continue
        }
        return isEnvelopedData;
    }

    /**
     * Returns true if the Part is of type application/pkcs7-mime (opaque signing) of S/MIME
     */
    public static boolean isOpaqueSigned(final Part part) {
        if (part == null) {
            LogUtils.i("SmimeUtilities", "isOpaqueSigned->part is null and return");
            return false;
        }
        boolean opaqueSigned = false;
        try {
            opaqueSigned = (part.isMimeType("application/pkcs7-mime") ||
                    part.isMimeType("application/x-pkcs7-mime")) &&
                    "signed-data".equals(MimeUtility.getHeaderParameter(part.getContentType(),
                            "smime-type"));
        } catch (MessagingException ex) {
            // catch exception and continue
        }
        return opaqueSigned;
    }

    /**
     * Returns true if the Part is S/MIME signed. (clear text or opaque)
     */
    public static boolean isSigned(final Part part) {
        // A null part gives false through both checks.
        return isClearTextSigned(part) || isOpaqueSigned(part);
    }

    /**
     * Returns true if the Part is of S/MIME type. (signed or enveloped)
     */
    public static boolean isSmime(final Part part) {
        return isSigned(part) || isEnvelopedData(part);
    }

    public static boolean isHnSmimeEnabled() {
        return HnUtility.isSmimeEnabled();
    }

    /** Whether S/MIME is switched on for this build; the same setting as isHnSmimeEnabled. */
    public static boolean isSmimeEnabled() {
        return HnUtility.isSmimeEnabled();
    }

    /** Returns true if the Part is S/MIME encrypted (application/pkcs7-mime enveloped-data). */
    public static boolean isEncrypted(final Part part) {
        return isEnvelopedData(part);
    }

    /**
     * Returns true for a multipart/signed part and for its application/(x-)pkcs7-signature part,
     * the two parts of a clear text signature.
     */
    public static boolean isSignatureType(final Part part) {
        return isClearTextSigned(part);
    }

    /** Returns true if the message is signed or encrypted with S/MIME. */
    public static boolean isSmimeMessage(final Part message) {
        return isSmime(message);
    }

    /**
     * True while an Exchange fetch writes an S/MIME body too big for memory to a file; the fetch
     * parser then stops reading the rest of that fetch.
     */
    public static boolean isBigFileSaving() {
        return sBigFileSaving;
    }

    public static void setBigFileSaving(boolean saving) {
        sBigFileSaving = saving;
    }
    /**
     * Read the received S/MIME data from the content provider and write to the output stream
     */
    public static void writeSmimeMessage(Context context, long messageId, OutputStream outputStream)
            throws MessagingException {
        // A null context or stream returns silently, without writing or throwing.
        if (context == null || outputStream == null) {
            LogUtils.i("SmimeUtilities", "writeSmimeMessage->part is null and return");
            return;
        }
        // The caller's stream is wrapped and flushed but never closed here, so the caller keeps
        // ownership of it.
        final OutputStream bufferedOut = new BufferedOutputStream(outputStream, 1024);
        BufferedInputStream bufferedStream = null;
        try {
            final InputStream content = context.getContentResolver()
                    .openInputStream(getEncodeUri(messageId));
            bufferedStream = new BufferedInputStream(content, 1024);
            IOUtils.copy(bufferedStream, bufferedOut);
            bufferedOut.flush();
        } catch (IOException ioe) {
            LogUtils.e("SmimeUtilities", "Failed to write SMIME message", ioe);
            throw new MessagingException(21, ioe.getMessage(), ioe);
        } finally {
            // Only the input side is closed. Closing the buffered stream also closes the provider
            // stream beneath it.
            IOUtils.closeQuietly(bufferedStream);
        }
    }
}
