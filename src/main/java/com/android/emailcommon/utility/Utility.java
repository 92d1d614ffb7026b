package com.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.TempDirectory;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.hihonor.emailcommon.utility.HnUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Helpers shared by the app and the sync code: cursor shortcuts, date formats of the mail
 * protocols, file names of content URIs and the like.
 */
public final class Utility {
    private static final String TAG = "Utility";

    /** Returned by the file helpers when the provider refused access to the URI. */
    private static final String INVALID_PATH_LACK_OF_PERMISSION =
            "invalid_path_lack_of_permission";

    /** The date-time form Exchange uses, e.g. 2010-02-25T01:23:45.000Z (UTC). */
    private static final String EMAIL_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    /** Account flag: the server forwards and replies with the original attached (smart send). */
    private static final int ACCOUNT_FLAG_SUPPORTS_SMART_FORWARD = 0x80;

    /** Message flags that mark a reply or a forward. */
    private static final int MESSAGE_FLAGS_REPLY_OR_FORWARD = 0x1 | 0x2 | 0x8000000;

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static Handler sMainThreadHandler;

    private Utility() {
    }

    public static synchronized Handler getMainThreadHandler() {
        if (sMainThreadHandler == null) {
            sMainThreadHandler = new Handler(Looper.getMainLooper());
        }
        return sMainThreadHandler;
    }

    /** Cancels a task that has not finished, interrupting it. */
    public static void cancelTask(AsyncTask<?, ?, ?> task) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            task.cancel(true);
        }
    }

    public static <T> boolean arrayContains(T[] array, T item) {
        if (array == null) {
            return false;
        }
        for (T element : array) {
            if (element == null ? item == null : element.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /** The bytes read as UTF-8. */
    public static String bytesToString(byte[] bytes) {
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    // ---- ids ----

    /** A new unique id string. */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }

    /** A new unique Message-ID header value, "<...@...>". */
    public static String generateMessageId() {
        return "<" + UUID.randomUUID().toString().replace("-", "") + "."
                + System.currentTimeMillis() + "@email.android.com>";
    }

    // ---- network ----

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Same as {@link #isNetworkConnected}, but a null context counts as no network. */
    public static boolean isNetworkAvailable(Context context) {
        return context != null && isNetworkConnected(context);
    }

    // ---- dates ----

    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format;
    }

    /** The time in Exchange's form, e.g. 2010-02-25T01:23:45.000Z. */
    public static String formatDateTime(long millis) {
        return utcFormat(EMAIL_DATE_TIME_FORMAT).format(new Date(millis));
    }

    /** Reads Exchange's form, e.g. 2010-02-25T01:23:45.000Z, with or without the millis. */
    public static long parseEmailDateTimeToMillis(String date) throws ParseException {
        if (date == null) {
            throw new ParseException("null date", 0);
        }
        String pattern = date.indexOf('.') > 0 ? EMAIL_DATE_TIME_FORMAT : "yyyy-MM-dd'T'HH:mm:ss'Z'";
        return utcFormat(pattern).parse(date).getTime();
    }

    /**
     * Reads the compact form of iCalendar and Exchange: 20100225T012345Z (UTC), 20100225T012345
     * (read as UTC too) or a date alone, 20100225 (its UTC midnight).
     */
    public static GregorianCalendar parseDateTimeToCalendar(String date) throws ParseException {
        if (date == null || (date.length() != 8 && date.length() != 15 && date.length() != 16)) {
            throw new ParseException("Unexpected date-time: " + date, 0);
        }
        String pattern = date.length() == 8 ? "yyyyMMdd"
                : date.length() == 15 ? "yyyyMMdd'T'HHmmss" : "yyyyMMdd'T'HHmmss'Z'";
        SimpleDateFormat format = utcFormat(pattern);
        format.setLenient(false);
        GregorianCalendar calendar = new GregorianCalendar(UTC);
        calendar.setTime(format.parse(date));
        return calendar;
    }

    /** {@link #parseDateTimeToCalendar} as milliseconds. */
    public static long parseDateTimeToMillis(String date) throws ParseException {
        return parseDateTimeToCalendar(date).getTimeInMillis();
    }

    // ---- cursors ----

    /**
     * The given column of the first row of a query as a string, or null when there is no row.
     */
    public static String getFirstRowValue(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                sortOrder);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(column) : null;
        } finally {
            c.close();
        }
    }

    /** The given column of the first row as a long, or the default when there is no row. */
    public static Long getFirstRowLong(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column,
            Long defaultValue) {
        Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                sortOrder);
        if (c == null) {
            return defaultValue;
        }
        try {
            return c.moveToFirst() && !c.isNull(column) ? c.getLong(column) : defaultValue;
        } finally {
            c.close();
        }
    }

    /** The given column of the first row as an int, or the default when there is no row. */
    public static Integer getFirstRowInt(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column,
            Integer defaultValue) {
        Long value = getFirstRowLong(context, uri, projection, selection, selectionArgs,
                sortOrder, column, null);
        return value == null ? defaultValue : Integer.valueOf(value.intValue());
    }

    /** Same as {@link #getFirstRowLong}, unboxed. */
    public static long getLongValue(Context context, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, int column,
            long defaultValue) {
        return getFirstRowLong(context, uri, projection, selection, selectionArgs, sortOrder,
                column, defaultValue);
    }

    /** The given columns of the row with this id, as strings; null when there is no such row. */
    public static String[] getRowColumns(Context context, Uri baseUri, long id,
            String... columns) {
        Cursor c = context.getContentResolver().query(baseUri, columns, "_id=?",
                new String[] {Long.toString(id)}, null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            String[] values = new String[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = c.getString(i);
            }
            return values;
        } finally {
            c.close();
        }
    }

    // ---- accounts and messages ----

    /**
     * The account that uses this e-mail address, or null.
     *
     * @param ignoreCase compare the address without regard to case
     */
    public static Account findExistingAccount(Context context, String emailAddress,
            boolean ignoreCase) {
        String selection = ignoreCase ? "emailAddress=? COLLATE NOCASE" : "emailAddress=?";
        Long id = getFirstRowLong(context, Account.CONTENT_URI, EmailContent.ID_PROJECTION,
                selection, new String[] {emailAddress}, null, 0, -1L);
        return id == -1L ? null : Account.restoreAccount(context, id);
    }

    /** True when a reply or forward of this account may leave the original's attachments to the
     * server (Exchange smart reply/forward). */
    public static boolean isSmartSendSupported(int accountFlags, int messageFlags) {
        return (accountFlags & ACCOUNT_FLAG_SUPPORTS_SMART_FORWARD) != 0
                && (messageFlags & MESSAGE_FLAGS_REPLY_OR_FORWARD) != 0;
    }

    /** True when the message still has attachments waiting to be downloaded. */
    public static boolean hasUnloadedAttachments(Context context, long messageId) {
        return AttachmentUtilities.hasUnloadedAttachments2(context, messageId);
    }

    /** The file the attachment is stored in. */
    public static File getAttachmentFile(Context context, long accountId, long attachmentId) {
        return AttachmentUtilities.getAttachmentFile(context, accountId, attachmentId);
    }

    /** Deletes the temporary body files left by parsed messages. */
    public static void clearCaches() {
        File dir = TempDirectory.getTempDirectory();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith("body") && !file.delete()) {
                LogUtils.w(TAG, "clearCaches: could not delete a temp file");
            }
        }
    }

    // ---- files ----

    /**
     * The local path of a file or media URI; null when unknown, or
     * "invalid_path_lack_of_permission" when the provider refused access.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return HnUtils.getFilePathFromMediaProvider(context, uri);
        }
        return null;
    }

    /** The display name of a URI's file, or its last path segment; null for a null URI. */
    public static String getFileName(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri,
                        new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (c != null && c.moveToFirst() && !TextUtils.isEmpty(c.getString(0))) {
                    return c.getString(0);
                }
            } catch (RuntimeException e) {
                LogUtils.w(TAG, "getFileName: query failed: " + e.getClass().getSimpleName());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }

    /**
     * The name of a URI's file, from its local path when there is one, else as
     * {@link #getFileName}; "invalid_path_lack_of_permission" when access was refused.
     */
    public static String getFileNameFromUri(Context context, Uri uri) {
        String path = getFilePath(context, uri);
        if (INVALID_PATH_LACK_OF_PERMISSION.equals(path)) {
            return path;
        }
        if (!TextUtils.isEmpty(path)) {
            return new File(path).getName();
        }
        return getFileName(context, uri);
    }
}
