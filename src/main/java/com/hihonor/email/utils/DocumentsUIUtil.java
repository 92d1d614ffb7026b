package com.hihonor.email.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;
import com.hihonor.android.provider.DownloadsEx;
import com.hihonor.emailcommon.utility.HnUtils;

import java.util.regex.PatternSyntaxException;

/**
 * Util class for DocumentsUI
 */
public class DocumentsUIUtil {

    private DocumentsUIUtil() {
    }

    private static Uri convertDocumentsUriSafely(Context context, Uri uri) {
        Uri originUri = uri;
        // Any exception during conversion returns the uri unchanged. For example, a document id
        // without ':' makes split[1] throw.
        try {
            return convertDocumentsUriInternal(context, uri);
        } catch (PatternSyntaxException patternSyntaxException) {
            LogUtils.e("HwDrm",
                    "convertDocumentsUri->ex:" + patternSyntaxException.getMessage());
        } catch (Exception e) {
            LogUtils.e("HwDrm", "convertDocumentsUri->ex:", e);
        }
        return originUri;
    }

    /**
     * Change uri starting with content to uri starting with file
     *
     * @param context context
     * @param uri     the uri to changed
     * @return Uri
     */
    private static Uri convertDocumentsUriInternal(Context context, Uri uri) {
        LogUtils.d("HwDrm", "convertDocumentsUri->uri:" + uri);
        String path = "";
        if (isExternalStorageDocument(uri)) {
            // Example: "primary:Download/a.pdf" maps to "<external storage dir>/Download/a.pdf".
            // Any other volume, or sandboxed storage, leaves the path empty.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0]) && !HnUtils.isExternalStorageSandboxed()) {
                path = Environment.getExternalStorageDirectory() + "/" + split[1];
            } else {
                String msg = "type is not primary or isExternalStorageSandboxed "
                        + HnUtils.isExternalStorageSandboxed();
                LogUtils.w("HwDrm", msg);
            }
        } else if (isDownloadsDocument(uri)) {
            String id = DocumentsContract.getDocumentId(uri);
            try {
                // Only a numeric id can be looked up in the public downloads table. Any other id
                // leaves the path empty.
                long publicLongId = Long.parseLong(id);
                Uri contentUri = ContentUris.withAppendedId(
                        DownloadsEx.Impl.getPubliclyAccessibleDownloadsUri(), publicLongId);
                path = queryDataPath(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                String msg = "convertDocumentsUriInternal->e:" + e.getMessage();
                LogUtils.w("HwDrm", msg);
            }
        } else if (isMediaDocument(uri)) {
            // Example: "image:42" queries the images table for _id=42. Types other than image,
            // video or audio are not queried.
            final String[] split = DocumentsContract.getDocumentId(uri).split(":");
            final String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            if (contentUri != null) {
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                    split[1]
                };
                path = queryDataPath(context, contentUri, selection, selectionArgs);
            }
        } else {
            LogUtils.d("HwDrm", "convertDocumentsUri-> do nothing");
        }
        // An empty or null path, from any branch, returns the original content uri.
        if (TextUtils.isEmpty(path)) {
            LogUtils.w("HwDrm", "convertDocumentsUri->path is empty, return orgin uri");
            return uri;
        }
        Uri convertUri = Uri.parse("file://" + path);
        LogUtils.d("HwDrm", "convertDocumentsUri->resultUri:" + convertUri);
        return convertUri;
    }

    /**
     * Convert Uri from Document scheme to File scheme
     *
     * @param context Context Object
     * @param uri     Uri which will be converted
     * @return File scheme Uri
     */
    public static Uri convertUri(Context context, Uri uri) {
        if (uri == null || context == null) {
            LogUtils.w("HwDrm", "convertUri-> uri or context is null, return directly.");
            return uri;
        }
        // Converts only document URIs, and only on API 19 or later; anything else is
        // returned unchanged.
        if (Utils.isPersistableUriSupported() && DocumentsContract.isDocumentUri(context, uri)) {
            return convertDocumentsUriSafely(context, uri);
        }
        return uri;
    }

    /**
     * Get file path with some suggested uri with query get
     *
     * @param context       context
     * @param contentUri    uri with content scheme
     * @param selection     query selection
     * @param selectionArgs query selectionArgs
     * @return String file path, or null if none was found
     */
    private static String queryDataPath(final Context context, final Uri contentUri,
                                        final String selection, final String[] selectionArgs) {
        // Returns the _data value of the first row. It returns null for a null cursor, no rows or
        // an SQLiteException. Other exceptions propagate, and the cursor is closed in every case.
        Cursor cursor = null;
        final String columnConstant = "_data";
        final String[] projection = {
            columnConstant
        };
        try {
            cursor = context.getContentResolver().query(contentUri, projection, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(columnConstant);
                return cursor.getString(columnIndex);
            }
        } catch (SQLiteException ex) {
            LogUtils.e("HwDrm", "cannot query media provider: " + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
