/*
 * Static helpers for the mail compose and view screens. They copy attachment content into the app
 * cache with free-space checks, and collect attachment URIs from picker intents. They also check
 * sizes, duplicates and URI permissions before an attachment is added, and format sizes and toasts
 * for the user. Two static collections hold state for the whole process: idSetMap, which groups
 * ids under a key, and an identity set of attachments being sent. addId and removeId keep that map
 * free of empty sets, and isTracked depends on this.
 */
package com.android.mail.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.mail.providers.Attachment;
import com.android.mail.ui.CannotDownloadDialog;
import com.hihonor.email.R;
import com.hihonor.email.activity.CaptureImage;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.emailcommon.utility.SafeIntent;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class AttachmentUtils {
    public static final String TAG = "AttachmentUtils";

    /**
     * Maps one id to the set of ids recorded under it; removeId deletes a key once its set is
     * empty, so a key is present only while it has at least one id.
     */
    private static Map<Long, HashSet<Long>> idSetMap = new HashMap();

    /**
     * Creates the inner set on first use for key j, then adds j2; adding the same j2 twice leaves
     * one entry.
     */
    public static void addId(long j, long j2) {
        HashSet<Long> hashSet = idSetMap.get(Long.valueOf(j));
        if (hashSet == null) {
            hashSet = new HashSet<>();
            idSetMap.put(Long.valueOf(j), hashSet);
        }
        hashSet.add(Long.valueOf(j2));
    }

    /**
     * Returns "" when context, attachment or its URI is null, null when space runs low or copying
     * fails, and otherwise the canonical path of the cached copy. The copy lives at
     * cacheDir/j/<current millis>/<attachment file name>.
     */
    public static String cacheAttachmentUri(Context context, Attachment attachment, Bundle bundle, long j) {
        if (context == null || attachment == null || attachment.contentUri == null) {
            LogUtils.w(TAG, "cannot cache attachment", new Object[0]);
            return "";
        }
        File cacheDir = context.getCacheDir();
        long totalSpace = cacheDir.getTotalSpace();
        int i = attachment.size;
        // The space check runs before copying only when the size is known (positive). It tests the
        // free space that would remain after the file is written.
        if (i > 0) {
            long usableSpace = cacheDir.getUsableSpace() - attachment.size;
            if (isLowMemory(totalSpace, usableSpace)) {
                LogUtils.w(TAG, "cacheAttachmentUri->Low memory (%d/%d). Can't cache attachment", Long.valueOf(usableSpace), Long.valueOf(totalSpace));
                return null;
            }
        }
        ParcelFileDescriptor parcelFileDescriptor = null;
        InputStream inputStream = null;
        File file = null;
        FileOutputStream fileOutputStream = null;
        try {
            try {
                // getCacheFile may throw IllegalArgumentException for a name that resolves outside
                // the target folder; the RuntimeException handler below catches it and returns
                // null.
                File cacheFile = getCacheFile(context, Long.toString(j), Long.toString(System.currentTimeMillis()), attachment.getName());
                file = cacheFile;
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    return cacheFile.getCanonicalPath();
                }
                // The bundle may carry an already opened descriptor keyed by the URI string; it is
                // used when present and valid, otherwise the URI is opened through the
                // ContentResolver.
                if (bundle != null && attachment.contentUri != null) {
                    parcelFileDescriptor = (ParcelFileDescriptor) bundle.getParcelable(attachment.contentUri.toString());
                }
                FileDescriptor fileDescriptor = parcelFileDescriptor != null ? parcelFileDescriptor.getFileDescriptor() : null;
                inputStream = (fileDescriptor == null || !fileDescriptor.valid()) ? context.getContentResolver().openInputStream(attachment.contentUri) : new FileInputStream(fileDescriptor);
                fileOutputStream = new FileOutputStream(file);
                byte[] bArr = new byte[1024];
                long elapsedRealtime = SystemClock.elapsedRealtime();
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                    // Give up after one hour of copying
                    if (SystemClock.elapsedRealtime() - elapsedRealtime > 3600000L) {
                        throw new IOException("Timed out reading attachment data");
                    }
                }
                // Space is checked again after writing, because the size may have been unknown or
                // wrong; if too little is left the new file is deleted and null is returned.
                fileOutputStream.flush();
                String canonicalPath2 = file.getCanonicalPath();
                LogUtils.d(TAG, "Cached to %s", canonicalPath2);
                long usableSpace2 = cacheDir.getUsableSpace();
                if (isLowMemory(totalSpace, usableSpace2)) {
                    file.delete();
                    LogUtils.w(TAG, "Low memory (%d/%d). Can't cache attachment", Long.valueOf(usableSpace2), Long.valueOf(totalSpace));
                    canonicalPath2 = null;
                }
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fileOutputStream);
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e) {
                        LogUtils.w(TAG, e, "cacheAttachmentUri->Failed to close stream");
                    }
                }
                return canonicalPath2;
            } catch (RuntimeException e2) {
                // Partly written files are deleted on failure, so no truncated copy is returned as
                // a cache hit later.
                if (file != null) {
                    file.delete();
                }
                LogUtils.w(TAG, "cacheAttachmentUri->RuntimeException", e2);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fileOutputStream);
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e3) {
                        LogUtils.w(TAG, e3, "cacheAttachmentUri->Failed to close stream");
                    }
                }
                return null;
            } catch (IOException e4) {
                LogUtils.w(TAG, e4, "cacheAttachmentUri->Failed to cache attachment");
                if (file != null) {
                    file.delete();
                }
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(fileOutputStream);
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException e5) {
                        LogUtils.w(TAG, e5, "cacheAttachmentUri->Failed to close stream");
                    }
                }
                return null;
            }
        } catch (Throwable th) {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(fileOutputStream);
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e6) {
                    LogUtils.w(TAG, e6, "cacheAttachmentUri->Failed to close stream");
                }
            }
            throw th;
        }
    }

    /**
     * Thresholds are binary: 512 gives the bytes string and 2048 gives "2" kilobytes, using
     * integer division. 5500000 gives "5.2" megabytes, because 5500000 / 1048576 is about 5.245
     * and the "0.#" pattern keeps one digit. Zero or a null context returns "".
     */
    public static String formatSize(Context context, long j) {
        if (context == null || j == 0) {
            return "";
        }
        if (j < 1024) {
            return context.getString(R.string.bytes, String.valueOf(j));
        }
        if (j < 1048576L) {
            return context.getString(R.string.kilobytes, String.valueOf(j / 1024));
        }
        return context.getString(R.string.megabytes, new DecimalFormat("0.#").format(j / 1048576.0f));
    }

    /**
     * Keeps the non-null URIs in their original order and records one access log call per URI. The
     * call is chosen by whether the URI text contains "images", "video" or "audio", tested in that
     * order, with a general media call otherwise.
     */
    private static ArrayList<Uri> filterAttachmentUriList(ArrayList<Uri> arrayList) {
        if (arrayList.isEmpty()) {
            LogUtils.e(TAG, "filterAttachmentUriList -> attachmentUriList is empty", new Object[0]);
            return new ArrayList<>();
        }
        ArrayList<Uri> arrayList2 = new ArrayList<>();
        Iterator<Uri> it = arrayList.iterator();
        while (it.hasNext()) {
            Uri next = it.next();
            if (next == null) {
                LogUtils.e(TAG, "filterAttachmentUriList -> uri is null", new Object[0]);
            } else {
                arrayList2.add(next);
                String obj = next.toString();
                if (obj.contains("images")) {
                    LogUtils.authAccessPicture("printAddAttachmentLog");
                } else if (obj.contains("video")) {
                    LogUtils.authAccessVideo("printAddAttachmentLog");
                } else if (obj.contains("audio")) {
                    LogUtils.authAccessAudio("printAddAttachmentLog");
                } else {
                    LogUtils.authAccessMedia("printAddAttachmentLog");
                }
            }
        }
        return arrayList2;
    }

    /**
     * Builds cacheDir/str/str2, creating the folders if needed; a mkdirs failure is only logged,
     * and later file opening will then fail.
     */
    private static File getCacheFile(Context context, String str, String str2, String str3) {
        File file = new File(context.getCacheDir(), str);
        File file2 = new File(file, str2);
        if (!file2.exists() && !file2.mkdirs()) {
            LogUtils.w(TAG, "failed to mkdir", new Object[0]);
        }
        // Only the last component of str3 is kept, and the canonical path must still start with
        // the folder path plus a separator. A name such as "../x" therefore cannot end up outside
        // the folder.
        File target = new File(file2, new File(str3).getName());
        try {
            if (!target.getCanonicalPath().startsWith(file2.getCanonicalPath() + File.separator)) {
                throw new IllegalArgumentException("Invalid attachment file name");
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve attachment file path", e);
        }
        return target;
    }

    /**
     * Creates an empty, uniquely named temp file in the cache directory, with a timestamp prefix
     * and the ".attachment" suffix; returns null if the context is null or creation fails.
     */
    public static File generateCacheFile(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "generateCachefile->context is null.", new Object[0]);
            return null;
        }
        File file = null;
        try {
            // "kk" is the 1–24 hour field, and the date is formatted in Locale.US so the prefix
            // does not depend on the device language.
            file = File.createTempFile(new SimpleDateFormat("yyyy-MM-dd-kk:mm:ss", Locale.US).format(new Date()), ".attachment", context.getCacheDir());
        } catch (IOException unused) {
            LogUtils.e(TAG, "generateCachefile->Failed to get cache file", new Object[0]);
        }
        return file;
    }

    /**
     * Sources are tried in order: the "select-item-list" extra, then every ClipData item with a
     * URI, then the intent data URI. Whichever list wins is passed through
     * filterAttachmentUriList, so nulls are dropped.
     */
    public static ArrayList<Uri> getAttachmentUriFromIntent(Intent intent) {
        ArrayList<Uri> arrayList = new ArrayList<>();
        boolean z = false;
        if (intent == null) {
            LogUtils.w(TAG, "getAttachmentUriFormIntent-->data == null", new Object[0]);
            return arrayList;
        }
        ArrayList selectedItems = SafeIntent.getParcelableArrayListExtra(intent, "select-item-list");
        if (selectedItems == null || selectedItems.isEmpty()) {
            if (intent.getClipData() != null) {
                ClipData clipData = intent.getClipData();
                int itemCount = clipData.getItemCount();
                for (int i = 0; i < itemCount; i++) {
                    ClipData.Item itemAt = clipData.getItemAt(i);
                    if (itemAt != null && itemAt.getUri() != null) {
                        arrayList.add(itemAt.getUri());
                    }
                }
            } else {
                if (intent.getData() != null) {
                    arrayList.add(intent.getData());
                    z = true;
                }
                // z only decides whether this debug line is logged; the list is empty in that
                // case.
                if (!z) {
                    LogUtils.d(TAG, "getAttachmentUriFormIntent -> checking progress is ok", new Object[0]);
                }
            }
        } else {
            arrayList = selectedItems;
        }
        return filterAttachmentUriList(arrayList);
    }

    /**
     * Returns the distinct permission names still needed to read the given attachments. It returns
     * an empty list when there are no inputs.
     */
    public static List<String> getPermissionRequiredPaths(Context context, ArrayList<EmailContent.Attachment> arrayList) {
        List<String> arrayList2 = new ArrayList<>();
        if (context == null || arrayList == null || arrayList.isEmpty()) {
            LogUtils.w(TAG, "isNeedPermissionOnlyForSend->context or attachments is null", new Object[0]);
            return arrayList2;
        }
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            EmailContent.Attachment attachment = arrayList.get(i);
            if (attachment.id == -1 && attachment.contentUri != null) {
                String uriString = Uri.parse(attachment.contentUri).toString();
                String capturePath = CaptureImage.getCacheDirPath(context);
                if (TextUtils.isEmpty(capturePath) || !uriString.contains(capturePath)) {
                    if (!uriString.contains("content://com.android.email")) {
                        Uri parse = Uri.parse(attachment.contentUri);
                        // Mode 1 is the read URI grant flag, and a result other than 0
                        // (PERMISSION_GRANTED) means this process cannot read the URI yet. A
                        // permission is then added once, and only if the app does not already hold
                        // it.
                        if (context.checkUriPermission(parse, Process.myPid(), Process.myUid(), 1) != 0) {
                            String permission = PermissionUtils.getPermissionForUri(parse);
                            if (!TextUtils.isEmpty(permission) && !arrayList2.contains(permission) && !PermissionUtils.hasPermission(permission, context)) {
                                arrayList2.add(permission);
                            }
                        }
                    }
                }
            }
        }
        return arrayList2;
    }

    /**
     * Copies the vCard at uri into a fresh cache file. On success it returns two strings: a read
     * count and the canonical path of the copy. On any failure, or when space runs low, it returns
     * an empty array.
     */
    public static String[] getVcardInfo(Context context, Uri uri) {
        if (uri == null || context == null) {
            LogUtils.w(TAG, "getLargeVcardInfo->uri or context is null.", new Object[0]);
            return new String[0];
        }
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = null;
        File generateCacheFile = generateCacheFile(context);
        if (generateCacheFile == null) {
            return new String[0];
        }
        String[] strArr = new String[2];
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(generateCacheFile);
                inputStream = contentResolver.openInputStream(uri);
                // The one-byte buffer makes each loop pass read one byte. i counts every read
                // call, including the final one that reports end of stream.
                byte[] bArr = new byte[1];
                int i = 0;
                while (true) {
                    i++;
                    int read = inputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.flush();
                String canonicalPath = generateCacheFile.getCanonicalPath();
                LogUtils.d(TAG, "getLargeVcardInfo->Cached to %s", canonicalPath);
                File cacheDir = context.getCacheDir();
                long usableSpace = cacheDir.getUsableSpace();
                long totalSpace = cacheDir.getTotalSpace();
                // When too little space remains after copying, the copy is deleted (the log
                // message includes the delete result) and an empty array is returned after the
                // streams are closed.
                if (isLowMemory(totalSpace, usableSpace)) {
                    LogUtils.w(TAG, "getLargeVcardInfo->Low memory (%d/%d). Can't cache attachment %s,filedeleted = " + generateCacheFile.delete(), Long.valueOf(usableSpace), Long.valueOf(totalSpace), uri);
                    try {
                        inputStream.close();
                        fileOutputStream.close();
                        return new String[0];
                    } catch (IOException e) {
                        LogUtils.w(TAG, e, "getLargeVcardInfo->Failed to close stream,IOException :" + e);
                        return new String[0];
                    } catch (Exception unused2) {
                        LogUtils.w(TAG, "getLargeVcardInfo Unknown exception", new Object[0]);
                        return new String[0];
                    }
                }
                try {
                    inputStream.close();
                    fileOutputStream.close();
                } catch (IOException e2) {
                    LogUtils.w(TAG, e2, "getLargeVcardInfo->Failed to close stream,IOException :" + e2);
                } catch (Exception unused3) {
                    LogUtils.w(TAG, "getLargeVcardInfo Unknown exception", new Object[0]);
                }
                strArr[0] = String.valueOf(i);
                strArr[1] = canonicalPath;
                return strArr;
            } catch (Exception unused) {
                LogUtils.e(TAG, "getLargeVcardInfo Unknown exception", new Object[0]);
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (IOException e4) {
                    LogUtils.w(TAG, e4, "getLargeVcardInfo->Failed to close stream,IOException :" + e4);
                } catch (Exception unused5) {
                    LogUtils.w(TAG, "getLargeVcardInfo Unknown exception", new Object[0]);
                }
                return new String[0];
            }
        } catch (Throwable th) {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e3) {
                LogUtils.w(TAG, e3, "getLargeVcardInfo->Failed to close stream,IOException :" + e3);
            } catch (Exception unused4) {
                LogUtils.w(TAG, "getLargeVcardInfo Unknown exception", new Object[0]);
            }
            throw th;
        }
    }

    /**
     * Sums the size field of every entry; a null list counts as 0 and an empty list also gives 0.
     */
    public static long getTotalSize(List<EmailContent.Attachment> list) {
        if (list == null) {
            return 0L;
        }
        long j = 0;
        for (EmailContent.Attachment attachment : list) {
            j += attachment.size;
        }
        return j;
    }

    /**
     * Case-insensitive test on the URI path after trimming; a null URI or a URI without a path is
     * not an APK.
     */
    public static boolean isApkUri(Uri uri) {
        return uri != null && uri.getPath() != null && uri.getPath().trim().toLowerCase(Locale.ENGLISH).endsWith(".apk");
    }

    /**
     * Adds the candidate's size to the sizes already in the list and compares the total with limit
     * i. When the total is over, it shows the total-size toast before returning true. A total
     * exactly equal to i is still allowed.
     */
    public static boolean isOverSizeLimit(Context context, EmailContent.Attachment attachment, List<EmailContent.Attachment> list, int i) {
        long totalSize = getTotalSize(list);
        if (attachment != null) {
            totalSize += attachment.size;
        }
        if (totalSize > i) {
            showTotalSizeToast(context, i);
            return true;
        }
        return false;
    }

    /**
     * Checks run in a fixed order and stop at the first problem, each showing its own toast: null
     * inputs, duplicate URI, the permission-denied size marker, missing MIME type, then the size
     * limits. When z is true, both size limits are skipped.
     */
    public static boolean canAddAttachment(Context context, EmailContent.Attachment attachment, List<EmailContent.Attachment> list, boolean z, int i) {
        if (context == null || attachment == null || list == null) {
            LogUtils.w(TAG, "context or attachment is null", new Object[0]);
            return false;
        } else if (isDuplicate(attachment, list)) {
            HnUtils.showShortToastFromRes(context, R.string.attachment_already_exists_toast);
            return false;
        } else {
            long j = attachment.size;
            // A size of exactly i + 1 is handled as a denied read, as the toast and log state. An
            // attachment one byte over the limit therefore never reaches the single-size toast.
            if (j == i + 1) {
                HnUtils.showLongToastFromRes(context, R.string.attachment_permission_denied);
                LogUtils.w(TAG, "cannot add this attachment, reason: permission deny ", new Object[0]);
                return false;
            } else if (attachment.mimeType == null) {
                HnUtils.showShortToastFromRes(context, R.string.email_compose_attachment_toast_new);
                return false;
            } else if (!z) {
                // The single-file limit is tested before the total, so a file over the limit on
                // its own gets the single-size message rather than the total-size one.
                if (j > i) {
                    showSingleSizeToast(context, i);
                    return false;
                } else if (isOverSizeLimit(context, attachment, list, i)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
    }

    /** Attachments of chat replies on their way to the outbox. */
    private static final Set<EmailContent.Attachment> sendingAttachments =
            Collections.synchronizedSet(Collections.newSetFromMap(new IdentityHashMap<>()));

    /** Marks the attachments of a reply as being sent (true) or no longer (false). */
    public static void setSendingState(List<EmailContent.Attachment> attachments, boolean sending) {
        // The set compares by identity, so only the same object instances added earlier are
        // removed; an equal but different object stays. A null list throws NullPointerException.
        for (EmailContent.Attachment attachment : attachments) {
            if (sending) {
                sendingAttachments.add(attachment);
            } else {
                sendingAttachments.remove(attachment);
            }
        }
    }

    /**
     * True while at least one attachment instance passed to setSendingState(..., true) has not
     * been cleared again.
     */
    public static boolean hasSendingAttachments() {
        return !sendingAttachments.isEmpty();
    }

    /**
     * True only while key j still has at least one id, because removeId drops keys whose set
     * becomes empty.
     */
    public static boolean isTracked(long j) {
        return idSetMap.containsKey(Long.valueOf(j));
    }

    /**
     * Tests the single bit with value 1024 (bit 10) of the given flags.
     */
    public static boolean hasFlagBit(int i) {
        return (i & 1024) != 0;
    }

    /**
     * Applies hasFlagBit to the attachment's flags field; a null attachment throws
     * NullPointerException.
     */
    public static boolean isFlagged(Attachment attachment) {
        return hasFlagBit(attachment.flags);
    }

    /**
     * Two attachments are duplicates when their content URI strings are equal. Pairs where either
     * URI is null are skipped, so an attachment without a URI never counts as a duplicate.
     */
    private static boolean isDuplicate(EmailContent.Attachment attachment, List<EmailContent.Attachment> list) {
        String contentUri = attachment.getContentUri();
        for (EmailContent.Attachment attachment2 : list) {
            String otherContentUri = attachment2.getContentUri();
            if (otherContentUri == null || contentUri == null) {
                LogUtils.i(TAG, "the attachment contentUri is null or maybe not downloaded from the server", new Object[0]);
            } else if (contentUri.equals(otherContentUri)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The threshold is 25% of total space, capped at 104857600 bytes (100 MiB). With 400 MB in
     * total, the threshold is 100 MB·0.25 = 100,000,000 bytes, and 90 MB free is low. With 64 GB
     * in total, the cap applies, and 150 MB free is not low.
     */
    private static boolean isLowMemory(long j, long j2) {
        float f = j * 0.25f;
        if (f >= 1.048576E8f) {
            f = 1.048576E8f;
        }
        if (j2 < f) {
            return true;
        }
        return false;
    }

    /**
     * Contacts vCards report no size up front, so their size is read again after loading.
     */
    public static boolean needUpdateSize(ContentResolver contentResolver, Uri uri, String defaultName) {
        // The checks short-circuit, so getType is queried only when the authority is not contacts;
        // a null uri throws NullPointerException.
        return "com.android.contacts".equalsIgnoreCase(uri.getAuthority())
                || "text/x-vcard".equalsIgnoreCase(contentResolver.getType(uri))
                || (defaultName != null && defaultName.toLowerCase(Locale.ROOT).endsWith(".vcf"));
    }

    /**
     * All four must hold: a content scheme, the contacts authority, the vCard MIME type, and str
     * equal to the SEND action. Null or empty arguments return false.
     */
    public static boolean isContactsVcardShare(ContentResolver contentResolver, Uri uri, String str) {
        if (contentResolver == null || uri == null || TextUtils.isEmpty(str)) {
            LogUtils.w(TAG, "some parameters are null", new Object[0]);
            return false;
        }
        if ("content".equalsIgnoreCase(uri.getScheme()) && "com.android.contacts".equalsIgnoreCase(uri.getAuthority()) && "text/x-vcard".equalsIgnoreCase(contentResolver.getType(uri)) && "android.intent.action.SEND".equals(str)) {
            return true;
        }
        return false;
    }

    /**
     * Removing the last id also removes key j, which keeps isTracked accurate; unknown keys are
     * ignored.
     */
    public static void removeId(long j, long j2) {
        HashSet<Long> hashSet = idSetMap.get(Long.valueOf(j));
        if (hashSet != null) {
            hashSet.remove(Long.valueOf(j2));
            if (hashSet.size() == 0) {
                idSetMap.remove(Long.valueOf(j));
            }
        }
    }

    /**
     * Builds one string of the distinct file extensions, each with a leading dot (for example
     * ".pdf.jpg"), in HashSet order. The count reported is the full list size, duplicates
     * included, and z is sent as 1 or 0.
     */
    public static void reportAddedAttachments(ArrayList<EmailContent.Attachment> arrayList, boolean z) {
        if (arrayList == null || arrayList.isEmpty()) {
            LogUtils.w(TAG, "reportAddedAttachments->attachments is null!", new Object[0]);
            return;
        }
        HashSet hashSet = new HashSet();
        Iterator<EmailContent.Attachment> it = arrayList.iterator();
        while (it.hasNext()) {
            hashSet.add("." + AttachmentUtilities.getFilenameExtension(it.next().fileName));
        }
        StringBuilder sb = new StringBuilder();
        Iterator it2 = hashSet.iterator();
        while (it2.hasNext()) {
            sb.append((String) it2.next());
        }
        EmailBigDataReport.reportAddAttachments(z ? 1 : 0, sb.toString(), arrayList.size());
    }

    public static void showTotalSizeToast(Context context, int i) {
        showSizeToast(context, i, R.string.message_compose_attachments_total_size_toast);
    }

    public static void showCannotDownloadDialog(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "showCannotDownloadDialog->context is null.", new Object[0]);
            return;
        }
        // A dialog is not shown for an Activity that is finishing or destroyed; other contexts
        // skip this check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                LogUtils.w(TAG, "Activity is finishing || Activity is destroyed, return", new Object[0]);
                return;
            }
        }
        // The message variant depends on whether the device lacks telephony, choosing the
        // Wi‑Fi-only wording in that case.
        CannotDownloadDialog.buildMessageDialog(context, R.string.load_attachment_failed_dlg_title, Utils.isNonTelephonyDevice(context) ? R.string.load_attachment_failed_dlg_message_wifi_only : R.string.load_attachment_failed_dlg_message).show();
    }

    /**
     * Formats the string resource i2 with limit i converted by AttachmentUtilities.toMegabytes. It
     * uses Locale.ROOT so the digits do not follow the device locale. A null context shows
     * nothing.
     */
    private static void showSizeToast(Context context, int i, int i2) {
        if (context == null) {
            return;
        }
        String format = String.format(Locale.ROOT, context.getString(i2), Integer.valueOf(AttachmentUtilities.toMegabytes(i)));
        HnUtils.showToast(context, format, true);
    }

    public static void showSingleSizeToast(Context context, int i) {
        showSizeToast(context, i, R.string.message_compose_attachment_single_size_toast);
    }
}
