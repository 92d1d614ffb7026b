/*
 * Helpers for email attachments: size limits chosen by protocol and address, MIME type and
 * display-name inference, the raw attachment content uri, copies of attachment data into
 * per-account private files, a private cache or the public Downloads folder, and removal of
 * attachment files that no row refers to. Saving runs through saveAttachment. It writes the data
 * to the raw uri, then asks the email provider through a ContentResolver call whose bundle keys
 * saveAttachmentToCache reads, and finally records size, content uri and uiState on the attachment
 * row. Public copies go through MediaStore when storage is sandboxed; otherwise they become a file
 * under Downloads/email, exposed through DownloadManager or a SecureUriUtils uri. Attachment files
 * live in a per-account directory beside the databases and are named by attachment id.
 * getAttachmentUri caches its base uri in a static field on first use.
 */
package com.android.emailcommon.utility;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SecureUriUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.commons.io.IOUtils;

/**
 * Utility functions for attachment handling.
 */
public class AttachmentUtilities {

    private static final String TAG = "AttachmentUtilities";

    /**
     * MIME types
     */
    public static final String[] ANY_MIME_TYPES = {
        "*/*"
    };

    public static final String[] MEDIA_MIME_TYPES = {
        "image/*",
        "video/*"
    };

    public static final String[] ANY_MIME_TYPES_ALT = {
        "*/*"
    };

    /**
     * NO_MIME_TYPES and EMPTY_MIME_TYPES are both zero-length arrays.
     */
    public static final String[] NO_MIME_TYPES = new String[]{};

    public static final String[] DEFAULT_MIME_TYPES = new String[]{ANY_MIME_TYPES[0]};

    public static final String[] EMPTY_MIME_TYPES = new String[]{};

    /**
     * File extensions that are considered unsafe for attachments.
     */
    public static final String[] BLOCKED_EXTENSIONS = {
        "ade", "adp", "bat", "chm", "cmd", "com", "cpl", "dll", "exe",
        "hta", "ins", "isp", "jse", "lib", "mde", "msc", "msp",
        "mst", "pif", "scr", "sct", "shb", "sys", "vb", "vbe",
        "vbs", "vxd", "wsc", "wsf", "wsh",
    };
    /* download path */
    public static final String DOWNLOAD_RELATIVE_PATH =
            Environment.DIRECTORY_DOWNLOADS + File.separator + "email";

    /**
     * Base of every raw attachment uri; null until the first getAttachmentUri call, after which
     * setBaseUri never replaces it.
     */
    private static Uri attachmentBaseUri = null;

    /**
     * Domains that get the 25 MiB limit in getSizeLimit; isWebmailAddress compares the lowercased
     * part after the single "@" with these entries exactly, so a subdomain such as
     * "mail.yahoo.com" does not match.
     */
    private static final List<String> WEBMAIL_DOMAINS = new ArrayList<String>(Arrays.asList(
            "yahoo.com", "yahoo.cn", "yahoo.com.hk", "yahoo.co.jp", "gmail.com", "googlemail.com",
            "gmail.como", "gmail.comw", "gmail.comi", "gmail.comr", "gmail.comu", "gmail.come",
            "hotmail.com", "hotmail.com.hk"));
    /**
     * Projection for deleteAllCachedAttachmentFiles, which reads this column as a file path.
     */
    private static final String[] CACHED_FILE_COLUMNS = {
            "cachedFile"
    };
    /**
     * Compared with the lowercase, dotless output of getFileExtension, so "Setup.APK" matches.
     */
    private static final String[] INSTALLABLE_EXTENSIONS = {
            "apk"
    };

    /**
     * Throwing keeps the class static-only even if the private constructor is reached through
     * reflection.
     */
    private AttachmentUtilities() {
        throw new UnsupportedOperationException();
    }

    /**
     * Limits in bytes, checked in this order: an EAS account whose address ends with "outlook.com"
     * gets 20 MiB (20,971,520), an address at a listed webmail domain gets 25 MiB, and anything
     * else gets 50 MiB. The webmail check lowercases and splits the address, so it needs a
     * non-null email whenever the first check does not already return.
     */
    public static int getSizeLimit(String protocol, String email) {
        if (isOutlookAttachment(protocol, email)) {
            return 20 * 1024 * 1024;
        } else if (isWebmailAddress(email)) {
            return 25 * 1024 * 1024;
        } else {
            return 50 * 1024 * 1024;
        }
    }

    /**
     * The size limit for an account of the given Android account type (the Exchange type, else
     * a mail account).
     */
    public static int getMaxAttachmentSize(String accountType, String email) {
        // Only the Exchange account type is mapped to the protocol string "eas" before the size
        // lookup; every other type is passed through unchanged as the protocol.
        String protocol = "com.android.email.exchange".equals(accountType) ? "eas" : accountType;
        return getSizeLimit(protocol, email);
    }

    /**
     * Converts an attachment ID into a content:// uri
     */
    public static String getRawUri(Context context, String contentUri,
            long accountId, long attachmentId) {
        // Starts from the generated uri for this account and attachment. A supplied content uri
        // replaces it only when that uri is a RAW uri for a different attachment, or when the
        // chosen uri cannot be opened.
        Uri uri = AttachmentUtilities.getAttachmentUri(accountId, attachmentId);
        if (!TextUtils.isEmpty(contentUri)) {
            try {
                Uri existingUri = Uri.parse(contentUri);
                String lastPathSegment = existingUri.getLastPathSegment();
                if ("RAW".equalsIgnoreCase(lastPathSegment)) { // $NON-NLS-1$
                    // Segment 1 is the attachment id in the layout getAttachmentUri builds. For
                    // example, ".../3/7/RAW" has segments "3", "7", "RAW", so attId is 7; an id
                    // equal to attachmentId keeps the generated uri.
                    long attId = Long.parseLong(existingUri.getPathSegments().get(1));
                    if (attId != attachmentId) {
                        uri = existingUri;
                    }
                }
                // If opening throws FileNotFoundException, the caller's uri is used as given, even
                // when it is not a RAW uri.
                if (!isUriAccessible(context, uri)) {
                    uri = Uri.parse(contentUri);
                }
            } catch (NumberFormatException e) {
                // A non-numeric id segment is only logged, and the generated uri is returned.
                LogUtils.w(TAG, "AttachmentsCursor->getRawUri:ex" + e.getMessage());
            }
        }
        return uri.toString();
    }

    /**
     * Integer division truncates; for example, 26,214,399 bytes gives 24, not 25.
     */
    public static int toMegabytes(int bytes) {
        return bytes / (1024 * 1024);
    }

    /**
     * Walks the message's attachments that are not saved yet and returns true at the first one
     * still counted as unloaded. On the way it deletes or updates attachment rows, so calling it
     * changes the database. A missing message gives false.
     */
    public static boolean hasUnloadedAttachments2(Context context,
            long messageId) {
        Message message = Message.restoreMessageWithId(context, messageId);
        if (message == null) {
            return false;
        }
        for (Attachment att : Attachment.restoreAttachmentsWithMessageId(context, messageId)) {
            if (!att.isSaved(context)) {
                // Mask 6 tests bits 0x2 and 0x4 together; when neither is set, this is the case
                // the log reports as not marked for download.
                int flag = 6;
                if ((att.flags & flag) == 0) {
                    LogUtils.i(TAG, "Unloaded attachment isn't marked for download:  #"
                            + att.id);
                    // A missing account stops the scan with true before this attachment's row is
                    // touched.
                    Account account = Account.restoreAccountWithId(context, message.accountKey);
                    if (account == null) {
                        return true;
                    }
                    // isForward is true when any of bits 0x1, 0x2 or 0x8000000 is set in the
                    // message flags. Such an attachment is skipped when smart send is supported
                    // for the account and message flags; otherwise its row is deleted.
                    boolean isForward = ((message.flags & 2) != 0)
                            || ((message.flags & 0x8000000) != 0) ||
                            ((message.flags & 1) != 0);
                    if (isForward && Utility.isSmartSendSupported(account.flags, message.flags)) {
                        continue;
                    } else {
                        LogUtils.i(TAG,
                                "hasUnloadedAttachments->attachment delete, att.mId:" + att.id);
                        EmailContent.delete(context, Attachment.CONTENT_URI, att.id);
                    }
                } else {
                    // When a mask bit is set, only a stored content uri is cleared; the row itself
                    // stays.
                    if (att.getContentUri() != null) {
                        ContentValues cv = new ContentValues();
                        cv.putNull("contentUri");
                        LogUtils.i(TAG,
                                "hasUnloadedAttachments->attachment update , att.mId:" + att.id
                                + "; cv.size:" + cv.size());
                        EmailContent.update(context,
                                Attachment.CONTENT_URI, att.id,
                                cv);
                    } else {
                        LogUtils.i(TAG, "hasUnloadedAttachments->do nothing");
                    }
                }
                // Reached after either branch above, but not after continue. Bit 0x200 deletes the
                // row and the scan goes on; otherwise the method returns true, even for an
                // attachment whose row the first branch just deleted.
                if ((0x200 & att.flags) != 0) {
                    LogUtils.i(TAG,
                            "hasUnloadedAttachments(FLAG_POLICY_DISALLOWS_DOWNLOAD)"
                                    + "->attachment delete, att.mId:" + att.id);
                    EmailContent.delete(context, Attachment.CONTENT_URI, att.id);
                } else {
                    return true;
                }
            }
        }
        // Reached only when no unsaved attachment hit the return above, which includes a message
        // with no attachments.
        return false;
    }

    /**
     * Attempt to resolve a better, or at least different, content type based on the filename
     * and the existing (reported) content type.
     *
     * @param fileName the file name
     * @param providedMimeType the mime type provided
     * @return providedMimeType or a better mime type
     */
    public static String resolveMimeType(String fileName, String providedMimeType) {
        // Lowercase extension, or null when the name has none (see getFileExtension).
        String extension = getFileExtension(fileName);
        boolean isTextType = "text/plain".equalsIgnoreCase(providedMimeType);
        // A non-empty type from HnUtils for the extension overrides both the reported type and
        // MimeTypeMap.
        String resultType = HnUtils.getMimeTypeByExtension(extension);
        if (TextUtils.isEmpty(resultType)) {
            // 1. if the providedMimeType is
            //    { text/plain | application/octet-stream | application/x-msdownload }
            // 2. if the providedMimeType is empty
            boolean mimeTypeNeedDecide =
                    (isTextType || "application/octet-stream".equalsIgnoreCase(providedMimeType)
                            || "application/x-msdownload".equals(providedMimeType));
            // Only generic or missing reported types are replaced; a specific one such as
            // "image/jpeg" is kept. The "application/x-msdownload" test is case-sensitive, unlike
            // the other two.
            boolean needDecide = mimeTypeNeedDecide || TextUtils.isEmpty(providedMimeType);
            if (needDecide && !TextUtils.isEmpty(extension)) {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                providedMimeType = mime.getMimeTypeFromExtension(extension);
                if (TextUtils.isEmpty(providedMimeType)) {
                    // For text/plain with an unknown extension the result stays empty and becomes
                    // "text/plain" below. Any other type gets a synthesized one; for example,
                    // "data.xyz" reported as "application/octet-stream" gives "application/xyz"
                    // when neither lookup knows "xyz".
                    if (!isTextType) {
                        providedMimeType = "application/" + extension; // $NON-NLS-1$
                    }
                }
            } else if (needDecide) {
                // With no extension, resultType is empty here, so the fallback below decides the
                // result.
                providedMimeType = resultType;
            }
        } else {
            providedMimeType = resultType;
        }
        // The result is never null or empty: a missing type falls back to "text/plain" when that
        // was reported, else to "application/octet-stream".
        if (TextUtils.isEmpty(providedMimeType)) {
            if (isTextType) {
                providedMimeType = "text/plain"; // $NON-NLS-1$
            } else {
                providedMimeType = "application/octet-stream"; // $NON-NLS-1$
            }
        }
        // Lowercased with a fixed locale so results compare the same under any device language.
        return providedMimeType.toLowerCase(Locale.ENGLISH);
    }

    /** The same as resolveMimeType: the type for the file name, given a reported type. */
    public static String inferMimeType(String fileName, String providedMimeType) {
        return resolveMimeType(fileName, providedMimeType);
    }

    /**
     * The name to show for an attachment: the name as given, with the extension of the MIME type
     * added when the name has none, e.g. "photo" with "image/png" gives "photo.png".
     */
    public static String inferDisplayName(String name, String mimeType) {
        // The name comes back unchanged when it already has an extension per getFileExtension, or
        // when the name or type is missing. A name ending in a dot, like "photo.", counts as
        // having no extension.
        if (TextUtils.isEmpty(name) || getFileExtension(name) != null || TextUtils.isEmpty(mimeType)) {
            return name;
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        // A MIME type that MimeTypeMap cannot map leaves the name as given.
        return TextUtils.isEmpty(extension) ? name : name + "." + extension;
    }

    /**
     * The display name a content uri's provider reports, or the last path segment of a file uri;
     * null when neither gives one.
     */
    public static String getDisplayName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getLastPathSegment();
        }
        // try-with-resources closes the cursor and accepts a null cursor from the query, skipping
        // the close; an empty result gives null.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        }
        return null;
    }

    /** The MIME type of the uri's content; see inferMimeTypeForUri. */
    public static String getMimeTypeFromUri(Context context, Uri uri) {
        return inferMimeTypeForUri(context, uri);
    }

    /**
     * Attempt to infer a better, or at least different, content type based on the given
     * {@link Uri}. If unsuccessful, return {@code null}.
     *
     * @param uri the Uri to scan
     * @return mime type or {@code null}
     */
    public static String inferMimeTypeForUri(Context context, Uri uri) {
        String mimeType = null;
        if (context == null || uri == null) {
            LogUtils.w(TAG,
                    "inferMimeTypeForUri->context or uri is null and return");
            return mimeType;
        }
        String scheme = uri.getScheme();
        String path = Utility.getFilePath(context, uri);
        if (HnUtils.isHeicFile(path)) {
            return "image/*";
        }
        // A content uri asks its provider, which may return null. A file uri goes through
        // resolveMimeType with an empty reported type, which never returns null. Any other scheme
        // leaves null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            mimeType = context.getContentResolver().getType(uri);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            mimeType = resolveMimeType(uri.getLastPathSegment(), ""); // $NON-NLS-1$
        }

        if (mimeType == null) {
            LogUtils.w(TAG, "inferMimeTypeForUri->Unable to determine MIME type for uri="
                    + uri);
        }
        return mimeType;
    }


    /**
     * Returns an empty list on failure, or two strings: the byte count written and the new
     * Downloads uri. This is the same shape copyAttachmentToPublicStoragePath returns and
     * saveAttachment checks for.
     */
    private static ArrayList<String> insertAttachmentToMediaDownload(Context context,
            InputStream souceInputStream, Attachment attachment) {
        ArrayList<String> list = new ArrayList<String>();
        if (souceInputStream == null || attachment == null) {
            LogUtils.w(TAG,
                    "insertAttachmentToMediaDownload->InputStream or Attachment is null!");
            return list;
        }
        Uri destUri = AttachmentUtilities
                .createDownloadUri(context, attachment.fileName, attachment.mimeType);
        // createDownloadUri signals failure with Uri.EMPTY, while the MediaStore insert itself can
        // give null, so both are rejected.
        if (destUri != null && !Uri.EMPTY.equals(destUri)) {
            FileOutputStream out = null;
            try {
                out = (FileOutputStream) context.getContentResolver()
                        .openOutputStream(destUri);
                // The count comes from HnUtils.copyStreamToFile; an IOException from opening or
                // copying leaves the list empty.
                int length = HnUtils.copyStreamToFile(souceInputStream, out);
                LogUtils.d(TAG,
                        "insertAttachmentToMediaDownload:" + length + "|" + destUri);
                list.add(String.valueOf(length));
                list.add(destUri.toString());
            } catch (IOException e) {
                LogUtils.e(TAG,
                        "insertAttachmentToMediaDownload->IOException ex: " + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Returns {@code true} for {@code attachment} is installable.
     */
    public static boolean isInstallable(Attachment attachment) {
        // A null attachment is not installable; otherwise its name and type decide.
        if (attachment == null) {
            return false;
        }
        return isAttachmentInstallable(attachment.fileName, attachment.mimeType);
    }

    /**
     * Returns {@code true} for APK attachment.
     */
    public static boolean isAttachmentInstallable(String filename, String mimeType) {
        // Both name and type must be present, so an "app.apk" with an empty type is not
        // installable. With both present, the APK MIME type alone is enough; otherwise the
        // extension must be "apk", as for "Setup.APK" reported as "application/octet-stream".
        if (TextUtils.isEmpty(filename) || TextUtils.isEmpty(mimeType)) {
            return false;
        }
        boolean result = false;
        String extension = AttachmentUtilities.getFileExtension(filename);
        if (AttachmentUtilities.isApkMimeType(mimeType)) {
            result = true;
        } else if (!TextUtils.isEmpty(extension)
                && Utility.arrayContains(INSTALLABLE_EXTENSIONS, extension)) {
            result = true;
        }
        return result;
    }

    private static boolean isOutlookAttachment(String protocol, String email) {
        if (!HnUtils.isEasProtocol(protocol)) {
            return false;
        }
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        email = email.toLowerCase(Locale.ROOT);
        return email.endsWith("outlook.com");
    }

    /**
     * Needs a non-empty name and a MIME type that starts with "image".
     */
    public static boolean isImageAttachment(String fileName, String mimeType) {
        return !TextUtils.isEmpty(fileName)
                && isImageMimeType(mimeType);
    }

    /**
     * Exact, case-sensitive comparison with the APK package type.
     */
    public static boolean isApkMimeType(String mimeType) {
        if ("application/vnd.android.package-archive".equals(mimeType)) {
            return true;
        }
        return false;
    }

    /**
     * Prefix test on the raw string, so "image/png" matches but "Image/png" does not.
     */
    public static boolean isImageMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }
        return mimeType.startsWith("image");
    }

    /**
     * Accessible means openInputStream did not throw FileNotFoundException. Any stream that was
     * opened is closed in the finally block, and a close failure is only logged.
     */
    private static boolean isUriAccessible(Context context, Uri uri) {
        InputStream fileInputStream = null;
        try {
            try {
                fileInputStream = context.getContentResolver().openInputStream(uri);
            } catch (FileNotFoundException e) {
                LogUtils.w(TAG, "AttachmentsCursor->getRawUri:ex" + e.getMessage());
                return false;
            }
            if (fileInputStream == null) {
                return true;
            }
            return true;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                LogUtils.w(TAG, "AttachmentsCursor->getRawUri:ex" + e.getMessage());
            }
        }
    }

    private static boolean isWebmailAddress(String email) {
        email = email.toLowerCase(Locale.ROOT);
        String[] strs = email.split("@"); // $NON-NLS-1$
        if (strs.length == 2) {
            return WEBMAIL_DOMAINS.contains(strs[1]);
        }
        return false;
    }

    /**
     * Reset attachment status if something is wrong.
     * @param context the context
     * @param accountId the account key
     * @param attachmentId the attachment id
     */
    public static void resetAttachmentStatusAfterDelete(Context context, long accountId,
            long attachmentId) {
        // A null context returns without changing anything.
        if (context == null) {
            LogUtils.w(TAG,
                    "resetAttStatusAfterDeleteIfNeeded->context is null and return");
            return;
        }
        // The id passed in is appended to the message-id attachment uri, so the rows returned are
        // those the provider lists under that id.
        Uri uri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI,
                attachmentId);
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        try {
            // Columns are read by position (0 as id, 5 as content uri) from the provider's default
            // projection, so this loop depends on that column order.
            while (c.moveToNext()) {
                long attid = c.getLong(0);
                String contentUri = c.getString(5);
                Uri oldAttUri = AttachmentUtilities.getAttachmentUri(accountId, attid);
                // Only rows whose content uri still points at the raw attachment uri are reset;
                // rows whose uri points elsewhere are left alone.
                if (!oldAttUri.toString().equals(contentUri)) {
                    continue;
                }
                // Clears the uri and sets uiState and uiDownloadedSize to 0, with one update per
                // matching row.
                ContentValues cv = new ContentValues();
                cv.putNull("contentUri");
                cv.put("uiState", 0);
                cv.put("uiDownloadedSize", 0);
                LogUtils.d(TAG,
                        "resetAttStatusAfterDeleteIfNeeded->attachment update , attachmentId:"
                                + attid + "; cv.size:" + cv.size());
                context.getContentResolver().update(
                        ContentUris.withAppendedId(
                                Attachment.CONTENT_URI, attid), cv, null, null);
            }
        } finally {
            // The cursor is closed even if an update throws.
            c.close();
        }
    }

    /**
     * Resolves the given content uri to the path stored in its _data column, if there is one.
     *
     * @param contentResolver the content resolver
     * @param contentUri a possible content URI for an attachment
     * @return original contentUri or the uri parsed from the _data column
     */
    public static Uri resolveAttachmentIdToContentUri(ContentResolver contentResolver,
            Uri contentUri) {
        // Without a resolver the uri is returned as given.
        if (contentResolver == null) {
            LogUtils.w(TAG,
                    "resolveAttachmentIdToContentUri->contentResolver is null and return");
            return contentUri;
        }
        // Reads the _data column; a null cursor, an empty result or a null value all return the
        // input uri.
        Cursor cursor = contentResolver.query(contentUri, new String[] {
                MediaStore.MediaColumns.DATA
        }, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    String data = cursor.getString(0);
                    if (data != null) {
                        // When the stored value is a plain path, the parsed uri has no scheme,
                        // e.g. "/storage/emulated/0/x.pdf".
                        return Uri.parse(data);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return contentUri;
    }

    /**
     * Convert an attachment into an on-disk file and write it to the external download dir.
     * @param context
     * @param in the InputStream
     * @param attachment the attachment
     */
    public static void saveAttachment(Context context, InputStream in, Attachment attachment) {
        // Without a context or attachment nothing is written, not even the failure state.
        if (context == null || attachment == null) {
            LogUtils.w(TAG, "saveAttachment-> context or attachment is null and return");
            return;
        }
        // Row uri that the collected values are written to at the end.
        Uri attachmentUri = ContentUris.withAppendedId(Attachment.CONTENT_URI, attachment.id);
        ContentValues cv = new ContentValues();
        long size = 0;
        // Raw uri in the per-account attachment store; it is the default content uri recorded on
        // the row.
        Uri rawUri = AttachmentUtilities
                .getAttachmentUri(attachment.accountKey, attachment.id);
        String contentUri = rawUri.toString();
        try {
            // The data is written to the raw uri first, and copyFile closes both streams.
            // saveAttachmentToCache, which reads the same bundle keys copyAttachmentToSdcard
            // sends, opens this raw uri as its source, so the raw copy must exist before the
            // provider call.
            OutputStream out = context.getContentResolver().openOutputStream(rawUri);
            if (out != null) {
                size = copyFile(in, out);
            }
            // Any destination other than the private cache ordinal, BOTH included, takes the
            // public path.
            if (attachment.uiDestination != SAVE_TYPE.PRIVATE_CACHE.ordinal()) {
                // Public saves need mounted external storage and a file name; if either is missing
                // the method throws and ends with uiState 1.
                if (!HnUtils.isExternalStorageMounted()) {
                    LogUtils.w(TAG,
                            "Trying to save an attachment without external storage?");
                    throw new IOException();
                }
                if (TextUtils.isEmpty(attachment.fileName)) {
                    LogUtils.w(TAG,
                            "Trying to save an attachment with no name: %d", attachment.id);
                    throw new IOException("Can't save an attachment with no name");
                }
                // The provider's reply decides the outcome. A list of exactly two strings gives
                // the byte count and the public uri; any other non-null list throws; a missing
                // list keeps the raw uri; a null bundle throws.
                Bundle result = copyAttachmentToSdcard(context, attachment,
                        SAVE_TYPE.PUBLIC_DOWNLOADS);
                boolean sucCop = false;
                if (result != null) {
                    ArrayList<String> list = result.getStringArrayList("liststring_copytopublic");
                    if (list != null && 2 == list.size()) {
                        LogUtils.d(TAG, "callProviderToSave suc");
                        // A non-numeric count throws NumberFormatException, which the
                        // RuntimeException handler turns into uiState 1.
                        size = Long.parseLong(list.get(0));
                        contentUri = list.get(1);
                        LogUtils.d(TAG,
                                "callProviderToSave return:" + size + "|" + contentUri);
                        sucCop = true;
                    } else if (list != null) {
                        LogUtils.w(TAG,
                                "Can not save attachment to External, attachmentId = " +
                                        attachment.id);
                        throw new IOException("Can not save attachment to External");
                    } else {
                        contentUri = rawUri.toString();
                    }
                } else {
                    LogUtils.w(TAG,
                            "Can not save attachment to External, attachmentId = " +
                                    attachment.id);
                    throw new IOException("Can not save attachment to External");
                }
                // Only APK attachments keep the public uri as their content uri; every other type
                // points back at the raw copy, even after a successful public copy.
                if (!"application/vnd.android.package-archive".equals(attachment.mimeType)) {
                    contentUri = rawUri.toString();
                }
                // uiDestination 1 and flag bit 0x2000 are stored only when the provider returned
                // both values.
                if (sucCop) {
                    attachment.uiDestination = 1;
                    cv.put("flags", attachment.flags | 0x2000);
                    cv.put("uiDestination",
                            attachment.uiDestination);
                }
            } else {
                // For the private cache the provider's result is ignored, and the row keeps the
                // raw uri.
                contentUri = rawUri.toString();
                copyAttachmentToSdcard(context, attachment, SAVE_TYPE.PRIVATE_CACHE);
            }
            // The caller's Attachment object also receives the chosen uri.
            attachment.contentUri = contentUri;
            cv.put("size", size);
            cv.put("contentUri", contentUri);
            LogUtils.d(TAG,
                    "cv.put(AttachmentColumns.UI_STATE, UIProvider.AttachmentState.SAVED)");
            // Size, uri and uiState 3 are written only when every step above succeeded.
            cv.put("uiState", 3);
        } catch (IOException ioe) {
            // On failure only uiState 1 is stored; the size and content uri on the row stay as
            // they were.
            cv.put("uiState", 1);
            LogUtils.e(TAG, "saveAttachment1->IOException: ", ioe);
        } catch (RuntimeException ioe) {
            cv.put("uiState", 1);
            LogUtils.e(TAG, "saveAttachment1->RuntimeException: ", ioe);
        }
        LogUtils.d(TAG,
                "saveAttachment->attachment update , uri:" + attachmentUri + "; cv.size:"
                + cv.size());
        // The row update runs whether or not the save succeeded.
        context.getContentResolver().update(attachmentUri, cv,
                null, null);
    }

    /** Stores a loaded attachment's data; see saveAttachment. */
    public static void saveAttachmentFile(Context context, InputStream in, Attachment attachment) {
        saveAttachment(context, in, attachment);
    }

    /**
     * Save the attachment to cache.
     * @param context the context
     * @param inputFromEx the InputStream
     * @param accountId the account id
     * @param attachmentId the attachment id
     * @param fileNameWithoutExt the filename without extent
     * @param extention the extend of file
     * @return the list..
     */
    public static List<String> saveAttachmentCache(Context context, InputStream inputFromEx,
            long accountId, long attachmentId, String fileNameWithoutExt, String extention) {
        // Returns [byte count, raw uri] on success, or an empty list on any failure or missing
        // input.
        List<String> list = new ArrayList<String>();
        FileOutputStream out = null;
        InputStream inputFromCache = null;
        if (inputFromEx == null || context == null) {
            LogUtils.w(TAG,
                    "saveAttachmentCache->context is null and return");
            return list;
        }
        try {
            // First copies the stream into the per-account attachment file, then reads it back by
            // opening the raw uri through the ContentResolver to make the cached copy.
            File attFile = Utility.getAttachmentFile(
                    context, accountId, attachmentId);
            if (attFile == null) {
                return list;
            }
            // The reported size is the byte count of this first copy.
            int size = HnUtils.copyStreamToFile(inputFromEx, new FileOutputStream(attFile));
            String attachmentUriString = getAttachmentUri(accountId, attachmentId).toString();
            if (attachmentUriString == null) {
                LogUtils.w(TAG,
                        "saveAttachmentCache->contentUri is null and return");
                return list;
            }
            inputFromCache = context.getContentResolver().openInputStream(
                    Uri.parse(attachmentUriString));
            // The cache destination comes from HnUtils, built from the given name parts; the
            // finished file is then handed to the media scanner.
            File mFileToDest = HnUtils.getCachedAttachmentFile(
                    context, accountId,
                    attachmentId, fileNameWithoutExt,
                    extention);
            out = new FileOutputStream(mFileToDest);
            HnUtils.copyStreamToFile(inputFromCache, out);
            MediaScannerConnection.scanFile(context, new String[] {
                mFileToDest.getCanonicalPath()
            }, null, null);
            list.add(String.valueOf(size));
            list.add(attachmentUriString);
        } catch (IOException ex) {
            LogUtils.w(TAG, "saveAttachmentCache->IOException ex: " + ex.getMessage());
        } catch (RuntimeException ex) {
            LogUtils.w(TAG, "saveAttachmentCache->RuntimeException ex: " + ex.getMessage());
        } finally {
            // Closes the read-back stream and the cache output; each close failure is only logged.
            try {
                if (inputFromCache != null) {
                    inputFromCache.close();
                }
            } catch (IOException ex) {
                LogUtils.w(TAG, "saveAttachmentCache->close inputFromCache" + ex.getMessage());
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                LogUtils.w(TAG, "saveAttachmentCache->close out" + ex.getMessage());
            }
        }
        return list;
    }

    /**
     * Save the attachment to the private cache or to the public downloads,
     * depending on the save destination in the bundle.
     * @param context the context
     * @param bundle the bundle
     * @return the bundle
     */
    public static Bundle saveAttachmentToCache(Context context, Bundle bundle) {
        // A missing context or bundle throws here, unlike the other entry points, which log and
        // return.
        if (context == null || bundle == null) {
            throw new IllegalArgumentException(
                    "saveAttachmentToCache input context or bundle is null!");
        }
        // Bundle getters return 0 or null for missing keys, so a missing id, account or name fails
        // the check below. A missing save_destination reads as 0, the PRIVATE_CACHE ordinal.
        long attId = bundle.getLong("id_of_attachment"); // $NON-NLS-1$
        long accountId = bundle.getLong("accountid_of_attachment"); // $NON-NLS-1$
        String fileName = bundle.getString("filename_of_attachment"); // $NON-NLS-1$
        int saveType = bundle.getInt("save_destination"); // $NON-NLS-1$
        String attachmentType = bundle.getString("mimetype_of_attachment"); // $NON-NLS-1$
        LogUtils.d(TAG, "saveAttachmentToSdcard:" + attId + "|" + accountId + "|" + fileName
                + "|" + saveType + "|" + attachmentType);
        if (attId == 0 || accountId == 0 || fileName == null) {
            LogUtils.w(TAG, "saveAttachmentToCache error,the attachment to save is null");
            return null;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // The source data is read from the raw attachment uri that saveAttachment writes first.
        Uri uri = AttachmentUtilities.getAttachmentUri(accountId, attId);
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            // Private cache success returns an empty bundle and failure returns null; the
            // Attachment built here carries only id, account, name and type.
            if (saveType == SAVE_TYPE.PRIVATE_CACHE.ordinal()) {
                boolean result = copyAttachmentToPrivateStorage(context, inputStream, new Attachment(
                        attId, accountId, fileName, attachmentType));
                if (result) {
                    Bundle bundleReturn = new Bundle(1);
                    return bundleReturn;
                } else {
                    return null;
                }
            } else if (saveType == SAVE_TYPE.PUBLIC_DOWNLOADS.ordinal()) {
                LogUtils.d(TAG, "save to PUBLIC_DOWNLOADS");
                // Public downloads always return a bundle. Its list is empty on failure, which
                // saveAttachment treats as an error because the size is not two.
                ArrayList<String> list = copyAttachmentToDownloads(context,
                        inputStream, new Attachment(
                        attId, accountId, fileName, attachmentType));
                Bundle bundleReturn = new Bundle();
                bundleReturn.putStringArrayList("liststring_copytopublic", list);
                return bundleReturn;
            } else {
                // BOTH and unknown ordinals are only logged, and the method returns null.
                LogUtils.i(TAG,
                        "saveAttachmentToCache->save type is invalid.");
            }
        } catch (FileNotFoundException e) {
            // If the raw uri cannot be opened, the result is also null.
            LogUtils.w(TAG,
                    "saveAttachmentToCache->FileNotFoundException:" + e.getMessage());
        }
        return null;
    }

    /**
     * The first call wins; later calls leave the field as it is, even when they pass a different
     * uri.
     */
    private static void setBaseUri(Uri baseUri) {
        if (AttachmentUtilities.attachmentBaseUri == null) {
            AttachmentUtilities.attachmentBaseUri = baseUri;
        }
    }

    /**
     * Builds two keep lists from every attachment row and deletes everything else: names are kept
     * in the external cache directories, ids in each listed account's attachment directory. A
     * query failure returns before any deletion. An empty table leaves both lists empty, so every
     * plain file in those directories is deleted.
     */
    static void deleteRedundantFiles(Context context, List<Long> accounts) {
        LogUtils.i(TAG, "startDeleteRedundantFiles");
        Cursor c = null;
        ArrayList<String> attachmentIds = new ArrayList<String>();
        ArrayList<String> attachmentFilenameAll = new ArrayList<String>();
        try {
            c = context.getContentResolver().query(
                    Attachment.CONTENT_URI,
                    new String[] {
                            "_id", "fileName",
                            "accountKey", "contentUri"
                    },
                    null, null, null, null);
            if (c == null) {
                return;
            }
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(0);
                    String filename = c.getString(1);
                    long accountkey = c.getLong(c.getColumnIndex("accountKey"));
                    // Cached copies are kept under the name buildUniqueFileName gives; for
                    // example, "report.pdf" of account 3, attachment 7 is kept as
                    // "report-3_7.pdf".
                    String filenameEx = buildUniqueFileName(filename, accountkey, id);
                    String contentUri = c.getString(c.getColumnIndex("contentUri"));
                    Uri tempUri = HnUtils.getTempFileUri(context, filename);
                    // When the row's content uri equals the temp-file uri HnUtils builds from the
                    // plain name, that plain name is kept as well.
                    if (contentUri != null && tempUri != null
                            && contentUri.equals(tempUri.toString())) {
                        // keep the file that the content uri of this attachment points to
                        attachmentFilenameAll.add(filename);
                    }
                    // Ids are kept as decimal strings because getAttachmentFile names files by the
                    // attachment id.
                    attachmentIds.add(Long.toString(id));
                    attachmentFilenameAll.add(filenameEx);
                } while (c.moveToNext());
            }
        } catch (IllegalStateException ex) {
            LogUtils.e(TAG, "startDeleteRedundantFiles exception");
            return;
        } catch (IllegalArgumentException ex) {
            LogUtils.e(TAG, "startDeleteRedundantFiles exception");
            return;
        } catch (SQLException ex) {
            LogUtils.e(TAG, "startDeleteRedundantFiles exception");
            return;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Runs only after the cursor is closed. Accounts are processed one at a time, each against
        // the same id list, which holds ids from every account.
        deleteRedundantFilesInDownloads(context, attachmentFilenameAll);
        int length = accounts.size();
        for (int k = 0; k < length; k++) {
            deleteRedundantAccountFiles(context, accounts.get(k), attachmentIds);
        }
    }

    /**
     * A null or empty account list does nothing; otherwise a new thread runs the sweep, and the
     * caller does not wait for it.
     */
    public static void deleteRedundantFilesAsync(final Context context,
            final List<Long> accounts) {
        if (accounts == null || accounts.size() == 0) {
            LogUtils.i(TAG,
                    "account is empty");
            return;
        }
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                deleteRedundantFiles(context, accounts);

            }
        });
        thread.start();
    }

    /**
     * Delete the given files whose names are not in the list.
     * @param files the files to check
     * @param attachments the names of the files that should remain
     */
    private static void deleteFilesNotIn(File[] files, List<String> attachments) {
        // Null inputs do nothing. Only regular files are considered, so subdirectories survive,
        // and names are compared exactly, case included.
        if (files == null || attachments == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && !attachments.contains(file.getName())) {
                // A failed delete is logged and the loop continues.
                if (!file.delete()) {
                    LogUtils.w(TAG,
                            "failed to delete redundant file " + file.getName());
                }
            }
        }
    }

    /**
     * Delete any files in the external cache directories that are not in the given list.
     * @param context Program context
     * @param attachments The names of the files that should remain.
     */
    private static void deleteRedundantFilesInDownloads(Context context,
            List<String> attachments) {
        // Both the external cache directory and its parent are swept with the same keep list; a
        // missing or non-directory location is skipped.
        File saveFile = HnUtils.getExternalCacheDir();
        if (saveFile != null && saveFile.isDirectory()) {
            deleteFilesNotIn(saveFile.listFiles(), attachments);
        }
        File parentFile = HnUtils.getExternalCacheParentDir();
        if (parentFile != null && parentFile.isDirectory()) {
            deleteFilesNotIn(parentFile.listFiles(), attachments);
        }
    }

    /**
     * listFiles gives null when the directory does not exist, which deleteFilesNotIn treats as
     * nothing to do.
     */
    private static void deleteRedundantAccountFiles(Context context, long accountId,
            List<String> attachments) {
        File[] files = AttachmentUtilities.getAttachmentDirectory(context, accountId)
                .listFiles();
        deleteFilesNotIn(files, attachments);
    }

    /**
     * Add the deny flag to the attachment when the server answers 413 (entity too large).
     */
    public static void addAttachmentDenyFlagIfNeeded(Context context, int respCode,
            long attachmentId) {
        if (context == null) {
            return;
        }
        ContentResolver contentResolver = context.getContentResolver();
        // Only HTTP 413 changes any state; other codes are just logged.
        switch (respCode) {
            case HttpURLConnection.HTTP_ENTITY_TOO_LARGE:
                // A missing row ends the method quietly, with no broadcast.
                Attachment att = Attachment.restoreAttachmentWithId(context, attachmentId);
                if (att == null) {
                    return;
                }
                ContentValues values = new ContentValues();
                // Sets bit 0x800 on the in-memory flags and writes the combined flags back by _id,
                // then sends the load-failed broadcast with code 2.
                att.flags |= 0x800;
                values.put("flags", att.flags);
                LogUtils.d(TAG,
                        "addAttachmentDenyFlagIfNeeded->attachment update , attachmentId:" +
                                attachmentId + "; cv.size:" + values.size());
                contentResolver.update(Attachment.CONTENT_URI,
                        values, "_id =?", new String[] { // $NON-NLS-1$
                        String.valueOf(attachmentId)
                });
                HnUtils.sendAttachmentLoadFailedBroadcast(context, 2);
                break;
            default:
                LogUtils.w(TAG, "addAttachmentDenyFlagIfNeeded->respCode = " + respCode
                        + ", attId = " + attachmentId);
        }
    }

    /** A file uri for the path, e.g. "/a/b.vcf" gives "file:///a/b.vcf"; "" for no path. */
    public static String getFileUriString(String filePath) {
        return TextUtils.isEmpty(filePath) ? "" : Uri.fromFile(new File(filePath)).toString();
    }

    /**
     * Wraps a path as a query parameter on the email provider's cachedFile uri.
     * appendQueryParameter percent-encodes it, so "/data/x.pdf" becomes
     * "...cachedFile?filePath=%2Fdata%2Fx.pdf". An empty path gives "".
     */
    public static String getCachedFileUri(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return "";
        }
        Uri.Builder tmpBuilder = Uri.parse(
                "content://com.android.email.provider/attachment/cachedFile").buildUpon();
        tmpBuilder.appendQueryParameter("filePath", filePath); // $NON-NLS-1$
        return tmpBuilder.build().toString();
    }

    /**
     * copy the attachment to the local public directory or private directory
     * by calling the ContentProvider.
     * @param context the context
     * @param attachment the attachment
     * @param save_type the destination type of attachment save
     */
    private static Bundle copyAttachmentToSdcard(Context context, Attachment attachment,
            SAVE_TYPE save_type) {
        // Null inputs return null, which saveAttachment treats as a failed public copy.
        if (context == null || attachment == null) {
            return null;
        }
        // call ContentProvider to save file
        Bundle bundle = new Bundle();
        // saveAttachmentToCache reads back exactly these keys and the ordinal.
        bundle.putLong("accountid_of_attachment", attachment.accountKey); // $NON-NLS-1$
        bundle.putLong("id_of_attachment", attachment.id); // $NON-NLS-1$
        bundle.putString("filename_of_attachment", attachment.fileName); // $NON-NLS-1$
        bundle.putInt("save_destination", save_type.ordinal()); // $NON-NLS-1$
        bundle.putString("mimetype_of_attachment", attachment.mimeType); // $NON-NLS-1$

        LogUtils.d(TAG,
                "saveAttachmentToSdcard:" + attachment.id + "|"
                + attachment.accountKey + "|" + attachment.fileName + "|" + save_type.ordinal()
                + "|" + attachment.mimeType);

        // The method string is passed exactly as written, and the provider's reply bundle,
        // possibly null, goes straight back to the caller.
        return context
                .getContentResolver().call(EmailContent.CONTENT_URI,
                        "mathod_copy_attachment_to_sdcard", null, bundle); // $NON-NLS-1$
    }

    /**
     * normalizeMimeType
     * @param mimeType
     * @param fileName
     * return 'image/octet-stream' if mimeType isn't the type of image,
     * otherwise just return mimeType.
     */
    public static String normalizeMimeType(String mimeType, String fileName) {
        // With an empty file name the type is returned unchanged, even when it is not an image
        // type.
        if (!TextUtils.isEmpty(fileName) && !isImageMimeType(mimeType)) {
            return "image/octet-stream";
        }
        return mimeType;
    }

    /**
     * Copies the stream to the cache file HnUtils derives from the account, the id and the name
     * split into base and extension, then asks the media scanner to index it. Any IOException or
     * RuntimeException gives false.
     */
    public static boolean copyAttachmentToPrivateStorage(Context context, InputStream sourceInputStream,
            Attachment attachment) {
        if (sourceInputStream == null || attachment == null) {
            LogUtils.d(TAG,
                    "copyAttachmentToPrivateStorage->InputStream or Attachment is null!");
            return false;
        }
        try {
            File mFileToDest = HnUtils.getCachedAttachmentFile(
                    context, attachment.accountKey,
                    attachment.id, HnUtils.getFileNameWithoutExtension(attachment.fileName),
                    HnUtils.getFileExtension(attachment.fileName));
            FileOutputStream destOutputStream = new FileOutputStream(mFileToDest);
            HnUtils.copyStreamToFile(sourceInputStream, destOutputStream);
            MediaScannerConnection.scanFile(context, new String[] {
                mFileToDest.getCanonicalPath()
            }, null, null);
        } catch (IOException e) {
            LogUtils.w(TAG,
                    "copyAttachmentToPrivateStorage->IOException ex: ", e);
            return false;
        } catch (RuntimeException e) {
            LogUtils.w(TAG,
                    "copyAttachmentToPrivateStorage->RuntimeException ex: ", e);
            return false;
        }
        return true;
    }

    public static ArrayList<String> copyAttachmentToDownloads(Context context,
            InputStream sourceInputStream, Attachment attachment) {
        // Sandboxed storage goes through a MediaStore Downloads entry; otherwise the file is
        // written directly under the public Downloads/email folder. Both paths return [byte count,
        // uri] or an empty list.
        if (HnUtils.isExternalStorageSandboxed()) {
            return insertAttachmentToMediaDownload(context, sourceInputStream, attachment);
        } else {
            return copyAttachmentToPublicStoragePath(context, sourceInputStream, attachment);
        }
    }

    private static ArrayList<String> copyAttachmentToPublicStoragePath(Context context,
            InputStream sourceInputStream, Attachment attachment) {
        ArrayList<String> list = new ArrayList<String>();
        if (sourceInputStream == null || attachment == null) {
            LogUtils.d(TAG,
                    "copyAttachmentToPublicStoragePath->InputStream or Attachment is null!");
            return list;
        }
        try {
            // getExternalDownloadFile can throw for a name that leaves the folder, or return null.
            // A null file fails in the FileOutputStream constructor as a RuntimeException, and
            // either case ends in the empty list.
            File destFile = getExternalDownloadFile(attachment.fileName);
            FileOutputStream destOutputStream = new FileOutputStream(destFile);
            int length = HnUtils.copyStreamToFile(
                    sourceInputStream, destOutputStream);
            // The uri is "" when no content uri could be made, but the list still gets two
            // entries.
            String uri = getExternalContentUri(context, destFile, attachment.fileName,
                    attachment.mimeType, length);
            LogUtils.d(TAG,
                    "copyAttachmentToPublicStoragePath:" + length + "|" + uri);
            list.add(String.valueOf(length));
            list.add(uri);
            return list;
        } catch (IOException e) {
            LogUtils.w(TAG,
                    "copyAttachmentToPublicStoragePath->IOException ex: " + e.getMessage());
            return list;
        } catch (RuntimeException e) {
            LogUtils.w(TAG,
                    "copyAttachmentToPublicStoragePath->RuntimeException ex: " + e.getMessage());
            return list;
        }
    }

    /**
     * Returns the byte count, or -1 when either stream is null. Both streams are closed after the
     * copy, so callers must not reuse them. IOUtils.copy reports -1 for copies over
     * Integer.MAX_VALUE bytes.
     */
    public static long copyFile(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            LogUtils.w(TAG, "copyFile-> in or out is null!");
            return -1;
        }
        long size = IOUtils.copy(in, out);
        in.close();
        out.flush();
        out.close();
        return size;
    }

    /**
     * create an contentUri for download
     * @param outputName
     * @param mimeType
     */
    public static Uri createDownloadUri(Context context, String outputName,
            String mimeType) {
        // Without a context or name it returns Uri.EMPTY; otherwise it returns the inserted
        // MediaStore uri, which is null if the insert is refused.
        if (context != null && !TextUtils.isEmpty(outputName)) {
            String fileParentPath;
            try {
                // The on-disk path is used only to pick a free name and check containment; the
                // entry itself is created through MediaStore with a relative path.
                File dir = Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                fileParentPath = dir.getCanonicalPath() +
                        File.separator + "email"; // $NON-NLS-1$
            } catch (IOException e) {
                LogUtils.e(TAG,
                        "fileParentPath err, cannot create the download uri");
                return Uri.EMPTY;
            }
            ContentValues values = new ContentValues(3);
            File desFile = new File(fileParentPath, outputName);
            String fileName = outputName;
            String fileNameRoot;
            String fileNameExtension;
            // The extension is split at the last dot after position 0, so ".bashrc" and "README"
            // are treated as whole names without an extension.
            int indexExt = fileName.lastIndexOf(".");
            if (indexExt > 0) {
                fileNameRoot = fileName.substring(0, indexExt);
                fileNameExtension = fileName.substring(indexExt + 1);
                int index = 0;
                // Collisions are checked against files on disk: "report.pdf" becomes "report
                // (1).pdf", then "report (2).pdf", until a free name is found.
                while (desFile.exists()) {
                    index++;
                    fileName = fileNameRoot + " (" + index + ")." + fileNameExtension;
                    desFile = new File(fileParentPath, fileName);
                }
            } else {
                int index = 0;
                while (desFile.exists()) {
                    index++;
                    // Names without an extension get the counter at the end, e.g. "notes (1)".
                    fileName = outputName + " (" + index + ")";
                    desFile = new File(fileParentPath, fileName);
                }
            }
            try {
                // A name with ".." or separators that resolves outside Downloads/email is refused
                // with Uri.EMPTY.
                if (!isInsideDirectory(new File(fileParentPath), desFile)) {
                    LogUtils.w(TAG, "file name leaves the download directory, "
                            + "cannot create the download uri");
                    return Uri.EMPTY;
                }
            } catch (IOException e) {
                LogUtils.e(TAG,
                        "file path err, cannot create the download uri");
                return Uri.EMPTY;
            }
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // The relative path is Download/email, the same folder whose on-disk names were
            // checked above.
            values.put(MediaStore.Downloads.RELATIVE_PATH,
                    DOWNLOAD_RELATIVE_PATH);
            ContentResolver resolver = context.getContentResolver();
            Uri contentUri = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
            return resolver.insert(contentUri, values);
        }
        LogUtils.w(TAG, "cannot create the download uri");
        return Uri.EMPTY;
    }

    /**
     * Creates a picture entry in the shared media store, under Pictures/email, for an image to be
     * written to; null when the store refuses it.
     */
    public static Uri createMediaStoreUri(Context context, String fileName, String mimeType) {
        // Unlike createDownloadUri, this method searches for no free name and checks nothing
        // before the insert.
        ContentValues values = new ContentValues(3);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
        values.put(MediaStore.Images.Media.RELATIVE_PATH,
                Environment.DIRECTORY_PICTURES + File.separator + "email");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                values);
    }

    /**
     * Delete the entire attachments directory and contents.
     */
    public static void deleteAccountAttachmentDirectory(Context context, long accountId) {
        // Deletes each entry, then the directory itself; both kinds of failure are logged. A
        // subdirectory with content cannot be deleted this way, and it then keeps the directory
        // from being deleted. A missing directory returns at once.
        File dir = getAttachmentDirectory(context, accountId);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!file.delete()) {
                LogUtils.e(TAG,
                        "Failed to delete attachment file " + file.getName());
            }
        }
        if (!dir.delete()) {
            LogUtils.w(TAG, "Failed to delete account directory");
        }
    }

    public static void deleteAllAttachmentFiles(Context context, long accountId,
            long messageId) {
        if (context == null) {
            LogUtils.w(TAG,
                    "deleteAllAttachmentFiles->context is null and return");
            return;
        }
        // Lists the attachment ids for the message and deletes the file named by each id in the
        // given account's directory. Delete results are ignored, so missing files pass silently.
        Uri uri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI,
                messageId);
        Cursor c = context.getContentResolver().query(uri,
                EmailContent.ID_PROJECTION, null, null, null);
        try {
            while (c.moveToNext()) {
                long attachmentId = c.getLong(0);
                File file = getAttachmentFile(context, accountId, attachmentId);
                file.delete();
            }
        } finally {
            c.close();
        }
    }

    public static void deleteAllCachedAttachmentFiles(Context context, long accountId,
            long messageId) {
        if (context == null) {
            LogUtils.w(TAG,
                    "deleteAllCachedAttachmentFiles->context is null and return");
            return;
        }
        Uri uri = ContentUris.withAppendedId(Attachment.MESSAGE_ID_URI,
                messageId);
        // Each cachedFile value is a path that is deleted directly; empty values are skipped.
        Cursor cursor = context.getContentResolver().query(uri, CACHED_FILE_COLUMNS,
                null, null, null);
        try {
            while (cursor.moveToNext()) {
                String filename = cursor.getString(0);
                if (!TextUtils.isEmpty(filename)) {
                    File cachedFile = new File(filename);
                    cachedFile.delete();
                }
            }
        } finally {
            cursor.close();
        }
    }

    public static void deleteAllMailboxAttachmentFiles(Context context, long accountId,
            long mailboxId) {
        if (context == null) {
            LogUtils.w(TAG,
                    "deleteAllMailboxAttachmentFiles->context is null and return");
            return;
        }
        Uri uri = Message.CONTENT_URI;
        String[] projection = Message.ID_COLUMN_PROJECTION;
        // Messages are selected by mailboxKey, and each message's attachment files are deleted
        // under the given account.
        Cursor c = context.getContentResolver().query(uri, projection, "mailboxKey=?",
                new String[] {
                    Long.toString(mailboxId)
                }, null);
        // Delete the attachments of each message in the mailbox.
        try {
            while (c.moveToNext()) {
                long messageId = c.getLong(0);
                deleteAllAttachmentFiles(context, accountId, messageId);
            }
        } finally {
            c.close();
        }
    }

    /**
     * Get the base directory for this Account's attachments.
     * @param context calling context
     * @param accountId the account ID to check.
     */
    public static File getAttachmentDirectory(Context context, long accountId) {
        // A null context falls back to the application context from HnUtils.
        if (context == null) context = HnUtils.getAppContext();
        // The directory sits in the app's database folder; for example, account 5 gives
        // ".../databases/5.db_att". This only builds the path and does not create it.
        return context.getDatabasePath(accountId + ".db_att");
    }

    /**
     * Get attachment file.
     * @param context
     * @param accountId the account ID
     * @param attachmentId the attachment Id
     */
    public static File getAttachmentFile(Context context, long accountId,
            long attachmentId) {
        // Files are named by the decimal attachment id; for example, account 5, attachment 42
        // gives ".../databases/5.db_att/42". deleteRedundantAccountFiles relies on this naming.
        return new File(getAttachmentDirectory(context, accountId),
                Long.toString(attachmentId));
    }

    /**
     * get the attachment uri, 'content://com.android.email.attachmentprovider/accountId/AttId/RAW'
     * @param accountId the account ID
     * @param attachmentId the attachment Id
     */
    public static Uri getAttachmentUri(long accountId, long attachmentId) {
        setBaseUri(Uri.parse("content://com.android.email.attachmentprovider")); // $NON-NLS-1$
        return AttachmentUtilities.attachmentBaseUri.buildUpon()
                .appendPath(Long.toString(accountId))
                .appendPath(Long.toString(attachmentId))
                .appendPath("RAW") // $NON-NLS-1$
                .build();
    }

    /**
     * Builds a name from the file name, account and id: "report.pdf", 3, 7 gives "report-3_7.pdf".
     * Without a dot after position 0, both the prefix and the extension stay empty, so "README"
     * and null both give "-3_7".
     */
    public static String buildUniqueFileName(String destFileName, long accountKey,
            long attachmentId) {
        if (destFileName == null) {
            destFileName = "";
        }
        String fileExtension = "";
        String fileNamePrefix = "";
        int index = destFileName.lastIndexOf('.');
        if (index > 0) {
            fileExtension = destFileName.substring(index);
            fileNamePrefix = destFileName.substring(0, index);
        }
        return fileNamePrefix + '-' + accountKey + '_' + attachmentId + fileExtension;
    }

    /**
     * Returns "" if the canonical path fails or no uri results. The file is scanned first.
     * Non-installable files are registered as a completed download, with the file name as both
     * title and description and a notification shown, and their DownloadManager uri is returned.
     * Installable ones get a uri from SecureUriUtils.
     */
    private static String getExternalContentUri(Context context, File file, String fileName,
            String mimeType, int fileSize) {
        String path = "";
        try {
            path = file != null ? file.getCanonicalPath() : "";
        } catch (IOException e) {
            LogUtils.w(TAG, "get file path failed." + e.getMessage());
            return path;
        }
        // Scan external storage.
        MediaScannerConnection.scanFile(context, new String[] {
            path
        }, null, null);
        boolean isAttInstallable = isAttachmentInstallable(fileName, mimeType);
        LogUtils.d(TAG,
                "getExternalContentUri->isAttachmentInstallable :" + isAttInstallable);
        Uri contentUri = null;
        if (!isAttInstallable) {
            DownloadManager downloadManager = (DownloadManager) context
                    .getSystemService(Context.DOWNLOAD_SERVICE);
            // add file to download
            long id = downloadManager.addCompletedDownload(fileName, fileName, false, mimeType,
                    path, fileSize, true);
            contentUri = downloadManager.getUriForDownloadedFile(id);
        } else {
            Optional<Uri> uriPath = SecureUriUtils.getUriForFile(file);
            if (uriPath.isPresent()) {
                contentUri = uriPath.get();
            }
        }
        LogUtils.d(TAG,
                "getExternalContentUri->uri:" + contentUri);
        return contentUri != null ? contentUri.toString() : "";
    }

    private static File getExternalDownloadFile(String outputName) throws IOException {
        File dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // mkdirs also returns false when the folder already exists, so a false result is only
        // logged; a real failure shows up when the file is opened.
        File mEmailDir = new File(dir, "/email"); // $NON-NLS-1$
        if (!mEmailDir.mkdirs()) {
            LogUtils.d(TAG,
                    "copyAttachmentToPublicStoragePath->getExternalFile->downloads mkdir failed");
        }
        // The unique name comes from HnUtils. A null result skips the containment check and is
        // returned as is.
        File destFile = HnUtils.createUniqueFile(mEmailDir, outputName);
        if (destFile != null && !isInsideDirectory(mEmailDir, destFile)) {
            throw new IOException("File name leaves the download directory");
        }
        return destFile;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops "/Download/email2/a" from passing as inside "/Download/email".
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /** The same as getFileExtension. */
    public static String getFilenameExtension(String fileName) {
        return getFileExtension(fileName);
    }

    // Return the lower case of file extension via its file name.
    public static String getFileExtension(String attachmentName) {
        // Lowercase text after the last dot, or null. A leading or trailing dot gives null, so
        // ".bashrc" and "file." have no extension; "Photo.JPG" gives "jpg" and "a.tar.gz" gives
        // "gz".
        String extension = null;
        int index;
        if (!TextUtils.isEmpty(attachmentName)
                && (index = attachmentName.lastIndexOf('.')) > 0
                && index < attachmentName.length() - 1) {
            extension = attachmentName.substring(index + 1).toLowerCase(Locale.ENGLISH);
        }
        return extension;
    }

    /**
    * Get the max email size for attachment
    * @param account the account
    * @param context the context
    */
    public static int getMaxSize(Account account, Context context) {
        // A missing account or context falls back to the largest limit, 50 MiB.
        if (account != null && context != null) {
            return AttachmentUtilities.getSizeLimit(
                    account.getProtocol(context),
                    account.getEmailAddress());
        } else {
            LogUtils.w(TAG, "getMaxSize error");
            return 50 * 1024 * 1024;
        }
    }

    /**
     * True when a part carries a Content-ID; such a part counts as an attachment unless the body
     * refers to it.
     */
    public static boolean isAttachmentContentId(String contentId) {
        // Only checks that the value is non-empty; null and "" both give false.
        return !TextUtils.isEmpty(contentId);
    }
}
