/*
 * Builds file-pick intents and turns a picked content Uri into an Attachment record for a draft.
 * loadAttachmentInfo is the entry point: it gets a name, resolves a size, takes a persistable read
 * grant, fills the Attachment, then lets updateAttachmentSize correct the size or swap in a vCard
 * file Uri. Size resolution falls back in steps. Uris with the "mms" authority count their stream
 * bytes; others read the provider's _size column and, for MediaStore, the data file's length;
 * "file" Uris use the path. When no step yields a size, the result becomes maxSize + 1. All
 * methods are static, and the private constructor stops instantiation.
 */
package com.hihonor.mail.conversation;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.Utility;
import com.android.mail.utils.AttachmentUtils;
import com.android.mail.utils.Utils;
import com.hihonor.email.utils.ComposeUtil;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 附件辅助工具类
 */
public class AttachmentHelper {
    private static final String TAG = "AttachmentHelper";

    /**
     * Prefix of the contacts provider's multi-vCard Uri. updateAttachmentSize matches it with
     * startsWith, so any longer Uri under it takes the vCard branch.
     */
    private static final String EMAIL_LOCALE_AS_MULTI_VCARD_URI_STRING = "content://com.android.contacts/"
            + "contacts/as_multi_vcard_large";

    private static final String[] DATA_PROJECTION = new String[] {
        MediaStore.Images.Media.DATA
    };

    private static final String FILE_SIZE_FIELD_NAME = "_size";

    private static final String[] SIZE_PROJECTION = {
        FILE_SIZE_FIELD_NAME
    };

    private AttachmentHelper() {
    }

    /**
     * Multi-select picker intent limited to one package. The string extras are keys understood by
     * that picker: up to 20 items, returned as Uris. mimiType is passed straight to setType.
     */
    public static Intent createMultiPickIntent(String packageName, String mimiType) {
        Intent getContentIntent = new Intent();
        getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
        getContentIntent.setPackage(packageName);
        getContentIntent.putExtra("support-multipick-items", true);
        getContentIntent.putExtra("max-select-count", 20);
        getContentIntent.putExtra("return-uris-for-multipick", true);
        getContentIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType(mimiType);
        return getContentIntent;
    }

    /**
     * Single-item picker intent for any app that handles it. The extra asks the picker for a grant
     * that can be made persistable, which takePersistablePermission relies on later.
     */
    public static Intent createGetContentIntent(String mimiType) {
        Intent getContentIntent = new Intent();
        getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
        getContentIntent.putExtra("android.intent.extra.EXTRA_IS_GRANT_PERSISTABLE_URI_PERMISSION",true);
        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE);
        getContentIntent.setType(mimiType);
        return getContentIntent;
    }

    /**
     * 根据uri获取文件路径
     *
     * @param context 上下文
     * @param mediaUri mediaUri
     * @return 文件路径
     */
    private static String queryDataPath(Context context, final Uri mediaUri) {
        // Returns the DATA column of the first row, or null when there is no row or the query
        // throws. The cursor is closed in finally on every path.
        String dataPath = null;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(mediaUri, DATA_PROJECTION, null, null, null);
            if (cursor.moveToFirst()) {
                dataPath = cursor.getString(0);
            }
        } catch (SQLException | IllegalArgumentException e) {
            LogUtils.w(TAG, "getMmsAttachmentFilePath->Exception e:" + e.getMessage(), e);
        } catch (Exception e) {
            LogUtils.e(TAG, "getMmsAttachmentFilePath-> other Exception",
                    e.getClass().getName());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return dataPath;
    }

    /**
     * 获取文件流大小
     *
     * @param context 上下文
     * @param mediaUri mediaUri
     * @return 文件流大小
     */
    private static int getStreamSize(Context context, final Uri mediaUri) {
        ContentResolver resolver = context.getContentResolver();
        InputStream is = null;
        int count = 0;
        // Counts bytes by reading the stream one byte at a time until -1, so the cost grows with
        // file size. Returns 0 for a null Uri or an unopenable stream. If reading fails partway,
        // it returns the bytes counted so far.
        if (mediaUri == null) {
            return 0;
        }
        try {
            is = resolver.openInputStream(mediaUri);
            while (is.read() != -1) {
                count++;
            }
        } catch (IOException exception) {
            LogUtils.e(TAG, "IOException: read file failed.");
        } catch (Exception ex) {
            LogUtils.e(TAG, "other Exception", ex.getClass().getName());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException exception) {
                    LogUtils.e(TAG,
                            "getAttachmentSize->IOException caught while closing stream");
                }
            }
        }
        return count;
    }

    /**
     * 获取非Mms类附件大小
     *
     * @param context 上下文
     * @param uri uri
     * @return 非Mms附件大小
     */
    private static long getAttachmentSizeWithoutMms(Context context, Uri uri) {
        // -1 means unknown and is returned when there is no row or the query throws.
        // getFileSizeFromUri relies on this to try its fallbacks.
        long size = -1;
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, SIZE_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                size = cursor.getLong(0);
                // A non-positive _size from MediaStore is replaced by the length of the file at
                // the row's DATA path, when that file exists.
                if (size <= 0 && MediaStore.AUTHORITY.equals(uri.getAuthority())) {
                    String dataFilePath = queryDataPath(context, uri);
                    if(!TextUtils.isEmpty(dataFilePath)){
                        File file = new File(dataFilePath);
                        if (file.exists()) {
                            size = file.length();
                        } else {
                            LogUtils.i(TAG, "getAttachmentSizeWithoutMms file is null");
                        }
                    }
                }
            }
        } catch(SQLException | IllegalArgumentException | SecurityException e){
            LogUtils.w(TAG,"getAttachmentSizeWithoutMms->Exception ex:" + e.getMessage(), e );
        } catch(Exception ex){
            LogUtils.e(TAG, "getAttachmentSizeWithoutMms->other exception", ex.getClass().getName());
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return size;
    }

    /**
     * Prefers the provider's display name. If that is empty, it infers one from defaultName with
     * an empty MIME type. It can still return null when both are empty.
     */
    private static String getAttachmentName(Context context, Uri mediaUri, String defaultName) {
        String displayName = null;
        try {
            displayName = AttachmentUtilities.getDisplayName(context, mediaUri);
        } catch (IllegalArgumentException iae) {
            LogUtils.w(TAG, "loadAttachmentInfo-> ", iae);
        }
        if (TextUtils.isEmpty(displayName) && !TextUtils.isEmpty(defaultName)) {
            displayName = AttachmentUtilities.inferDisplayName(defaultName, "");
        }
        return displayName;
    }

    /**
     * 获取文件大小
     *
     * @param context 上下文
     * @param uri uri
     * @param maxSize 分享文件大小
     * @return 文件大小
     */
    public static long getFileSizeFromUri(Context context, Uri uri, int maxSize) {
        long size = 0;
        if (uri == null) {
            LogUtils.w(TAG, "getFileSizeFromUri, uri is null!");
            return size;
        }
        // The "mms" authority is sized by reading the whole stream. All other authorities go
        // through the _size column lookup.
        if ("mms".equals(uri.getAuthority())) {
            size = getMmsAttachmentSize(context, uri);
        } else {
            size = getAttachmentSizeWithoutMms(context, uri);
        }
        // Last lookup for "file" Uris. File.length() gives 0 for a missing file, so such a Uri
        // ends with size 0, not the maxSize + 1 fallback.
        if (size < 0 && "file".equalsIgnoreCase(uri.getScheme())) {
            String filePath = uri.getPath();
            if (filePath != null) {
                File file = new File(filePath);
                size = file.length();
            }
        }
        // An unknown size is reported as just over the limit so callers reject it. For example,
        // maxSize 20971520 gives 20971521.
        if(size < 0){
            LogUtils.w(TAG, "can not get the file size , set to the max");
            size = maxSize + 1;
        }
        return size;
    }

    /**
     * 获取mms文件名称
     *
     * @param context 上下文
     * @param mediaUri mediaUri
     * @return mms文件名称
     */
    private static String getMmsDisplayName(Context context, Uri mediaUri) {
        String fileName = null;
        String filePath = queryDataPath(context, mediaUri);
        fileName = ComposeUtil.getFileNameFromPath(filePath);
        return fileName;
    }

    private static long getMmsAttachmentSize(Context context, Uri mediaUri) {
        int size = getStreamSize(context, mediaUri);
        // A zero-byte stream becomes -1, so getFileSizeFromUri treats it as unknown and returns
        // maxSize + 1.
        size = size > 0 ? size : -1;
        return size;
    }

    /**
     * 加载附件信息
     *
     * @param context 上下文
     * @param mediaUri mediaUri
     * @param defaultName 默认名称
     * @param maxSize 文件大小
     * @return 附件信息
     */
    public static Attachment loadAttachmentInfo(Context context, Uri mediaUri, String defaultName,
            int maxSize) {
        // Returns null on null input. Callers must handle a null Attachment on this path and on
        // the permission path below.
        if (context == null || mediaUri == null) {
            LogUtils.w(TAG, "loadAttachmentInfo-->direct return (content or uri == null)");
            return null;
        }
        String name = null;
        if ("mms".equals(mediaUri.getAuthority())) {
            name = getMmsDisplayName(context, mediaUri);
        } else {
            name = Utility.getFileNameFromUri(context, mediaUri);
            // Utility returns this sentinel name when it lacks permission to read the Uri. The
            // attachment is dropped by returning null.
            if ("invalid_path_lack_of_permission".equals(name)) {
                LogUtils.w(TAG, " loadAttachmentInfo no permission error,return");
                return null;
            }
        }
        long size = -1;
        size = getFileSizeFromUri(context, mediaUri, maxSize);
        // Taken before the record is built, so a document Uri stays readable after this call
        // returns.
        takePersistablePermission(context, mediaUri);

        Attachment result = new Attachment();
        // fileName gets the normalized name, but displayName below is computed from the raw name.
        result.fileName = normalizeRecordingName(name);
        result.contentUri = mediaUri.toString();
        result.mimeType = AttachmentUtilities.inferMimeTypeForUri(context, mediaUri);
        result.size = size;
        result.displayName = getAttachmentName(context, mediaUri, name);
        result.state = 3;
        result.downloadedSize = (int) size;
        result.location = 1;
        // Runs last, so it can overwrite size and contentUri set above.
        updateAttachmentSize(context, result, mediaUri, defaultName);
        return result;
    }

    /**
     * Applies only to names ending in "amr" that contain a full-width colon. It removes every such
     * colon and adds a prefix, e.g. "10：30.amr" becomes "Recording_1030.amr".
     */
    private static String normalizeRecordingName(String name) {
        // 如果文件名中存在：则去掉：
        if (name != null && name.contains("：") && name.endsWith("amr")) {
            name = "Recording_" + name.replace("：", "");
        }
        return name;
    }

    private static void takePersistablePermission(Context context, Uri mediaUri) {
        // Only for document Uris, and only when Utils reports persistable grants are supported. A
        // SecurityException is logged, and the attachment is still built.
        if (Utils.isPersistableUriSupported()) {
            if (DocumentsContract.isDocumentUri(context, mediaUri)) {
                try {
                    context.getContentResolver().takePersistableUriPermission(mediaUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } catch (SecurityException securityException) {
                    LogUtils.e(TAG, "Failed to take permission, for URI:" + mediaUri.toString()
                            + " info:"+securityException.getMessage());
                }
            }
        }
    }

    private static void updateAttachmentSize(Context context, Attachment result, Uri mediaUri,
            String defaultName) {
        // Makes no change unless AttachmentUtils decides this Uri and default name need a size
        // update.
        if(!AttachmentUtils.needUpdateSize(context.getContentResolver(), mediaUri, defaultName)){
            return;
        }
        // For non-vCard Uris, a size that is still zero or negative is replaced by a full stream
        // byte count.
        if (!mediaUri.toString().startsWith(EMAIL_LOCALE_AS_MULTI_VCARD_URI_STRING)) {
            if(result.size <= 0){
                result.size = getStreamSize(context,mediaUri);
            }
        } else {
            // The vCard info must have exactly two elements. The first is parsed as a size,
            // keeping the current size if parsing fails. The second becomes the new contentUri as
            // a file Uri string. Any other length leaves the record unchanged.
            String[] attachmentInfo = AttachmentUtils.getVcardInfo(context, mediaUri);
            if (attachmentInfo.length == 2) {
                if(result.size <= 0){
                    result.size = HnUtils.parseLongOrDefault(attachmentInfo[0], result.size);
                }
                result.contentUri = AttachmentUtilities.getFileUriString(attachmentInfo[1]);
            }
        }
    }
}
