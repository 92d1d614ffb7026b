/*
 * Copies attachment content into the app's private cache and its external cache, turns content and
 * document URIs into file-system paths, and tests whether such a path lies in the app's external
 * cache folder. The copy routines create a target file, fill it through writeUriToFile or a
 * rename, and on failure hand back null or the input URI unchanged. getFilePathFromUri feeds
 * isFileAtSECEDir, which backs isInternalAttachment. updateAttachmentCacheUris chains the copy,
 * the rename and that check to repoint one attachment and delete another's cached file. No mutable
 * state is kept; the patterns are built once from the package name.
 */
package com.hihonor.emailcommon.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.utility.Utility;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class DataSecUtil {
    private static final String EMULATED_STORAGE_LEGACY = "/storage/emulated/";
    private static final String TAG = "DataSecUtil";
    /**
     * Pattern.matches needs the whole string to fit, e.g.
     * "/storage/emulated/0/Android/data/<package>/cache/a.jpg"; the next pattern also accepts any
     * non-space prefix before "/storage", such as a URI scheme and authority.
     */
    private static final String SECE_PATH_PATTERN = EMULATED_STORAGE_LEGACY + "\\d+/Android/data/" + HnUtils.getPackageName() + "/cache/\\S+";
    private static final String SECE_PATH_PATTERN_WITH_PREFIX = "\\S*" + EMULATED_STORAGE_LEGACY + "\\d+/Android/data/" + HnUtils.getPackageName() + "/cache/\\S+";
    private static final long MIN_LEFT_SPACE = 104857600;
    private static final float LOW_MEMORY_THRESHOLD_FRACTION = 0.25f;

    /**
     * Returns the canonical path of a new ".attachment" file in the private cache holding the
     * content of attachment.contentUri, or null on bad input, low space or a failed copy. Space is
     * checked before copying only when the size is known (> 0), and again afterwards against the
     * real remaining space.
     */
    public static String cacheAttachment(Context context, Attachment attachment) {
        if (context == null || attachment == null || attachment.contentUri == null) {
            return null;
        }
        File file = context.getCacheDir();
        long totalSpace = file.getTotalSpace();
        if (attachment.size > 0) {
            // Predicts the space left after the copy: e.g. 500 MB usable minus a 450 MB attachment
            // leaves 50 MB, which is low on any volume over 200 MB, so nothing is written.
            long usableSpace = file.getUsableSpace() - attachment.size;
            if (isLowMemory(totalSpace, usableSpace)) {
                LogUtils.w(TAG, "cacheAttachmentUri->Low memory (%d/%d). Can't cache attachment", Long.valueOf(usableSpace), Long.valueOf(totalSpace));
                return null;
            }
        }
        File createCacheFile = createCacheFile(context);
        if (createCacheFile == null) {
            LogUtils.w(TAG, "fail to create cache file");
            return null;
        }
        try {
            String canonicalPath = createCacheFile.getCanonicalPath();
            if (writeUriToFile(context, Uri.parse(attachment.contentUri), createCacheFile)) {
                long usableSpace2 = file.getUsableSpace();
                if (isLowMemory(totalSpace, usableSpace2)) {
                    // createTempFile already made the file, so each failure path deletes it rather
                    // than leave an empty or partial file behind.
                    if (!createCacheFile.delete()) {
                        LogUtils.w(TAG, "fail to delete destfile");
                    }
                    LogUtils.w(TAG, "Low memory (%d/%d). Can't cache attachment", Long.valueOf(usableSpace2), Long.valueOf(totalSpace));
                    canonicalPath = null;
                }
                return canonicalPath;
            }
            if (!createCacheFile.delete()) {
                LogUtils.w(TAG, "fail to delete destfile");
            }
            return null;
        } catch (IOException e) {
            LogUtils.w(TAG, "get file uri failed." + e.getMessage());
            return null;
        }
    }

    /**
     * Copies the content at uri to externalCacheDir/<cacheFolderId>/<display name> and returns a
     * file URI for the copy. Every failure returns the input uri itself, so callers always get a
     * usable URI. mkdir creates only the last folder level.
     */
    private static Uri copyCacheFileToExternal(Context context, Uri uri, long cacheFolderId) {
        LogUtils.i(TAG, "copyCacheFileToExternal");
        String fileName = Utility.getFileName(context, uri);
        if (fileName == null) {
            return uri;
        }
        String str = context.getExternalCacheDir().getAbsolutePath() + File.separator + cacheFolderId;
        File file = new File(str);
        // The name comes from the content source, so a name such as "../x" would land outside the
        // folder; this is checked on canonical paths before anything is created.
        if (!isInsideDirectory(file, new File(str, fileName))) {
            LogUtils.w(TAG, "copyCacheFileToExternal -> file name leaves the cache folder");
            return uri;
        }
        if (!file.exists() || !file.isDirectory()) {
            if (!file.mkdir()) {
                LogUtils.w(TAG, "createResizeFile -> failed to create folder");
                return uri;
            }
        }
        File file2 = new File(str, fileName);
        if (writeUriToFile(context, uri, file2)) {
            return Uri.fromFile(file2);
        }
        if (!file2.delete()) {
            LogUtils.w(TAG, "fail to delete file");
        }
        // File.delete fails on a non-empty directory, so the folder is removed only when nothing
        // else is in it.
        if (!file.delete()) {
            LogUtils.w(TAG, "fail to delete folder");
        }
        return uri;
    }

    /**
     * The trailing separator keeps sibling folders out: dir "/c/12" gives prefix "/c/12/", so
     * "/c/123/a" fails while "/c/12/a" passes. Canonical paths resolve ".." and links first; an
     * IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File child) {
        try {
            String dirPath = dir.getCanonicalPath() + File.separator;
            return child.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            LogUtils.w(TAG, "isInsideDirectory -> failed to get canonical path");
            return false;
        }
    }

    /**
     * Streams the content at uri into file in 1 KB chunks and returns true only after a full copy
     * and flush; a read of 0 or -1 ends the loop. On false the file may hold partial data, which
     * callers delete. Each stream closes in its own try, so one close failing does not skip the
     * other.
     */
    private static boolean writeUriToFile(Context context, Uri uri, File file) {
        InputStream openInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            openInputStream = context.getContentResolver().openInputStream(uri);
            fileOutputStream = FileUtils.openOutputStream(file);
            if (openInputStream == null || fileOutputStream == null) {
                LogUtils.w(TAG, "fail to open stream");
                return false;
            }
            long elapsedRealtime = SystemClock.elapsedRealtime();
            byte[] bArr = new byte[1024];
            while (true) {
                int read = openInputStream.read(bArr);
                if (read <= 0) {
                    break;
                }
                fileOutputStream.write(bArr, 0, read);
                // Checked after each chunk; a copy running past one hour (3,600,000 ms) becomes an
                // IOException and returns false.
                if (SystemClock.elapsedRealtime() - elapsedRealtime > 3600000) {
                    throw new IOException("Timed out reading attachment data");
                }
            }
            fileOutputStream.flush();
            return true;
        } catch (IOException e) {
            LogUtils.w(TAG, "cacheAttachmentUri->Failed to cache attachment");
            return false;
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "cacheAttachmentUri->RuntimeException");
            return false;
        } finally {
            if (openInputStream != null) {
                try {
                    openInputStream.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "cacheAttachmentUri->Failed to close stream");
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    LogUtils.w(TAG, "cacheAttachmentUri->Failed to close stream");
                }
            }
        }
    }

    public static void deleteAttachmentCacheFiles(ArrayList<Attachment> arrayList) {
        if (arrayList != null) {
            int size = arrayList.size();
            for (int i = 0; i < size; i++) {
                Attachment attachment = arrayList.get(i);
                if (attachment.getCachedFilePath() != null) {
                    deleteCacheFile(attachment.getCachedFilePath());
                }
            }
        }
    }

    /**
     * A missing file or a failed delete is only logged; the caller gets no result.
     */
    public static void deleteCacheFile(String filePath) {
        if (filePath == null) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            LogUtils.e(TAG, "start to delete cache file ,but file not exist");
            return;
        }
        LogUtils.d(TAG, "start to delete cache file ");
        if (!file.delete()) {
            LogUtils.w(TAG, "failed to delete file");
        }
    }

    private static File createCacheFile(Context context) {
        File cacheDir = context.getCacheDir();
        try {
            // createTempFile appends a generated number to the time-stamp prefix, so two calls in
            // the same second still get distinct files; the file is created empty on disk.
            return File.createTempFile(new SimpleDateFormat("yyyy-MM-dd-kk:mm:ss", Locale.US).format(new Date()), ".attachment", cacheDir);
        } catch (IOException e) {
            LogUtils.w(TAG, "generateCachefile->Failed to get cache file");
            return null;
        }
    }

    /**
     * Reads the "_data" column of the first matching row. Returns null when the cursor is null or
     * empty or the query throws, logging only the exception's class name.
     */
    private static String getFilePathFromMediaProvider(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {"_data"};
        try {
            Cursor query = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (query != null) {
                try {
                    if (query.moveToFirst()) {
                        String string = query.getString(query.getColumnIndexOrThrow("_data"));
                        query.close();
                        return string;
                    }
                } catch (Throwable th) {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                    throw th;
                }
            }
            if (query != null && !query.isClosed()) {
                query.close();
            }
            if (query != null) {
                query.close();
            }
        } catch (SQLiteException | IllegalArgumentException | SecurityException e) {
            LogUtils.e(TAG, "getFilePathFromMediaProvider-> exception: %s", e.getClass().getName());
        } catch (Exception e2) {
            LogUtils.e(TAG, "getFilePathFromMediaProvider-> Unknown exception: %s", e2.getClass().getName());
        }
        return null;
    }

    /**
     * Non-document URIs, or any URI when the platform check fails: "file" yields its path,
     * "content" yields the last segment for the photos authority and a media-provider lookup
     * otherwise, and other schemes yield null. Document URIs are resolved by authority below. Any
     * RuntimeException yields null.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String str = null;
        if (context == null || uri == null) {
            return null;
        }
        try {
            if (!HnUtils.isPlatformSupported() || !DocumentsContract.isDocumentUri(context, uri)) {
                if ("file".equalsIgnoreCase(uri.getScheme())) {
                    return uri.getPath();
                }
                if ("content".equalsIgnoreCase(uri.getScheme())) {
                    return isGooglePhotosUri(uri) ? uri.getLastPathSegment() : HnUtils.getFilePathFromMediaProvider(context, uri);
                }
                LogUtils.w(TAG, "getFilePathFromUri: uri scheme is not match.", uri.getScheme());
                return null;
            }
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                // Document ids look like "<volume>:<relative path>", e.g. "primary:DCIM/a.jpg"
                // becomes "<external storage dir>/DCIM/a.jpg"; other volumes, or sandboxed
                // storage, give null.
                String[] split = documentId.split(":");
                if (split.length < 2) {
                    return null;
                }
                if ("primary".equalsIgnoreCase(split[0]) && !HnUtils.isExternalStorageSandboxed()) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                LogUtils.w(TAG, "type is not primary or isExternalStorageSandboxed " + HnUtils.isExternalStorageSandboxed());
                return null;
            } else if (isDownloadsDocument(uri)) {
                // The downloads document id must be numeric; otherwise NumberFormatException is
                // caught below and null is returned.
                return getFilePathFromMediaProvider(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId).longValue()), null, null);
            } else {
                if (isMediaDocument(uri)) {
                    // E.g. "image:42" queries the images table with "_id=?" bound to "42"; a type
                    // such as "document" is logged and gives null.
                    String[] split2 = documentId.split(":");
                    if (split2.length < 2) {
                        return null;
                    }
                    String str2 = split2[0];
                    Uri uri2 = null;
                    if ("image".equals(str2)) {
                        uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(str2)) {
                        uri2 = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(str2)) {
                        uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        LogUtils.w(TAG, "getFilePathFromUri: can't find file type ", str2);
                    }
                    if (uri2 != null) {
                        str = getFilePathFromMediaProvider(context, uri2, "_id=?", new String[]{split2[1]});
                    }
                    return str;
                }
                LogUtils.w(TAG, "getFilePathFromUri: uri authority is not match.", uri.getAuthority());
                return null;
            }
        } catch (NumberFormatException e) {
            LogUtils.e(TAG, "getFilePathFromUri->NumberFormatException ex: ", e.getMessage());
            return null;
        } catch (RuntimeException e2) {
            LogUtils.e(TAG, "getFilePathFromUri->RuntimeException ex: ", e2.getMessage());
            return null;
        }
    }

    public static boolean isSandboxEnabled() {
        return HnUtils.isIudfSupported();
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * If no path resolves, the raw URI string is matched with the prefix-tolerant pattern instead.
     * The marker string "invalid_path_lack_of_permission" always gives false.
     */
    private static boolean isFileAtSECEDir(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        LogUtils.d(TAG, "isFileAtSECEDir: uri = " + uri);
        String filePathFromUri = getFilePathFromUri(context, uri);
        LogUtils.d(TAG, "isFileAtSECEDir: filePath = " + filePathFromUri);
        if (filePathFromUri == null) {
            return Pattern.matches(SECE_PATH_PATTERN_WITH_PREFIX, uri.toString());
        } else if ("invalid_path_lack_of_permission".equals(filePathFromUri)) {
            LogUtils.e(TAG, "isFileAtSECEDir: invalid path lack of permission");
            return false;
        } else {
            try {
                // Canonicalizing resolves ".." and links, so ".../cache/../../x" cannot match; on
                // IOException the raw path is matched.
                filePathFromUri = new File(filePathFromUri).getCanonicalPath();
            } catch (IOException e) {
                LogUtils.e(TAG, "failed to get file's CanonicalPath ");
            }
            return Pattern.matches(SECE_PATH_PATTERN, filePathFromUri);
        }
    }

    public static boolean isInternalAttachment(Context context, Attachment attachment) {
        if (context == null || attachment == null) {
            LogUtils.e(TAG, "isFileAtSECEDir: context is null or attachment is null");
            return false;
        } else if (attachment.contentUri == null) {
            LogUtils.e(TAG, "isFileAtSECEDir: attachment.mContentUri is null");
            return false;
        } else {
            boolean isFileAtSECEDir = isFileAtSECEDir(context, Uri.parse(attachment.contentUri));
            LogUtils.d(TAG, "isFileAtSECEDir:result = " + isFileAtSECEDir);
            return isFileAtSECEDir;
        }
    }

    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    // Low when usable space drops below a quarter of the total, capped at 100 MB.
    private static boolean isLowMemory(long totalSpace, long usableSpace) {
        // E.g. a 64 GB volume has a 16 GB quarter, so the 100 MB cap applies; a 200 MB volume
        // gives a 50 MB threshold.
        float threshold = totalSpace * LOW_MEMORY_THRESHOLD_FRACTION;
        return usableSpace < Math.min(threshold, MIN_LEFT_SPACE);
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Moves the file at uri's path onto a newly created cache file and returns Uri.parse of its
     * canonical path, a bare path with no scheme. A missing source, failed rename or failed path
     * lookup returns the input uri.
     */
    private static Uri renameResizedImageCacheFile(Context context, Uri uri) {
        File file = new File(uri.getPath());
        File createCacheFile = createCacheFile(context);
        if (file.exists()) {
            if (file.renameTo(createCacheFile)) {
                try {
                    return Uri.parse(createCacheFile.getCanonicalPath());
                } catch (IOException e) {
                    LogUtils.w(TAG, "fail to get cache file path for IOException.");
                    return uri;
                } catch (Exception e2) {
                    LogUtils.w(TAG, "fail to get cache file path for Exception.");
                    return uri;
                }
            } else {
                LogUtils.w(TAG, "fail to rename cache file");
                return uri;
            }
        } else {
            LogUtils.w(TAG, "reNameResizedImageCacheFile->resizeImageUri is not exist");
            return uri;
        }
    }

    /**
     * The external copy must run before the rename, because the rename moves the source away from
     * parse's path. attachment2's cached file is deleted only when attachment2 lies in the
     * external cache folder and its URI differs from attachment's. A step that failed hands its
     * setter the input URI.
     */
    public static void updateAttachmentCacheUris(Context context, Attachment attachment, Attachment attachment2, long cacheFolderId) {
        if (context != null && attachment != null && attachment2 != null && attachment.getContentUri() != null && attachment2.getContentUri() != null) {
            Uri parse = Uri.parse(attachment.getContentUri());
            Uri copyCacheFileToExternal = copyCacheFileToExternal(context, parse, cacheFolderId);
            Uri renameResizedImageCacheFile = renameResizedImageCacheFile(context, parse);
            if (isInternalAttachment(context, attachment2) && !parse.equals(Uri.parse(attachment2.getContentUri()))) {
                LogUtils.i(TAG, "start to delete the original img in inneral cache ");
                deleteCacheFile(attachment2.getCachedFilePath());
            }
            attachment.setContentUri(copyCacheFileToExternal.toString());
            attachment.setCachedFilePath(renameResizedImageCacheFile.toString());
        }
    }
}
