/*
 * Collects static helpers for the email app and its exchange process: masking addresses and names
 * before they reach logs, stripping reply and forward prefixes from subjects, placing attachment
 * files under the app cache directory, checking network, locale and installed packages, forwarding
 * commands to the email provider through ContentResolver.call, and reaching platform classes
 * through reflection. initWithContext has to run before any helper that reads appContext or
 * packageName, while the static initializer needs no Context and can run first. Process-wide state
 * lives in static maps: server ids of new mail awaiting a notification, pending new messages,
 * failure counters per account and a protocol cache per account, all plain HashMaps. Attachment
 * paths flow from getStoragePath through getAttachmentDir into createFile or
 * createUniqueFileWithCreator, and checkInsideDir rejects any name whose canonical path falls
 * outside the target directory.
 */
package com.hihonor.emailcommon.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SyncResult;
import android.content.SyncStats;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.BidiFormatter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.baseutils.LogUtils;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.Mailbox;
import com.google.common.annotations.VisibleForTesting;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.emailcommon.report.EmailBigDataReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class HnUtils {
    /**
     * Returned by getCalendarPackage, so it is also one of the callers allowed by
     * checkAidlPermissionForMethod, and canViewEvent tests whether this package is enabled.
     */
    private static final String CALENDAR_PACKAGE = "com.hihonor.calendar";
    private static final String CHINESE_LANGUAGE_CN = "CN";
    /**
     * Every ContentResolver.call in this class targets this provider URI with a method name such
     * as "killSelfIfNeed" or "get_account_protocol", so the provider must recognise those exact
     * strings.
     */
    private static final String CONTENT_EMAIL_URI = "content://com.android.email.provider";
    private static final String EAS = "eas";
    /**
     * Account type that isNoEasAccountExist asks AccountManager for and that isEasAccount compares
     * against exactly.
     */
    private static final String EAS_ACCOUNT_TYPE = "com.android.email.exchange";
    private static final String FONTS_PATH = "/skin/fonts";
    private static final String IMF_MIME_TYPE = "application/eml";
    /**
     * The four login texts keep their double quotes, so a match in isNetEaseLoginError or
     * isChangePwdCauseLoginFailed needs the quoted phrase in the lowercased exception text; the
     * closing quote also stops the short "login login error" text from matching inside the longer
     * password variants.
     */
    private static final String LOGIN_INTERNAL_ERROR = "\"login login error internal error\"";
    private static final String LOGIN_LOGIN_ERROR = "\"login login error\"";
    private static final String LOGIN_OR_PASSWORD_ERROR = "\"login login error or password error\"";
    private static final String LOGIN_PASSWORD_ERROR = "\"login login error password error\"";
    private static final String LOG_TAG = "HnUtils";
    /**
     * isCountExceeded turns true once a counter reaches this value, so with incrementCount
     * starting at 1 the fifteenth recorded failure is the first to exceed.
     */
    private static final int MAX_RETRY_COUNT = 15;
    private static final String NETEASE_163 = "163.com";
    private static final String NETEASE_126 = "126.com";
    private static final String QQ = "qq.com";
    /**
     * Read as a boolean system property through reflection by isIudfSupported on each call; no
     * value is cached, so createFile sees a change at once.
     */
    private static final String RO_CONFIG_SUPPORT_IUDF = "ro.config.support_iudf";
    private static final String S_SIGN_EMAIL = "@";
    private static final String S_SPACE = " ";
    private static final String SMTP = "smtp";
    /**
     * Returned by getFilePathFromMediaProvider in place of a path when the query throws
     * SecurityException, so a caller can tell a permission failure from a null result, which means
     * no row or another failure.
     */
    private static final String INVALID_PATH_LACK_OF_PERMISSION = "invalid_path_lack_of_permission";
    /**
     * Single mask marker: maskFirstChar appends it and maskLastChars prefixes it, always one star
     * however many characters are hidden, so the masked length says nothing about the original
     * length.
     */
    private static final String MASK_ORI = "*";

    /**
     * Set by initLanguageFlag from the default locale once at class load and again on each later
     * call; a locale change at run time is only seen after someone calls initLanguageFlag.
     */
    private static boolean isChineseOrEnglish;
    /**
     * Set only by initWithContext. Until then it is null, and helpers that dereference it, such as
     * getExternalCacheDir, getFileManagerPackage, isPackageEnabled and isLiteMode, throw
     * NullPointerException.
     */
    private static Context appContext;
    /**
     * The five typefaces start null and are filled by initStaticTypeFaces, possibly on the
     * background thread started by initStaticVarsAsync; a font whose creation throws stays null.
     */
    private static Typeface droidSansChineseFont;
    private static Typeface droidSansChineseMediumFont;
    private static Typeface robotoRegularFont;
    private static Typeface hwChineseMediumFont;
    private static Typeface hwChineseRegularFont;
    /**
     * Chosen by checkFontDirectory through setFontType as 0, 1 or 3. setFontType stores 1 or 3
     * only when the fonts that type needs are already loaded, otherwise 0.
     */
    private static int fontType;
    /**
     * The app's absolute data directory plus "/databases", computed in initWithContext; null
     * before that.
     */
    private static String databasesPath;
    private static String packageName;
    private static ArrayList<String> defaultSignatures;
    /**
     * Cache filled lazily by getStoragePath. It is only kept once non-empty, so a failed
     * computation is retried on the next call, and later calls return it whatever Context they
     * pass.
     */
    private static String storagePath;
    public static final Uri mailboxUri = Uri.parse("content://com.android.email.provider/mailbox");
    public static final Uri drawerAllFoldersUri = Uri.parse("content://com.android.email.provider/drawer/allfolders");
    /**
     * Account id to (mailbox id to server ids). Public and mutable: addPendingNewMessages merges
     * into it, and any caller can read or change it directly.
     */
    public static final HashMap<Long, HashMap<Long, ArrayList<String>>> pendingNewMessages = new HashMap<>();
    static final String[] idProjection = {"_id"};
    /**
     * Same shape as pendingNewMessages: server ids of new unread mail per account and mailbox,
     * added by addNotifyAccount, read live by getAccountNotifyData, tested by isAccountNotified
     * and dropped per account by resetAccountNotified.
     */
    private static final HashMap<Long, HashMap<Long, ArrayList<String>>> newEmailServerIdsMap = new HashMap<>();
    /**
     * Extension to MIME type, filled once in the static block. Keys are lower case with no dot and
     * lookups are exact, so "DOCX" or ".docx" give null; a value from getFileExtension still holds
     * its dot and has to be trimmed first.
     */
    private static final HashMap<String, String> mimeTypeMap = new HashMap<>();
    /**
     * Handed out live by getAccountSyncCounts; being a ConcurrentHashMap, it can be updated from
     * several threads without an outside lock.
     */
    private static final ConcurrentHashMap<Long, Integer> accountSyncCounts = new ConcurrentHashMap<>();
    /**
     * Backed by ConcurrentHashMap, so ids can be added and checked from several threads without an
     * outside lock.
     */
    private static final Set<Long> secureMessageIds = ConcurrentHashMap.newKeySet();
    /**
     * The alternation of prefixes here is repeated literally in getDisplaySubject, and all
     * three copies must be changed together. Each prefix may be followed by either listed colon,
     * any spaces, and an optional "//".
     */
    private static final Pattern replyPrefixPattern = Pattern.compile("^(?:(?i)(?:Fw|Fwd|Re|Automatic reply|\u56de\u590d|\u7b54\u590d|\u8f6c\u53d1|\u81ea\u52a8\u7b54\u590d|\u81ea\u52a8\u56de\u590d)\\s*[:\uff1a]\\s*(?://\\s*)?)*(.*)$");
    /**
     * Plain static flag with no lock; getOverrideFlag and setOverrideFlag only read and write it.
     */
    private static boolean overrideFlag = false;
    /**
     * Account id to protocol. cacheAccountProtocol keeps the first non-empty value other than
     * "unknown" for each account, and nothing here removes or overwrites entries.
     */
    private static HashMap<Long, String> accountProtocolCache = new HashMap<>();
    /**
     * Set to true during class init by initExternalStorageSandbox and not changed afterwards in
     * this class.
     */
    private static boolean externalStorageSandboxed = false;
    /**
     * Looked up once during class init; when the lookup fails, this and formatChinaDateTimeMethod
     * stay null and formatDateTime always falls back to DateUtils.
     */
    private static Class<?> dateUtilsExClass;
    private static Method formatChinaDateTimeMethod;
    /**
     * Quoted lower-case phrases searched for in lowercased exception text; assigned from the
     * constants above in the static block.
     */
    private static String loginErrorPasswordMsg;
    private static String loginErrorOrPasswordMsg;
    private static String loginErrorMsg;
    private static String loginInternalErrorMsg;
    /**
     * Failure counters per account: one map for the "AuthFailedExceptionWhenSync" type and one for
     * every other type, picked by getCountMapByKey.
     */
    private static HashMap<Long, Integer> authFailedCountMap;
    private static HashMap<Long, Integer> otherFailedCountMap;
    /**
     * Stricter address check used by isValidEmailAddress, compiled in the static block.
     */
    private static final Pattern emailAddressPattern;
    /**
     * Bound to the main looper at class load, so runnables posted through getMainHandler, like
     * toasts and the delayed notification cancel, run on the UI thread whichever thread posts
     * them.
     */
    private static Handler mainHandler;
    /**
     * Starts true; setReady can set it either way, and both accessors synchronize on the class.
     */
    private static boolean sIsReady;
    private static BidiFormatter sBidiFormatter;
    /**
     * Zero until setStartTime runs; logStartupPerformance and isDelayedInitEnabled measure from
     * it.
     */
    private static long sStartupTimeMillis;
    private static boolean sIsPerformanceLogEnable;
    /**
     * Length in milliseconds of the window after startup in which isDelayedInitEnabled answers
     * true.
     */
    private static long sStartupDurationMillis;
    /**
     * isStartup answers true when either this flag or sIsApplicationCreate is set;
     * handleTrimMemoryLevel sets this one on the complete trim level.
     */
    private static boolean sIsTrimMemoryComplete;
    private static boolean sIsApplicationCreate;
    private static final TextUtils.SimpleStringSplitter textSplitter;
    private static String emailPackageName;
    /**
     * exchangePackageName and contactsPackageName join packageName and the calendar and contacts
     * packages in the caller list of checkAidlPermissionForMethod; checkAidlPermissionForWipeData
     * accepts only packageName and exchangePackageName.
     */
    private static String exchangePackageName;
    private static String contactsPackageName;

    /**
     * Accepts names starting with the base name plus "-", the form createUniqueFileWithCreator
     * gives to later copies: base "report" accepts "report-2.pdf" but also "report-old.txt", so
     * isAttachmentInStorage still checks type and size of each hit.
     */
    private static class AttachmentNameFilter implements FilenameFilter {
        private String name;

        AttachmentNameFilter(String name) {
            this.name = name;
        }

        @Override // java.io.FilenameFilter
        public boolean accept(File dir, String filename) {
            return filename.startsWith(this.name + "-");
        }
    }

    /**
     * Told whether the cancel took effect.
     */
    public interface CancelAttachmentCallback {
        void onResult(boolean flag);
    }

    /**
     * Lets createUniqueFileWithCreator be driven by another creation rule; a false return means
     * the name is taken and the search moves to the next numbered name, while an IOException stops
     * the search and propagates.
     */
    interface NewFileCreator {
        NewFileCreator DEFAULT_CREATOR = new NewFileCreator() {
            @Override
            public boolean createFile(File file) throws IOException {
                // createNewFile checks and creates in one step, returning false when the file
                // already exists.
                return file.createNewFile();
            }
        };

        boolean createFile(File file) throws IOException;
    }

    static {
        // Static setup runs once at class load in the order written here; nothing in it needs a
        // Context, so the class can load before initWithContext. The entries added here are the
        // only ones getMimeTypeByExtension knows.
        mimeTypeMap.put("eml", IMF_MIME_TYPE);
        mimeTypeMap.put("flv", "video/quicktime");
        mimeTypeMap.put("imy", "audio/imelody");
        mimeTypeMap.put("mkv", "video/x-matroska");
        mimeTypeMap.put("ogg", "audio/ogg");
        mimeTypeMap.put("rm", "video/x-pn-realvideo");
        mimeTypeMap.put("rv", "video/x-pn-realvideo");
        mimeTypeMap.put("rmvb", "video/x-pn-realvideo");
        mimeTypeMap.put("webm", "video/webm");
        mimeTypeMap.put("ape", "audio/x-ape");
        mimeTypeMap.put("log", "text/plain");
        mimeTypeMap.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypeMap.put("doc", "application/msword");
        mimeTypeMap.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypeMap.put("xls", "application/vnd.ms-excel");
        mimeTypeMap.put("xlsm", "application/vnd.ms-excel");
        mimeTypeMap.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        mimeTypeMap.put("ppt", "application/vnd.ms-powerpoint");
        if (isHeifSupported()) {
            mimeTypeMap.put("heic", "image/*");
            mimeTypeMap.put("heif", "image/*");
        }
        // A missing class leaves dateUtilsExClass null. getMethodOrNull then returns null, and
        // formatTodayTime always returns null.
        try {
            dateUtilsExClass = Class.forName("com.hihonor.android.text.format.DateUtilsEx");
        } catch (ClassNotFoundException e) {
            LogUtils.e(LOG_TAG, "Get DateUtilsEx class failed->", e);
        }
        // getMethod needs this exact public signature (Context, long, int); a mismatch also leaves
        // the field null, and formatTodayTime then returns null.
        formatChinaDateTimeMethod = getMethodOrNull(dateUtilsExClass, "formatChinaDateTime", Context.class, Long.TYPE, Integer.TYPE);
        initExternalStorageSandbox();
        loginErrorPasswordMsg = LOGIN_PASSWORD_ERROR;
        loginErrorOrPasswordMsg = LOGIN_OR_PASSWORD_ERROR;
        loginErrorMsg = LOGIN_LOGIN_ERROR;
        loginInternalErrorMsg = LOGIN_INTERNAL_ERROR;
        authFailedCountMap = new HashMap<>();
        otherFailedCountMap = new HashMap<>();
        emailAddressPattern = Pattern.compile("((?!\\s)[\\.\\w!#$%&'*+\\-/=?^`{|}~\u0080-\ufffe])+@(([a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef][a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef\\-]{0,61})?[a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]\\.)+[a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef][a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef\\-]{0,61}[a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]");
        mainHandler = new Handler(Looper.getMainLooper());
        sIsReady = true;
        sBidiFormatter = null;
        sStartupTimeMillis = 0L;
        sIsPerformanceLogEnable = true;
        sStartupDurationMillis = 1200L;
        sIsTrimMemoryComplete = false;
        sIsApplicationCreate = false;
        textSplitter = new TextUtils.SimpleStringSplitter(':');
        initLanguageFlag();
        emailPackageName = "com.android.email";
        exchangePackageName = "com.android.exchange";
        contactsPackageName = "com.android.providers.contacts";
    }

    public static String maskEmailAddresses(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return "";
        }
        if (orig.indexOf(S_SIGN_EMAIL) == -1) {
            return orig;
        }
        Matcher m = Patterns.EMAIL_ADDRESS.matcher(orig);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, maskEmailAddress(m.group()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Uses appContext only while storagePath is still empty; see getStoragePath.
     */
    public static String getDefaultStoragePath() {
        return getStoragePath(appContext);
    }

    /**
     * True when the system properties ask for GB2312 or name a CN/zh product locale, or when the
     * current configuration locale is zh in region CN.
     */
    public static boolean isChineseLocale() {
        return isSysPropsZhCN() || isChineseRegion();
    }

    /**
     * Opens a stream on the URI and closes it at once to test whether the resolver can read it.
     * Null arguments and any of the caught exceptions give false; a failed close is only logged
     * and still counts as available.
     */
    public static boolean isUriAvailable(Context context, Uri attUri) {
        if (attUri == null || context == null) {
            LogUtils.w(LOG_TAG, "isUriAvailable params are null");
            return false;
        }
        InputStream inputStream;
        try {
            inputStream = context.getContentResolver().openInputStream(attUri);
        } catch (FileNotFoundException e) {
            LogUtils.i(LOG_TAG, "isUriAvailable FileNotFoundException");
            return false;
        } catch (SecurityException e2) {
            LogUtils.i(LOG_TAG, "isUriAvailable SecurityException");
            return false;
        } catch (IllegalStateException e3) {
            LogUtils.i(LOG_TAG, "isUriAvailable IllegalStateException");
            return false;
        } catch (RuntimeException e4) {
            LogUtils.i(LOG_TAG, "isUriAvailable RuntimeException");
            return false;
        }
        // A resolver that returns null instead of throwing is treated as available.
        if (inputStream == null) {
            return true;
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            LogUtils.e(LOG_TAG, "isUriAvailable close inputStream IOException");
        }
        return true;
    }

    /**
     * Only the language part is compared, ignoring case, so zh-TW and en-GB both set the flag.
     */
    public static void initLanguageFlag() {
        String lang = Locale.getDefault().getLanguage();
        isChineseOrEnglish = "zh".equalsIgnoreCase(lang) || "en".equalsIgnoreCase(lang);
    }

    /**
     * Builds a log-friendly form with the account name masked by maskEmailAddress; account must
     * not be null.
     */
    public static String accountToString(Account account) {
        return "Account {name=" + maskEmailAddress(account.name) + ", type=" + account.type + '}';
    }

    /**
     * Computes the path once from the given Context, or from appContext when it is null, and
     * caches it. A computed "" is not cached, so the next call tries again, possibly with another
     * Context.
     */
    public static String getStoragePath(Context context) {
        if (TextUtils.isEmpty(storagePath)) {
            if (context == null) {
                context = appContext;
            }
            storagePath = computeStoragePath(context);
        }
        return storagePath;
    }

    /**
     * Exact match of the whole id against the constant; hasSpecialFolderPrefix compares only the
     * upper 32 bits against the same constant.
     */
    public static boolean isCombinedAccountId(long destMailboxId) {
        return destMailboxId == 268435456L;
    }

    public static boolean isValidEmailAddress(CharSequence email) {
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(email);
        return tokens.length == 1 && emailAddressPattern.matcher(tokens[0].getAddress()).matches();
    }

    public static Uri fileUriToContentUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return uri;
        }
        String uriString = uri.toString();
        if (TextUtils.isEmpty(uriString) || !uriString.startsWith("file:///")) {
            return uri;
        }
        try {
            String path = uriString.replaceFirst("file:///", "");
            if (TextUtils.isEmpty(path)) {
                return uri;
            }
            File file = new File(path);
            if (!file.exists() || !file.isFile()) {
                try {
                    path = URLDecoder.decode(path, "UTF-8");
                } catch (UnsupportedEncodingException ex) {
                    LogUtils.w(LOG_TAG, "URLDecoder.decode->ex:" + ex.getMessage());
                }
                file = new File(path);
            }
            // getUriForFile throws IllegalArgumentException when no root of the FileProvider with
            // this authority covers the file; the catch then hands back the original file URI.
            return FileProvider.getUriForFile(context, "com.android.email.fileprovider", file);
        } catch (IllegalArgumentException ex2) {
            LogUtils.e(LOG_TAG, "FileProvider.getUriForFile->ex:" + ex2.getMessage());
            return uri;
        }
    }

    /**
     * Returns the parent of the external cache directory, but when external storage is unavailable
     * it returns the internal cache directory itself, not its parent, so the two cases differ in
     * depth. Requires initWithContext.
     */
    public static File getExternalCacheParentDir() {
        File extDir = appContext.getExternalCacheDir();
        if (extDir != null) {
            return extDir.getParentFile();
        }
        LogUtils.i(LOG_TAG, "Context.getExternalCacheDir() return null, return getCacheDir()");
        return appContext.getCacheDir();
    }

    /**
     * Uses an arithmetic shift, so a negative id has negative upper bits and never matches the
     * positive constant.
     */
    public static boolean hasSpecialFolderPrefix(long destMailboxId) {
        return destMailboxId >> 32 == 268435456L;
    }

    /**
     * Exact, case-sensitive membership in five authorities; the set is rebuilt on every call, and
     * null gives false.
     */
    public static boolean isEmailProviderAuthority(String uriAuthority) {
        Set<String> authority = new HashSet<>(Arrays.asList("com.android.email.provider", "com.android.contacts", "com.android.calendar", "com.hihonor.provider.notepad.exchange.note", "com.hihonor.provider.calendar.exchange.task"));
        return authority.contains(uriAuthority);
    }

    /**
     * Replaces the HTML entity "&#64;" with '@'. Null or empty text comes back unchanged.
     */
    public static String normalizeAddress(String text) {
        return TextUtils.isEmpty(text) ? text : text.replaceAll("&#64;", S_SIGN_EMAIL);
    }

    /**
     * Text with a backslash keeps the part before the first backslash and masks the next part to
     * its first character: "CORP\alice" becomes "CORP\a*" and "A\b\c" becomes "A\b*", later parts
     * being dropped. Text without one, or with nothing after it, goes to maskEmailAddress.
     */
    public static String maskFileName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        if (name.contains("\\")) {
            String[] rclNames = name.split("\\\\");
            if (rclNames.length > 1) {
                return rclNames[0] + "\\" + maskText(rclNames[1]);
            }
        }
        return maskEmailAddress(name);
    }

    /**
     * Returns MediaStore's primary volume name unless the persist.sys.primarysd property is "1";
     * then it returns the first other external volume the iterator yields, or the primary name
     * when there is none.
     */
    public static String getPrimaryExternalVolumeName(Context context) {
        String name = MediaStore.VOLUME_EXTERNAL_PRIMARY;
        if (context == null) {
            return name;
        }
        String primarySd = SystemPropertiesEx.get("persist.sys.primarysd", "0");
        if ("1".equals(primarySd)) {
            Iterator<String> iter = MediaStore.getExternalVolumeNames(context).iterator();
            while (iter.hasNext()) {
                String volume = iter.next();
                if (!MediaStore.VOLUME_EXTERNAL_PRIMARY.equals(volume)) {
                    name = volume;
                    break;
                }
            }
        }
        return name;
    }

    public static boolean getOverrideFlag() {
        return overrideFlag;
    }

    public static void setOverrideFlag(boolean flag) {
        overrideFlag = flag;
    }

    /**
     * Only ids of at least 2^32 qualify, and among them those whose low four bits equal 11: 2^32 +
     * 11 is a VIP mailbox id, while 11 alone is not.
     */
    public static final boolean isVipMailbox(long mailboxId) {
        if (!isLargeId(mailboxId)) {
            return false;
        }
        return 11 == getLowNibble(mailboxId);
    }

    /**
     * Text comes back unmasked when rule lies between 0 and 64 and is neither 1 nor 13. Rules 1
     * and 13, negative rules and rules of 65 or more reduce the text to its first character plus
     * "*", so "Inbox" with rule 1 gives "I*".
     */
    public static String maskMailboxName(String text, int rule) {
        if (rule != 1 && rule > -1 && rule < 65 && rule != 13) {
            return text;
        }
        if (rule == 65) {
            maskEmailAddress(text);
        }
        return maskFirstChar(text);
    }

    /**
     * Keeps the first four characters and the last two around one star: "abcdefgh" becomes
     * "abcd*gh". Text shorter than four characters shows in full and then again after the star,
     * "ab" becoming "ab*ab".
     */
    public static String maskForLog(String text) {
        return maskPrefixAndSuffix(text);
    }

    /**
     * Same result as maskFirstChar; maskEmailAddress and maskFileName use it for text that is not
     * a valid address.
     */
    private static String maskText(String text) {
        return maskFirstChar(text);
    }

    /**
     * Returns the live map itself, so changes made through it are shared process-wide.
     */
    public static ConcurrentHashMap<Long, Integer> getAccountSyncCounts() {
        return accountSyncCounts;
    }

    /**
     * The mask 48 and value 32 are Configuration.UI_MODE_NIGHT_MASK and UI_MODE_NIGHT_YES, the
     * constants isImmersionSupported uses by name; a null context gives false.
     */
    public static boolean isNightMode(Context context) {
        return context != null && (context.getResources().getConfiguration().uiMode & 48) == 32;
    }

    /**
     * Parses the last path segment as the id; a missing or non-numeric segment becomes -1 and,
     * like any id up to 0, gives false before the VIP test.
     */
    public static boolean isVipUri(Uri uri) {
        if (uri == null) {
            LogUtils.w(LOG_TAG, "isVip->uri is null");
            return false;
        }
        long id = getAccountId(uri);
        if (id <= 0) {
            LogUtils.w(LOG_TAG, "isVip->id is wrong");
            return false;
        }
        return isVipMailbox(id);
    }

    /**
     * getDeclaredField searches only clazz itself, not its superclasses, and setAccessible opens
     * private fields; pass null as receiver for a static field. A failure and a field holding null
     * both return null, so the two cannot be told apart.
     */
    public static Object getFieldValue(Object receiver, Class<? extends Object> clazz, String name) {
        try {
            Field field = clazz.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(receiver);
        } catch (NoSuchFieldException | IllegalAccessException | RuntimeException ex) {
            LogUtils.w(LOG_TAG, "getField->", ex);
            return null;
        }
    }

    /**
     * Resolves the intent with PackageManager.MATCH_DEFAULT_ONLY (65536). A default counts as set
     * only when an activity is found and its package differs, ignoring case, from the one named in
     * the check.
     */
    private static boolean isDefaultBrowserSet(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtils.w(LOG_TAG, "isDefaultBrowserSetted->context or intent is null and return");
            return false;
        }
        ResolveInfo defaultBrowser = context.getPackageManager().resolveActivity(intent, 65536);
        if (defaultBrowser == null) {
            return false;
        }
        ActivityInfo activityInfo = defaultBrowser.activityInfo;
        return activityInfo != null && !"com.hihonor.android.internal.app".equalsIgnoreCase(activityInfo.packageName);
    }

    /**
     * The owner of the "hfilemanager" content provider wins; when no such provider resolves, the
     * two package names are checked in order. Requires initWithContext.
     */
    public static String getFileManagerPackage() {
        ProviderInfo providerInfo = appContext.getPackageManager().resolveContentProvider("hfilemanager", 0);
        if (providerInfo != null) {
            return providerInfo.packageName;
        }
        LogUtils.i(LOG_TAG, "check fileManager by package name");
        return getExistingPackageOr("com.hihonor.filemanager", "com.android.documentsui");
    }

    /**
     * Language part only, so every zh locale counts whatever its region.
     */
    public static boolean isChineseLanguage() {
        return "zh".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    public static boolean isYahooAddress(String fromAddr) {
        return !TextUtils.isEmpty(fromAddr) && fromAddr.toLowerCase(Locale.ENGLISH).startsWith("@yahoo.");
    }

    /**
     * The result has the length of values; entries that are not Integer stay null, so [1, "x", 2]
     * becomes [1, null, 2]. Null or empty input gives an empty array.
     */
    public static Integer[] toIntegerArray(Object[] values) {
        if (values == null || values.length == 0) {
            LogUtils.w(LOG_TAG, "convertToIntegerValues->values is null or empty");
            return new Integer[0];
        }
        Integer[] ret = new Integer[values.length];
        for (int ix = 0; ix < ret.length; ix++) {
            if (values[ix] instanceof Integer) {
                ret[ix] = (Integer) values[ix];
            }
        }
        return ret;
    }

    /**
     * Same length as values; non-String entries stay null rather than being converted, so ["a", 5]
     * becomes ["a", null].
     */
    public static String[] toStringArray(Object[] values) {
        if (values == null || values.length == 0) {
            LogUtils.w(LOG_TAG, "convertToStringValues->values is null or empty");
            return new String[0];
        }
        String[] ret = new String[values.length];
        for (int ix = 0; ix < ret.length; ix++) {
            if (values[ix] instanceof String) {
                ret[ix] = String.valueOf(values[ix]);
            }
        }
        return ret;
    }

    /**
     * Reads the first column of the first row of a "_data" query. Null arguments, no row,
     * IllegalArgumentException and SQLiteException give null, while SecurityException gives
     * INVALID_PATH_LACK_OF_PERMISSION instead; the cursor is closed in every case.
     */
    public static String getFilePathFromMediaProvider(Context context, Uri uri) {
        if (uri == null || context == null) {
            return null;
        }
        Cursor mediaCursor = null;
        try {
            mediaCursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            if (mediaCursor != null && mediaCursor.moveToFirst() && mediaCursor.getColumnCount() > 0) {
                LogUtils.d(LOG_TAG, "getFilePathFromMediaProvider->uri = " + uri.toString());
                return mediaCursor.getString(0);
            }
            return null;
        } catch (IllegalArgumentException e) {
            LogUtils.e(LOG_TAG, "getFilePathFromMediaProvider->Exception ex: ", e.toString());
            return null;
        } catch (SQLiteException e) {
            LogUtils.w(LOG_TAG, "getFilePathFromMediaProvider->Exception ex: ", e.toString());
            return null;
        } catch (SecurityException e2) {
            LogUtils.w(LOG_TAG, "getFilePathFromMediaProvider->Exception ex: ", e2.toString());
            return INVALID_PATH_LACK_OF_PERMISSION;
        } finally {
            if (mediaCursor != null) {
                mediaCursor.close();
            }
        }
    }

    /**
     * Language part only, so English of any region counts.
     */
    public static boolean isEnglishLanguage() {
        Locale locale = Locale.getDefault();
        return Locale.ENGLISH.getLanguage().equalsIgnoreCase(locale.getLanguage());
    }

    /**
     * Asks the email provider to run its "killSelfIfNeed" method with account id -1. Unlike
     * triggerLastViewedAccountSync and notifyNetworkChanged, exceptions from call() are not caught
     * here and reach the caller.
     */
    public static void triggerKillSelf(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "killSelfIfNeed-> context is null and return");
            return;
        }
        Bundle emailbundle = new Bundle();
        emailbundle.putLong("account_id", -1L);
        LogUtils.d(LOG_TAG, "triggerkillSelfIfNeed->");
        context.getContentResolver().call(Uri.parse(CONTENT_EMAIL_URI), "killSelfIfNeed", (String) null, emailbundle);
    }

    /**
     * Same length as values; entries that are not Integer become 0, so a 0 in the result may be a
     * real zero or a skipped entry.
     */
    public static int[] toIntArray(Object[] values) {
        if (values == null || values.length == 0) {
            LogUtils.w(LOG_TAG, "unpackIntegerValuesIfNeeded->values is null or empty");
            return new int[0];
        }
        int[] ret = new int[values.length];
        for (int ix = 0; ix < ret.length; ix++) {
            if (values[ix] instanceof Integer) {
                ret[ix] = ((Integer) values[ix]).intValue();
            }
        }
        return ret;
    }

    /**
     * Returns Uri.EMPTY, not null, when either argument is null or no FileProvider root covers the
     * file, so a null check on the result never catches a failure.
     */
    public static Uri getFileUri(Context context, File file) {
        if (context == null || file == null) {
            LogUtils.w(LOG_TAG, "cannot create the uri");
            return Uri.EMPTY;
        }
        try {
            return FileProvider.getUriForFile(context, "com.android.email.fileprovider", file);
        } catch (IllegalArgumentException ex) {
            LogUtils.e(LOG_TAG, "FileProvider.getUriForFile->IllegalArgumentException ex");
            return Uri.EMPTY;
        }
    }

    public static boolean isDraftOrSentType(int provideType) {
        return provideType == 3 || provideType == 4;
    }

    /**
     * Fires the provider's "lastviewedAccountSyncBroadcast" method with an empty bundle; only
     * IllegalArgumentException is caught, and other runtime failures propagate.
     */
    public static void triggerLastViewedAccountSync(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "lastviewedAccountSync->context is null and return");
            return;
        }
        try {
            Uri parse = Uri.parse(CONTENT_EMAIL_URI);
            Bundle emailbundle = new Bundle();
            LogUtils.i(LOG_TAG, "lastviewedAccountSync->:");
            context.getContentResolver().call(parse, "lastviewedAccountSyncBroadcast", (String) null, emailbundle);
        } catch (IllegalArgumentException ex) {
            LogUtils.w(LOG_TAG, "lastviewedAccountSync->ex:", ex);
        }
    }

    /**
     * Keeps the low 32 bits as a signed int, so a low half of 2^31 or more comes out negative:
     * 2^32 + 2^31 gives Integer.MIN_VALUE.
     */
    public static int getLowerInt(long destMailboxId) {
        return (int) (4294967295L & destMailboxId);
    }

    public static boolean isSyncableMailboxType(long mailboxType) {
        return mailboxType == 3 || mailboxType == 5 || mailboxType == 4;
    }

    /**
     * Any exception from the provider call is logged and swallowed, so the caller never sees a
     * failed notification.
     */
    public static void notifyNetworkChanged(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "notifyNetworkChanged->context is null and return");
            return;
        }
        LogUtils.d(LOG_TAG, "notifyNetworkChanged->");
        try {
            Uri parse = Uri.parse(CONTENT_EMAIL_URI);
            Bundle emailbundle = new Bundle();
            context.getContentResolver().call(parse, "NotifyNetworkChanged", (String) null, emailbundle);
        } catch (Exception ex) {
            LogUtils.w(LOG_TAG, "notifyNetworkChanged->Unknown exception");
        }
    }

    /**
     * Copies the attachment into a file named fileName inside the directory given by the first two
     * path segments of attachmentUri under the storage path. IOException and RuntimeException,
     * including a name that resolves outside that directory, are logged and swallowed, so the
     * caller is not told of a failed copy; any other Throwable closes both streams and is
     * rethrown.
     */
    public static void copyAttachmentToStorage(Context context, Uri attachmentUri, String fileName, String attachmentId) {
        if (attachmentUri == null || context == null) {
            LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->AttachmentUri or context is null!");
            return;
        }
        InputStream inputFromCache = null;
        OutputStream out = null;
        try {
            try {
                inputFromCache = context.getContentResolver().openInputStream(attachmentUri);
                File storageFile = getAttachmentFile(context, attachmentUri, fileName, attachmentId);
                if (storageFile != null) {
                    out = new FileOutputStream(storageFile);
                    // copyStreamToFile closes both streams itself; the closes that follow cover
                    // the paths where the copy did not run.
                    copyStreamToFile(inputFromCache, out);
                }
                if (inputFromCache != null) {
                    try {
                        inputFromCache.close();
                    } catch (IOException ex) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close inputFromCache", ex);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex2) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close out", ex2);
                    }
                }
            } catch (IOException ex3) {
                LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->IOException ex: ", ex3);
                if (inputFromCache != null) {
                    try {
                        inputFromCache.close();
                    } catch (IOException ex4) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close inputFromCache", ex4);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex5) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close out", ex5);
                    }
                }
            } catch (RuntimeException ex6) {
                LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->RuntimeException ex: ", ex6);
                if (inputFromCache != null) {
                    try {
                        inputFromCache.close();
                    } catch (IOException ex7) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close inputFromCache", ex7);
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ex8) {
                        LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close out", ex8);
                    }
                }
            }
        } catch (Throwable th) {
            if (inputFromCache != null) {
                try {
                    inputFromCache.close();
                } catch (IOException ex9) {
                    LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close inputFromCache", ex9);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex10) {
                    LogUtils.w(LOG_TAG, "copyAttachmentFileToStorage->close out", ex10);
                }
            }
            throw th;
        }
    }

    /**
     * Runs both cache updates on one new thread and returns at once; the HTTP update starts only
     * after the IMAP one returns, and an exception from the first skips the second.
     */
    public static void startBackgroundTask(final Context context) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                HnImapLoadCacheService.updateImapCacheFromNetBackgroundTask(context);
                HnCacheHttpService.updateHttpCacheFromNetBackgroundTask(context);
            }
        }).start();
    }

    /**
     * Formats in the default time zone with a colon before the milliseconds; a new
     * SimpleDateFormat per call keeps that non-thread-safe formatter unshared.
     */
    public static String formatDateTimeMillis(long millis) {
        Date date = new Date(millis);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
        return dateFormat.format(date);
    }

    public static boolean isEasProtocol(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase(EAS);
    }

    /**
     * Resolves the directory storage/accountId/attachmentId, creating it when needed, then makes
     * the file there through createFile.
     */
    private static File createAttachmentFile(Context context, String attachmentName, String accountId, String attachmentId) throws IOException {
        return createFile(getAttachmentDir(context, accountId, attachmentId), attachmentName);
    }

    public static String getGalleryPackage() {
        return getExistingPackageOr("com.hihonor.photos", "com.android.gallery3d");
    }

    /**
     * Only the exact strings getProtocolVersion knows are accepted: "12.0", "12.1", "14.0" and
     * "14.1", plus "16.0" while sync drafts are enabled, reach 12 or more, while "2.5", "12" or
     * "14.1.1" give false.
     */
    public static boolean isNewEasProtocol(String protocolVersion) {
        if (TextUtils.isEmpty(protocolVersion)) {
            LogUtils.w(LOG_TAG, "isEx2007OrAbove->protocolVersionStr is empty.");
            return false;
        }
        try {
            double versionValue = getProtocolVersion(protocolVersion).doubleValue();
            return versionValue >= 12.0d;
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "isEx2007OrAbove Unknown exception");
            return false;
        }
    }

    /**
     * Calls the static android.os.SystemProperties method named methodName with (String, boolean)
     * through reflection. A null key and any failure return the default boxed as Boolean; on
     * success the result is whatever that method returns, which the callers here cast to Boolean.
     */
    private static Object invokeSystemProperties(String key, boolean defaultValue, String methodName) {
        if (key == null) {
            LogUtils.w(LOG_TAG, "operateSystemPropertiesValue->null == key");
            return Boolean.valueOf(defaultValue);
        }
        Object object = Boolean.valueOf(defaultValue);
        try {
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method method = systemPropertiesClass.getMethod(methodName, String.class, Boolean.TYPE);
            // The receiver is ignored for a static method, so passing the Class object acts like
            // passing null.
            object = method.invoke(systemPropertiesClass, key, Boolean.valueOf(defaultValue));
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "operateSystemPropertiesValue Unknown exception");
        }
        return object;
    }

    /**
     * The path check runs before anything is created. When isIudfSupported() is true, no file is
     * created here and only the File object is returned, so the caller's later write has to create
     * it.
     */
    private static File createFile(File basePath, String fileName) throws IOException {
        File file = new File(basePath, fileName);
        checkInsideDir(basePath, file);
        if (isIudfSupported()) {
            LogUtils.i(LOG_TAG, "is support SECE Feature --> don't  use file.createNewFile");
        } else {
            // createNewFile returns false for a file that already exists; that case is only logged
            // and the existing file is returned, so its old content stays until the caller
            // overwrites it.
            LogUtils.d(LOG_TAG, file.createNewFile() ? "createFile success" : "createFile failed");
        }
        return file;
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved first. The separator
     * added to the base stops a sibling with a longer name from passing: base /c/1/2 accepts
     * /c/1/2/a but rejects /c/1/20/a and /c/1/3/x reached through "../3/x". The base itself fails
     * startsWith, and the length test rejects a file equal to the prefix, as when the base is the
     * root "/".
     */
    private static void checkInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.startsWith(prefix) || filePath.length() == prefix.length()) {
            throw new IOException("file is outside of its directory");
        }
    }

    /**
     * Maps a status code to its constant name; codes not listed, such as 306 or 599, give
     * "unknownHttpStatus".
     */
    public static String getHttpStatusName(int status) {
        switch (status) {
            case 100:
                return "SC_CONTINUE";
            case 101:
                return "SC_SWITCHING_PROTOCOLS";
            case 102:
                return "SC_PROCESSING";
            case 200:
                return "SC_OK";
            case 201:
                return "SC_CREATED";
            case 202:
                return "SC_ACCEPTED";
            case 203:
                return "SC_NON_AUTHORITATIVE_INFORMATION";
            case 204:
                return "SC_NO_CONTENT";
            case 205:
                return "SC_RESET_CONTENT";
            case 206:
                return "SC_PARTIAL_CONTENT";
            case 207:
                return "SC_MULTI_STATUS";
            case 300:
                return "SC_MULTIPLE_CHOICES";
            case 301:
                return "SC_MOVED_PERMANENTLY";
            case 302:
                return "SC_MOVED_TEMPORARILY";
            case 303:
                return "SC_SEE_OTHER";
            case 304:
                return "SC_NOT_MODIFIED";
            case 305:
                return "SC_USE_PROXY";
            case 307:
                return "SC_TEMPORARY_REDIRECT";
            case 400:
                return "SC_BAD_REQUEST";
            case 401:
                return "SC_UNAUTHORIZED";
            case 402:
                return "SC_PAYMENT_REQUIRED";
            case 403:
                return "SC_FORBIDDEN";
            case 404:
                return "SC_NOT_FOUND";
            case 405:
                return "SC_METHOD_NOT_ALLOWED";
            case 406:
                return "SC_NOT_ACCEPTABLE";
            case 407:
                return "SC_PROXY_AUTHENTICATION_REQUIRED";
            case 408:
                return "SC_REQUEST_TIMEOUT";
            case 409:
                return "SC_CONFLICT";
            case 410:
                return "SC_GONE";
            case 411:
                return "SC_LENGTH_REQUIRED";
            case 412:
                return "SC_PRECONDITION_FAILED";
            case 413:
                return "SC_REQUEST_TOO_LONG";
            case 414:
                return "SC_REQUEST_URI_TOO_LONG";
            case 415:
                return "SC_UNSUPPORTED_MEDIA_TYPE";
            case 416:
                return "SC_REQUESTED_RANGE_NOT_SATISFIABLE";
            case 417:
                return "SC_EXPECTATION_FAILED";
            case 507:
                return "SC_INSUFFICIENT_STORAGE";
            case 420:
                return "SC_METHOD_FAILURE";
            case 419:
                return "SC_INSUFFICIENT_SPACE_ON_RESOURCE";
            case 422:
                return "SC_UNPROCESSABLE_ENTITY";
            case 423:
                return "SC_LOCKED";
            case 424:
                return "SC_FAILED_DEPENDENCY";
            case 500:
                return "SC_INTERNAL_SERVER_ERROR";
            case 501:
                return "SC_NOT_IMPLEMENTED";
            case 502:
                return "SC_BAD_GATEWAY";
            case 503:
                return "SC_SERVICE_UNAVAILABLE";
            case 504:
                return "SC_GATEWAY_TIMEOUT";
            case 505:
                return "SC_HTTP_VERSION_NOT_SUPPORTED";
            default:
                return "unknownHttpStatus";
        }
    }

    /**
     * Only "16.0" reaches 16, and getProtocolVersion accepts it only while
     * HnUtility.isSyncDraftEnabled() is true; any other string throws IllegalArgumentException,
     * caught here as false. Only that exception type is caught, unlike isNewEasProtocol.
     */
    public static boolean isEx2016OrAbove(String protocolVersion) {
        if (TextUtils.isEmpty(protocolVersion)) {
            LogUtils.w(LOG_TAG, "isEx2016OrAbove->protocolVersionStr is empty.");
            return false;
        }
        try {
            double versionValue = getProtocolVersion(protocolVersion).doubleValue();
            return versionValue >= 16.0d;
        } catch (IllegalArgumentException ex) {
            LogUtils.w(LOG_TAG, "isEx2016OrAbove->ex:" + ex.getMessage(), ex);
            return false;
        }
    }

    /**
     * Null, empty, non-numeric or out-of-range text throws NumberFormatException and gives
     * defaultVal: "42" gives 42, while "4.2" and "3000000000" give the default.
     */
    public static int parseIntOrDefault(String idStr, int defaultVal) {
        try {
            return Integer.parseInt(idStr);
        } catch (NumberFormatException ex) {
            LogUtils.w(LOG_TAG, "parseInt->idStr = " + idStr, ex);
            return defaultVal;
        }
    }

    /**
     * Creates a new empty file, numbering the name while it is taken; see
     * createUniqueFileWithCreator.
     */
    public static File createUniqueFile(File rootPath, String originalName) throws IOException {
        return createUniqueFileWithCreator(NewFileCreator.DEFAULT_CREATOR, rootPath, originalName);
    }

    public static Typeface getHwChineseMediumFont() {
        return hwChineseMediumFont;
    }

    /**
     * True only when the running process with this pid is named "com.android.exchange", ignoring
     * case. A null context and a throwing, null or empty process list give false.
     */
    public static boolean isExchangeProcess(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "isExchangeProcess->context is null");
            return false;
        }
        int pid = android.os.Process.myPid();
        ActivityManager actvityManager = (ActivityManager) context.getSystemService("activity");
        List<ActivityManager.RunningAppProcessInfo> appProcessList = null;
        try {
            appProcessList = actvityManager.getRunningAppProcesses();
        } catch (RuntimeException re) {
            LogUtils.w(LOG_TAG, "activityManager->getRunningAppProcesses is RuntimeException");
        }
        if (appProcessList == null || appProcessList.size() == 0) {
            LogUtils.w(LOG_TAG, "activityManager->getRunningAppProcesses is null");
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessList) {
            if (appProcess.pid == pid && "com.android.exchange".equalsIgnoreCase(appProcess.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like parseIntOrDefault for long values; null text also gives defaultVal.
     */
    public static long parseLongOrDefault(String idStr, long defaultVal) {
        try {
            return Long.parseLong(idStr);
        } catch (NumberFormatException ex) {
            LogUtils.w(LOG_TAG, "parseLong->idStr = " + idStr, ex);
            return defaultVal;
        }
    }

    /**
     * Tries originalName first, then inserts "-2", "-3" and so on before the last dot until the
     * creator succeeds: "report.pdf" becomes "report-2.pdf", "a.tar.gz" becomes "a.tar-2.gz",
     * "notes" becomes "notes-2" and ".cfg" becomes "-2.cfg". Each candidate passes checkInsideDir
     * first, so a name leaving rootPath throws IOException before anything is created.
     */
    static File createUniqueFileWithCreator(NewFileCreator creator, File rootPath, String originalName) throws IOException {
        File file = new File(rootPath, originalName);
        checkInsideDir(rootPath, file);
        if (creator.createFile(file)) {
            return file;
        }
        String prefix = originalName;
        String suffix = "";
        // 46 is the char code of '.'.
        int dotPosition = originalName.lastIndexOf(46);
        if (dotPosition != -1) {
            prefix = originalName.substring(0, dotPosition);
            suffix = originalName.substring(dotPosition);
        }
        for (int index = 2; index < Integer.MAX_VALUE; index++) {
            String newName = prefix + String.format(Locale.ROOT, "-%d", Integer.valueOf(index)) + suffix;
            File file2 = new File(rootPath, newName);
            checkInsideDir(rootPath, file2);
            if (creator.createFile(file2)) {
                return file2;
            }
        }
        // Reached only after every index up to Integer.MAX_VALUE - 1 was tried.
        return null;
    }

    public static Typeface getHwChineseRegularFont() {
        return hwChineseRegularFont;
    }

    /**
     * Environment.MEDIA_MOUNTED is "mounted"; a read-only mount reports "mounted_ro" and gives
     * false.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return state.equals("mounted");
    }

    /**
     * Strips reply and forward prefixes found anywhere in the subject, not only at its start, and
     * keeps what follows the last one: "Re: Fwd: Hello" becomes "Hello" and "Notes Re: draft"
     * becomes "draft". The appended "--" keeps the last piece non-empty, so a last piece of
     * exactly "--" means the subject ends with a prefix.
     */
    public static String getDisplaySubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return subject;
        }
        String[] splitSubjectArray = (subject + "--").split("(?i)(?:Fw|Fwd|Re|Automatic reply|\u56de\u590d|\u7b54\u590d|\u8f6c\u53d1|\u81ea\u52a8\u7b54\u590d|\u81ea\u52a8\u56de\u590d)\\s*[:\uff1a]\\s*(?://\\s*)?");
        String lastpart = splitSubjectArray[splitSubjectArray.length - 1];
        if ("--".equals(lastpart)) {
            // When the subject ends with a prefix, each run of back-to-back prefixes collapses to
            // its first one and the result is trimmed: "Re: Re: " becomes "Re:" and "Hello Re:"
            // stays "Hello Re:".
            return subject.replaceAll("((?i)(?:Fw|Fwd|Re|Automatic reply|\u56de\u590d|\u7b54\u590d|\u8f6c\u53d1|\u81ea\u52a8\u7b54\u590d|\u81ea\u52a8\u56de\u590d)\\s*[:\uff1a]\\s*(?://\\s*)?)(?:(?i)(?:Fw|Fwd|Re|Automatic reply|\u56de\u590d|\u7b54\u590d|\u8f6c\u53d1|\u81ea\u52a8\u7b54\u590d|\u81ea\u52a8\u56de\u590d)\\s*[:\uff1a]\\s*(?://\\s*)?)+", "$1").trim();
        }
        // Drops the "--" added before the split.
        return lastpart.substring(0, lastpart.length() - 2);
    }

    /**
     * False for a null bundle; the key is the one savePasswordLetterState writes.
     */
    public static boolean isPasswordLetterShown(Bundle bundle) {
        if (bundle == null) {
            return false;
        }
        LogUtils.d(LOG_TAG, "decideWhetherShowPasswordLetterFromBundle-> bundle is not null, try to get password letter show state from it");
        return bundle.getBoolean("account_setup_password_letter_shown", false);
    }

    /**
     * Same rule as getAccountId, but the result is boxed.
     */
    public static Long getAccountIdFromUri(Uri uri) {
        long accountId = -1;
        if (uri != null) {
            try {
                accountId = Long.parseLong(uri.getLastPathSegment());
            } catch (NumberFormatException ex) {
                LogUtils.w(LOG_TAG, "getIdFromAccount->accountId not found", ex);
            }
        }
        return Long.valueOf(accountId);
    }

    public static boolean isExternalStorageSandboxed() {
        return externalStorageSandboxed;
    }

    /**
     * Removes spaces and parses base 10, giving 0 for text that is not a whole number;
     * formatRelativeTime uses it for both the hour and the minute.
     */
    private static int parseHourValue(String time) {
        try {
            return Integer.parseInt(time.replaceAll(S_SPACE, ""), 10);
        } catch (NumberFormatException ex) {
            LogUtils.e(LOG_TAG, "parseTime->e:", ex);
            return 0;
        }
    }

    /**
     * Inflates gzip data and decodes it as UTF-8. Data that is not gzip, including an empty array,
     * throws IOException and gives "", so compress and decompress round-trip even for the empty
     * string; data must not be null.
     */
    public static String decompress(byte[] data) {
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(data);
            // The GZIPInputStream constructor already reads the gzip header, so bad data fails
            // here.
            GZIPInputStream gis = new GZIPInputStream(in);
            byte[] buffer = new byte[8192];
            while (true) {
                int count = gis.read(buffer);
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            try {
                gis.close();
            } catch (IOException ioe) {
                LogUtils.w(LOG_TAG, "decompress->gis.close ,ioe:", ioe);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            LogUtils.w(LOG_TAG, "decompress->ex,", e);
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    LogUtils.w(LOG_TAG, "decompress->out.close ex,", ex);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex2) {
                    LogUtils.w(LOG_TAG, "decompress-> in.close ex,", ex2);
                }
            }
        }
    }

    /**
     * A null URI and a missing or non-numeric last segment all give -1, while ".../account/12"
     * gives 12.
     */
    public static long getAccountId(Uri uri) {
        if (uri == null) {
            LogUtils.w(LOG_TAG, "getIdFromUri->uri is null");
            return -1L;
        }
        String idString = uri.getLastPathSegment();
        long id = -1;
        try {
            id = Long.parseLong(idString);
        } catch (NumberFormatException ex) {
            LogUtils.e(LOG_TAG, "getIdFromUri->nfe: ", ex);
        }
        return id;
    }

    /**
     * Answers true whatever bit is asked for; isPlatformSupported depends on this.
     */
    public static boolean supportsFeature(int maskBit) {
        return true;
    }

    /**
     * Elapsed time is measured from sStartupTimeMillis. Before setStartTime runs, it is counted
     * from the epoch.
     */
    public static void logStartupPerformance(String tag, String log, long afterLogTime) {
        if (sIsPerformanceLogEnable) {
            LogUtils.d(tag, log + ", consuming " + (afterLogTime - sStartupTimeMillis) + "ms->-startupperformance-");
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap, not a copy, so recycling the result also affects
     * the drawable. Other drawables are drawn at their intrinsic size into a new ARGB_8888 bitmap;
     * one with no intrinsic size reports -1, and createBitmap then throws
     * IllegalArgumentException. The drawable's bounds change as a side effect.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            LogUtils.w(LOG_TAG, "drawableToBitmap->drawable is null");
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else {
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Returns the live mailbox map for the account, or null when none is recorded; changes to it
     * change the stored state.
     */
    public static HashMap<Long, ArrayList<String>> getAccountNotifyData(long accountId) {
        LogUtils.d(LOG_TAG, "getMailboxNewEmailServerIds accountId =  " + accountId);
        return newEmailServerIdsMap.get(Long.valueOf(accountId));
    }

    /**
     * Both the contacts package version test and the "ro.feature.email.group" property must pass;
     * the property defaults to "true", so when it is unset only the version decides.
     */
    public static boolean isGroupEnabled() {
        boolean hasHonorContactVersion = isPackageVersionSufficient(getContactsPackage(), 90004300);
        boolean isEnableGroup = "true".equals((String) HnUtility.invokeSystemProperties("ro.feature.email.group", "true", "get"));
        LogUtils.i(LOG_TAG, "isGroupEnabled " + (hasHonorContactVersion && isEnableGroup));
        return hasHonorContactVersion && isEnableGroup;
    }

    /**
     * Starts a counter at 1 and adds 1 per call; a null account id is ignored. failedType picks
     * the map, so one account is counted separately for auth failures and for everything else.
     */
    public static void incrementCount(Long accountId, String failedType) {
        if (accountId == null) {
            return;
        }
        HashMap<Long, Integer> failedCountMap = getCountMapByKey(failedType);
        Integer num = 1;
        if (failedCountMap.containsKey(accountId)) {
            Integer tempFailedCount = failedCountMap.get(accountId);
            num = tempFailedCount == null ? Integer.valueOf(1) : Integer.valueOf(tempFailedCount.intValue() + 1);
        }
        failedCountMap.put(accountId, num);
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Case-insensitive test of the ending, so "IMG.HEIC" gives true.
     */
    public static boolean isHeicFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        return fileName.toLowerCase(Locale.US).endsWith(".heic") || fileName.toLowerCase(Locale.US).endsWith(".heif");
    }

    /**
     * The first map for an account is stored as given, not copied, so the caller's map becomes the
     * shared state. Later maps are merged per mailbox: lists for a known mailbox are appended to
     * the stored list, duplicates kept, and new mailboxes take the caller's list. A null first map
     * is stored as null and replaced by the next call.
     */
    public static void addPendingNewMessages(long accountId, HashMap<Long, ArrayList<String>> longArrayListHashMap) {
        HashMap<Long, ArrayList<String>> accountIdMap = pendingNewMessages.get(Long.valueOf(accountId));
        if (accountIdMap == null) {
            pendingNewMessages.put(Long.valueOf(accountId), longArrayListHashMap);
        } else if (longArrayListHashMap == null) {
            LogUtils.w(LOG_TAG, "putServerIdToRefreshMap->newEmailServerIdsMap is null and return");
        } else {
            for (Map.Entry<Long, ArrayList<String>> entry : longArrayListHashMap.entrySet()) {
                Long boxId = entry.getKey();
                ArrayList<String> serverIds = entry.getValue();
                if (accountIdMap.containsKey(boxId)) {
                    accountIdMap.get(boxId).addAll(serverIds);
                } else {
                    accountIdMap.put(boxId, serverIds);
                }
            }
        }
    }

    /**
     * Removes every leading prefix with replyPrefixPattern and keeps the rest, so "RE: Fwd: Lunch"
     * becomes "Lunch"; prefixes after other text stay, unlike getDisplaySubject.
     */
    public static String normalizeSubject(String subject) {
        if (TextUtils.isEmpty(subject)) {
            return subject;
        }
        Matcher matcher = replyPrefixPattern.matcher(subject);
        return matcher.matches() ? matcher.group(1) : subject;
    }

    /**
     * getMethod finds only public methods, inherited ones included. A null class, a missing method
     * or any lookup exception gives null.
     */
    public static Method getMethodOrNull(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        Method method = null;
        if (clazz != null) {
            try {
                method = clazz.getMethod(methodName, parameterTypes);
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "getMethod->method name is " + methodName);
            }
            return method;
        }
        LogUtils.w(LOG_TAG, "getMethod->clazz is null, method name is " + methodName);
        return null;
    }

    public static boolean isImapProtocol(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("imap");
    }

    /**
     * Builds the email lookup URI from the encoded address and asks the contacts provider for the
     * matching contact's lookup URI, which is null when no contact has that address;
     * SecurityException and any other exception also give null.
     */
    public static Uri queryContactLookupUri(Context context, String emailAddress) {
        if (TextUtils.isEmpty(emailAddress) || context == null) {
            LogUtils.w(LOG_TAG, "queryContactAddress->emailAddress or context is null and return");
            return null;
        }
        long startCallTime = System.currentTimeMillis();
        try {
            Uri emailUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(emailAddress));
            Uri queryUri = ContactsContract.Data.getContactLookupUri(context.getContentResolver(), emailUri);
            LogUtils.i(LOG_TAG, "queryContactAddress consuming " + (System.currentTimeMillis() - startCallTime));
            return queryUri;
        } catch (SecurityException ex) {
            LogUtils.w(LOG_TAG, "queryContactAddress fail e: ", ex);
            return null;
        } catch (Exception e) {
            LogUtils.w(LOG_TAG, "queryContactAddress fail unknown Exception e: ", e);
            return null;
        }
    }

    /**
     * Moves the task to the back first, then finishes every activity of the affinity, then kills
     * the current process; the kill happens even for a null activity.
     */
    public static void finishAffinityAndKillProcess(Activity activity) {
        if (activity != null) {
            activity.moveTaskToBack(true);
            activity.finishAffinity();
        }
        LogUtils.i(LOG_TAG, "finishAffinityAndKillProcess--> activity == null ? " + (activity == null) + " killProcess!!");
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static String getMimeTypeByExtension(String fileExtension) {
        return mimeTypeMap.get(fileExtension);
    }

    public static boolean isImapOrPop3(String protocol) {
        return isImapProtocol(protocol) || isPop3Protocol(protocol);
    }

    /**
     * Opens the system app details page for this app's own package. It does nothing when activity
     * is null or packageName was never set by initWithContext, and start failures are only logged.
     */
    public static void startAppInfoSettings(Activity activity) {
        if (activity != null) {
            Intent intent = new Intent();
            intent.setPackage("com.android.settings");
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            String emailPackageName2 = getPackageName();
            if (TextUtils.isEmpty(emailPackageName2)) {
                LogUtils.w(LOG_TAG, "redirectToEmailAppDetails -> emailPackageName is empty");
                return;
            }
            intent.setData(Uri.fromParts("package", emailPackageName2, null));
            try {
                activity.startActivity(intent);
            } catch (IllegalStateException e) {
                LogUtils.e(LOG_TAG, "Illegal state exception " + e.getMessage());
            } catch (ActivityNotFoundException e2) {
                LogUtils.e(LOG_TAG, "Activity do not find exception " + e2.getMessage());
            } catch (SecurityException e3) {
                LogUtils.e(LOG_TAG, "start activity failed, SecurityException");
            }
        }
    }

    /**
     * Calls the static formatChinaDateTime through reflection; the class object stands in for the
     * receiver, which a static method ignores. A failure or a non-String result gives null.
     */
    public static String formatTodayTime(Context context, long millis, int flags) {
        if (formatChinaDateTimeMethod != null && dateUtilsExClass != null) {
            Object invoke = invokeMethodSafely(formatChinaDateTimeMethod, dateUtilsExClass, context, Long.valueOf(millis), Integer.valueOf(flags));
            return invoke instanceof String ? (String) invoke : null;
        }
        return null;
    }

    /**
     * Tries the two SMS packages in order and returns "" when neither is installed.
     */
    public static String getSmsPackage() {
        String smsPackage = getExistingPackageOr("com.hihonor.mms", "");
        if (TextUtils.isEmpty(smsPackage)) {
            smsPackage = getExistingPackageOr("com.google.android.apps.messaging", "");
        }
        return smsPackage;
    }

    /**
     * Case-insensitive match against the four names imap, pop3, eas and smtp.
     */
    public static boolean isKnownProtocol(String protocol) {
        if (TextUtils.isEmpty(protocol)) {
            return false;
        }
        return protocol.equalsIgnoreCase("imap") || protocol.equalsIgnoreCase("pop3") || protocol.equalsIgnoreCase(EAS) || protocol.equalsIgnoreCase(SMTP);
    }

    /**
     * Scales the source to the target size, paints an opaque circle, then draws the scaled bitmap
     * with SRC_IN so only its pixels inside the circle survive. For 100 by 80 the circle sits at
     * (50, 40) with radius 40. The source bitmap is left untouched.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int dstWidth, int dstHeight, int strokeSize, int strokeColor) {
        Bitmap output = Bitmap.createBitmap(dstWidth, dstHeight, Bitmap.Config.ARGB_8888);
        Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
        float xOff = dstWidth / 2.0f;
        float yOff = dstHeight / 2.0f;
        // the radius is half of the shorter side
        float roundPx = dstWidth <= dstHeight ? xOff : yOff;
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(xOff, yOff, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        Rect rect = new Rect(0, 0, dstWidth, dstHeight);
        canvas.drawBitmap(dstBitmap, rect, rect, paint);
        if (strokeSize > 0) {
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);
            // The stroke also uses SRC_IN, so it shows only over pixels already opaque; shrinking
            // the radius by half the stroke width keeps the ring inside the circle, so width 4 and
            // radius 40 give a ring from 36 to 40.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawCircle(xOff, yOff, roundPx - (strokeSize / 2.0f), paint);
        }
        return output;
    }

    public static void resetAccountNotified(long accountId) {
        LogUtils.d(LOG_TAG, "removeAccountNewEmailServerIds accountId =  " + accountId);
        newEmailServerIdsMap.remove(Long.valueOf(accountId));
    }

    /**
     * Returns the method's result, or null when method is null, when it throws, or when it returns
     * null or is void, so a null result does not tell these cases apart.
     */
    public static Object invokeMethodSafely(Method method, Object receiver, Object... args) {
        if (method != null) {
            try {
                return method.invoke(receiver, args);
            } catch (Exception e) {
                LogUtils.w(LOG_TAG, "invoke->Unknown exception");
                return null;
            }
        } else {
            LogUtils.w(LOG_TAG, "invoke->method is null and return");
            return null;
        }
    }

    /**
     * Prefers the reflective China format and falls back to DateUtils.formatDateTime whenever that
     * gives null.
     */
    public static String formatDateTime(Context context, long millis, int flags) {
        String time = formatTodayTime(context, millis, flags);
        if (time == null) {
            return DateUtils.formatDateTime(context, millis, flags);
        }
        return time;
    }

    public static String getNotepadPackage() {
        return getExistingPackageOr("com.hihonor.notepad", "com.example.android.notepad");
    }

    public static boolean isStartup() {
        LogUtils.i(LOG_TAG, "isStartup->sIsApplicationCreate:" + sIsApplicationCreate + ";sIsTrimMemoryComplete:" + sIsTrimMemoryComplete);
        return sIsApplicationCreate || sIsTrimMemoryComplete;
    }

    /**
     * Skips showing once the manager has saved its state, since committing the show then would
     * throw IllegalStateException; any exception from show is logged, not thrown.
     */
    public static void showFragmentSafely(FragmentManager fragmentManager, DialogFragment fragment, String tag) {
        try {
            if (fragmentManager != null && fragment != null && !fragmentManager.isStateSaved()) {
                fragment.show(fragmentManager, tag);
            } else {
                LogUtils.w(LOG_TAG, "showFragment->fragmentManager or fragment is null, or fragmentManager state is saved, tag: " + tag);
            }
        } catch (IllegalStateException e) {
            LogUtils.e(LOG_TAG, "show fragment error IllegalStateException, tag: " + tag);
        } catch (Exception e2) {
            LogUtils.e(LOG_TAG, "show fragment error exception: %s, tag: " + tag, e2.getClass().getSimpleName());
        }
    }

    public static String normalizeFileUri(String fileUriString) {
        return (TextUtils.isEmpty(fileUriString) || !fileUriString.startsWith("file:////")) ? fileUriString : fileUriString.replaceFirst("file:////", "file:///");
    }

    /**
     * Also true for a null context, since the account lookup is then skipped.
     */
    public static boolean isNoEasAccountExist(Context context) {
        if (context != null) {
            AccountManager accountManager = AccountManager.get(context);
            Account[] accountArrays = accountManager.getAccountsByType(EAS_ACCOUNT_TYPE);
            if (accountArrays != null && accountArrays.length != 0) {
                LogUtils.i(LOG_TAG, "isNoEasAccountExist-->false");
                return false;
            }
        }
        LogUtils.i(LOG_TAG, "isNoEasAccountExist-->true");
        return true;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reads ro.config.support_iudf on every call and defaults to false when reflection fails.
     */
    public static boolean isIudfSupported() {
        return ((Boolean) invokeSystemProperties(RO_CONFIG_SUPPORT_IUDF, false, "getBoolean")).booleanValue();
    }

    /**
     * The first two path segments of the URI name the account and attachment directories, and
     * fileName is the file inside them. A URI with fewer than two segments throws
     * IndexOutOfBoundsException; the directories and file are created on the way.
     */
    public static File getAttachmentFile(Context context, Uri uri, String fileName, String attachmentId) throws IOException {
        if (uri == null) {
            return null;
        }
        return createAttachmentFile(context, fileName, uri.getPathSegments().get(0), uri.getPathSegments().get(1));
    }

    /**
     * Builds the same storage/first-segment/second-segment/name path as a string without touching
     * the disk; a URI with fewer than two segments gives "".
     */
    public static String getExternalAttachmentPath(Uri attUri, String attachmentName) {
        if (attUri == null || attUri.getPathSegments().size() < 2) {
            LogUtils.d(LOG_TAG, "getExternalAttachmentPath()-->null == attachmentUri");
            return "";
        }
        String accountID = attUri.getPathSegments().get(0);
        String mssageID = attUri.getPathSegments().get(1);
        return getDefaultStoragePath() + "/" + accountID + "/" + mssageID + "/" + attachmentName;
    }

    /**
     * Falls back to the internal cache directory when external storage is unavailable. Requires
     * initWithContext.
     */
    public static File getExternalCacheDir() {
        File extDir = appContext.getExternalCacheDir();
        if (extDir != null) {
            return extDir;
        }
        LogUtils.i(LOG_TAG, "Context.getExternalCacheDir() return null, return getCacheDir()");
        return appContext.getCacheDir();
    }

    /**
     * Cancels after 500 ms on the main thread. The account id is cast to an int notification id,
     * keeping only its low 32 bits, so 2^32 + 5 cancels id 5.
     */
    public static void cancelSendingNotificationDelay(final Context context, final long accountId) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "cancelSendingNotificationDelay->context is null and return");
            return;
        }
        getMainHandler().postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                Notifier.cancel(context, (int) accountId);
            }
        }, 500L);
    }

    /**
     * mkdirs returns false both on failure and when the directory exists; either way only the log
     * shows it, and the directory object is returned.
     */
    private static File getAttachmentDir(Context context, String accountId, String attachmentId) {
        String storagePath2 = getStoragePath(context);
        File attachmentDir = new File(new File(storagePath2, accountId), attachmentId);
        LogUtils.d(LOG_TAG, "mkdirs success: " + attachmentDir.mkdirs());
        return attachmentDir;
    }

    /**
     * Builds a content URI for a file under the storage path without creating the file; an empty
     * storage path or name gives null, and a file outside the FileProvider roots gives Uri.EMPTY
     * through getFileUri.
     */
    public static Uri getTempFileUri(Context context, String fileName) {
        String filePath = getStoragePath(context);
        if (TextUtils.isEmpty(filePath)) {
            LogUtils.e(LOG_TAG, "getTempFile->getStoragePath is empty");
            return null;
        } else if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            return getFileUri(context, new File(filePath, fileName));
        }
    }

    /**
     * Canonical path of the external cache directory, or of the internal one when external storage
     * is unavailable; "" for a null context or when the canonical path cannot be read.
     */
    public static String computeStoragePath(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "getStoragePath->context is null and return");
            return "";
        }
        String path = "";
        File dir = context.getExternalCacheDir();
        try {
            if (dir != null) {
                path = dir.getCanonicalPath();
                LogUtils.d(LOG_TAG, "getStoragePath->extDir is not null, path = " + path);
            } else {
                path = context.getCacheDir().getCanonicalPath();
                LogUtils.d(LOG_TAG, "getStoragePath->getCacheDir, path = " + path);
            }
        } catch (IOException ex) {
            LogUtils.e(LOG_TAG, "getStoragePath: failed to get file's CanonicalPath ");
        }
        return path;
    }

    /**
     * Flag 8192 is PackageManager.MATCH_UNINSTALLED_PACKAGES, so a package removed with its data
     * kept is still found, and the answer is its enabled field. A package not found gives false.
     * Requires initWithContext.
     */
    public static boolean isPackageEnabled(String packageName2) {
        if (packageName2 == null) {
            LogUtils.w(LOG_TAG, "isPackageInstalled->invalid param");
            return false;
        }
        PackageManager manager = getAppContext().getPackageManager();
        try {
            ApplicationInfo ai = manager.getApplicationInfo(packageName2, 8192);
            return ai.enabled;
        } catch (PackageManager.NameNotFoundException ne) {
            LogUtils.e(LOG_TAG, "the app is not enabled: " + packageName2);
            return false;
        }
    }

    /**
     * Leaves the intent alone when a default browser is set or HwPCManagerEx.isInWindowsCastMode()
     * is true; otherwise, if any matching activity belongs to com.android.browser, the intent is
     * pinned to that package.
     */
    public static void forceBrowserPackage(Context context, Intent intent) {
        if (context == null || intent == null || isDefaultBrowserSet(context, intent) || HwPCManagerEx.isInWindowsCastMode()) {
            return;
        }
        for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(intent, 65536)) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (isAospBrowser(activityInfo.packageName)) {
                intent.setPackage(activityInfo.packageName);
            }
        }
    }

    /**
     * Empty text and "unknown" in any case are rejected, and an account already cached keeps its
     * first protocol even when a different one arrives.
     */
    public static void cacheAccountProtocol(long accountId, String protocol) {
        if (TextUtils.isEmpty(protocol) || "unknown".equalsIgnoreCase(protocol)) {
            LogUtils.w(LOG_TAG, "cacheAccountProtocol->protocol is invalidate");
            return;
        }
        if (accountProtocolCache == null) {
            LogUtils.w(LOG_TAG, "cacheAccountProtocol-> map is null");
            return;
        }
        if (!accountProtocolCache.containsKey(accountId)) {
            accountProtocolCache.put(accountId, protocol);
        }
    }

    /**
     * MATCH_DEFAULT_ONLY limits the search to activities that accept implicit launches through the
     * default category.
     */
    public static boolean canResolveIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, 65536);
        return resolveInfoList != null && !resolveInfoList.isEmpty();
    }

    private static boolean isAsciiLetter(char c) {
        return ('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z');
    }

    private static boolean isAsciiDigit(char c) {
        return '0' <= c && c <= '9';
    }

    /**
     * Lower-cases in English, keeps a-z, 0-9, '-' and '.', doubles '+' and writes any other
     * character as '+' followed by its decimal char code: "Foo_Bar@X" becomes "foo+95bar+64x".
     */
    @VisibleForTesting
    public static String escapeForSchemeName(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        String lower = text.toLowerCase(Locale.ENGLISH);
        StringBuilder sb = new StringBuilder();
        int length = lower.length();
        for (int index = 0; index < length; index++) {
            char ch = lower.charAt(index);
            if (isAsciiLetter(ch) || isAsciiDigit(ch) || '-' == ch || '.' == ch) {
                sb.append(ch);
            } else if ('+' == ch) {
                sb.append("++");
            } else {
                sb.append('+');
                sb.append((int) ch);
            }
        }
        return sb.toString();
    }

    /**
     * isSyncActive is true only while a sync is actually running, so this answers true only during
     * a running sync for an account set to sync automatically.
     */
    public static boolean isSyncEnabled(Account account, String authority) {
        boolean isSyncActive = ContentResolver.isSyncActive(account, authority);
        boolean isAutoSync = ContentResolver.getSyncAutomatically(account, authority);
        boolean isSyncEnabled = isSyncActive && isAutoSync;
        LogUtils.i(LOG_TAG, "isSyncEnable->syncActive = %b, syncAuto = %b, authority is %s.", Boolean.valueOf(isSyncActive), Boolean.valueOf(isAutoSync), authority);
        return isSyncEnabled;
    }

    /**
     * Returns the ConnectivityManager type of the active network, such as TYPE_MOBILE (0) or
     * TYPE_WIFI (1), or -1 for no active network or a null context.
     */
    public static int getActiveNetworkType(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "getActiveNetworkType->context is null and return");
            return -1;
        }
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService("connectivity");
        return getNetworkType(conn);
    }

    /** Whether a network type from getActiveNetworkType is a connected network (-1 is none). */
    public static boolean isNetworkConnected(int networkType) {
        return networkType != -1;
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI.
     */
    public static boolean isWifiNetwork(Context context) {
        return 1 == getActiveNetworkType(context);
    }

    /**
     * Splits into consecutive chunks of splitNum with the remainder last: 7 ids and splitNum 3
     * give sizes 3, 3, 1, and 6 ids give 3, 3. The chunks are subList views backed by the input,
     * so a structural change to the input invalidates them. splitNum must be positive; zero throws
     * ArithmeticException.
     */
    public static List<List<Long>> partitionList(List<Long> accountIdList, int splitNum) {
        List<List<Long>> dstList = new ArrayList<>();
        if (accountIdList == null || accountIdList.size() == 0) {
            return dstList;
        }
        int listSize = accountIdList.size();
        int res = listSize % splitNum;
        int forTimes = listSize / splitNum;
        if (res > 0) {
            forTimes++;
        }
        for (int i = 0; i < forTimes; i++) {
            int start = i * splitNum;
            int end = (i + 1) * splitNum;
            // Setting end to the size on the last pass covers both an exact split and a short
            // remainder.
            if (i == forTimes - 1) {
                end = listSize;
            }
            List<Long> splitList = accountIdList.subList(start, end);
            dstList.add(splitList);
        }
        return dstList;
    }

    /**
     * Needs an active network that is connected and in detailed state CONNECTED; a runtime failure
     * from the connectivity service gives false.
     */
    public static boolean isNetworkInfoAccessible(Context context) {
        if (context != null) {
            try {
                ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                    LogUtils.i(LOG_TAG, "isNetworkInfoAccessable->state is connected , NetworkType = " + activeNetworkInfo.getType() + " TypeName:" + activeNetworkInfo.getTypeName());
                    return true;
                }
            } catch (RuntimeException ex) {
                LogUtils.e(LOG_TAG, "isNetworkInfoAccessable->Exception ex: ", ex);
                return false;
            }
        }
        LogUtils.i(LOG_TAG, "isNetworkInfoAccessable->Network is Bad");
        return false;
    }

    /**
     * The length test runs first, so no network query happens when length does not exceed limit.
     */
    public static boolean isGreaterAndNetworkOk(Context context, int length, int limit, int netState) {
        return length > limit && isNetworkUsable(context, netState);
    }

    /**
     * Gives "no suffix" only for empty input or an address ending in '@'.
     */
    public static String getEmailSuffix(String emailAddress) {
        String addrSuffix = getEmailDomain(emailAddress);
        if (TextUtils.isEmpty(addrSuffix)) {
            addrSuffix = "no suffix";
        }
        return addrSuffix;
    }

    public static String getEmailDomain(String emailAddress) {
        return !TextUtils.isEmpty(emailAddress) ? emailAddress.substring(emailAddress.indexOf(S_SIGN_EMAIL) + 1, emailAddress.length()) : "";
    }

    public static boolean isNetEaseAddress(String emailAddress) {
        if (TextUtils.isEmpty(emailAddress)) {
            return false;
        }
        return isNetEaseDomain(getEmailSuffix(emailAddress));
    }

    private static int getNetworkType(ConnectivityManager conn) {
        NetworkInfo networkInfo = conn.getActiveNetworkInfo();
        return networkInfo == null ? -1 : networkInfo.getType();
    }

    public static void savePasswordLetterState(Bundle bundle, boolean state) {
        if (bundle == null) {
            LogUtils.d(LOG_TAG, "saveShowPasswordLetterStateToBundle-> bundle is null, just return");
        } else {
            bundle.putBoolean("account_setup_password_letter_shown", state);
        }
    }

    /**
     * Same work as initStaticVarsAsync, but on the calling thread.
     */
    static void initTypeFaces() {
        initStaticTypeFaces();
    }

    /**
     * Sends the address and account URI to the provider's "getAccountSyncAutomatically" method and
     * reads "AccountSync" from the reply; a null reply or any exception gives false.
     */
    public static boolean getAccountSyncAutomatically(Context context, String email, Uri accountUri) {
        if (context == null || accountUri == null) {
            LogUtils.w(LOG_TAG, "getAccountSyncAutomatically->context or accountUri is null and return");
            return false;
        }
        boolean accountSync = false;
        try {
            Uri esycUri = Uri.parse(CONTENT_EMAIL_URI);
            Bundle accountInfo = new Bundle(2);
            accountInfo.putString("AccountEmailAddressProtocol", email);
            accountInfo.putString("AccountUri", accountUri.toString());
            LogUtils.i(LOG_TAG, "getAccountSyncAutomatically->:" + maskEmailAddress(email) + "; accountUri:" + accountUri.toString());
            Bundle emailBundle = context.getContentResolver().call(esycUri, "getAccountSyncAutomatically", (String) null, accountInfo);
            if (emailBundle != null) {
                accountSync = emailBundle.getBoolean("AccountSync", false);
                LogUtils.i(LOG_TAG, "getAccountSyncAutomatically->accountSync:" + accountSync);
            }
        } catch (Exception ex) {
            LogUtils.w(LOG_TAG, "getAccountSyncAutomatically->ex:", ex);
        }
        return accountSync;
    }

    /**
     * Accepts only these exact strings; "12", "14.10" or null throw IllegalArgumentException, and
     * "16.0" is accepted only while HnUtility.isSyncDraftEnabled() is true.
     */
    public static Double getProtocolVersion(String protocolVersionStr) {
        if ("2.5".equals(protocolVersionStr)) {
            return Double.valueOf(2.5);
        }
        if ("12.0".equals(protocolVersionStr)) {
            return Double.valueOf(12.0);
        }
        if ("12.1".equals(protocolVersionStr)) {
            return Double.valueOf(12.1);
        }
        if ("14.0".equals(protocolVersionStr)) {
            return Double.valueOf(14.0);
        }
        if ("14.1".equals(protocolVersionStr)) {
            return Double.valueOf(14.1);
        }
        if (HnUtility.isSyncDraftEnabled() && "16.0".equals(protocolVersionStr)) {
            return Double.valueOf(16.0);
        }
        throw new IllegalArgumentException("illegal protocol version");
    }

    /**
     * isAvailable means a connection is possible, not that one exists, so this can be true while
     * isNetworkInfoAccessible is false. Unlike that method, runtime failures are not caught here.
     */
    public static boolean isNetworkInfoAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
                LogUtils.i(LOG_TAG, "isNetworkInfoAvailable-> isAvailable");
                return true;
            }
        }
        LogUtils.i(LOG_TAG, "isNetworkInfoAvailable->Network is Bad");
        return false;
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered the same way in this
     * process get it; the code travels under the extra key "faildCode", spelled that way.
     */
    public static void sendAttachmentLoadFailedBroadcast(Context context, int faildCode) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "sendAttachmentLoadFaildBroadcast->context is null!!!");
            return;
        }
        Intent intent = new Intent("com.android.email.ATTACHMENT_DOWNLOAD_FAILED_INTENT");
        Bundle bundle = new Bundle();
        bundle.putInt("faildCode", faildCode);
        intent.putExtras(bundle);
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        if (lbm != null) {
            lbm.sendBroadcast(intent);
        } else {
            LogUtils.e(LOG_TAG, "sendAttachmentLoadFaildBroadcast");
        }
    }

    /**
     * Merges server ids into newEmailServerIdsMap for one account and mailbox: a known mailbox
     * gets them appended to its stored list, duplicates kept, otherwise the caller's list is
     * stored itself. Whenever the list is non-null, its size is reported through
     * EmailBigDataReport.
     */
    public static void addNotifyAccount(long notifyAccountId, long mailboxId, ArrayList<String> unreadServerIds, boolean setImportance) {
        LogUtils.d(LOG_TAG, "addNotifyAccount accountId = " + notifyAccountId);
        HashMap<Long, ArrayList<String>> boxIdMap = newEmailServerIdsMap.get(Long.valueOf(notifyAccountId));
        if (boxIdMap == null) {
            boxIdMap = new HashMap<>();
            boxIdMap.put(Long.valueOf(mailboxId), unreadServerIds);
        } else {
            ArrayList<String> serverIdList = boxIdMap.get(Long.valueOf(mailboxId));
            if (serverIdList != null) {
                serverIdList.addAll(unreadServerIds);
                boxIdMap.put(Long.valueOf(mailboxId), serverIdList);
            } else {
                boxIdMap.put(Long.valueOf(mailboxId), unreadServerIds);
            }
        }
        newEmailServerIdsMap.put(Long.valueOf(notifyAccountId), boxIdMap);
        if (unreadServerIds != null) {
            EmailBigDataReport.reportSyncEmailCountOnce(setImportance, unreadServerIds.size());
        }
    }

    /**
     * Only mailboxes of type 0 or 13 are recorded; a null mailbox or any other type returns
     * without change.
     */
    public static void addNewEmailServerIdsForSendNotification(long accountId, Mailbox mailbox, ArrayList<String> unreadServerIds, boolean setImportance) {
        if (mailbox == null) {
            LogUtils.w(LOG_TAG, "addNewEmailServerIdsForSendNotification-->mailbox == null direct return");
            return;
        }
        int mailboxType = mailbox.type;
        if (mailboxType != 0 && mailboxType != 13) {
            LogUtils.w(LOG_TAG, "addNewEmailServerIdsForSendNotification-->mailbox is not inbox or sub inbox,direct return");
            return;
        }
        addNotifyAccount(accountId, mailbox.id, unreadServerIds, setImportance);
    }

    /**
     * Returns from the last '.' to the end, dot included, so "photo.JPG" gives ".JPG". The dot is
     * searched in the whole string, so "a.b/c" gives ".b/c"; text without a dot gives "".
     */
    public static String getFileExtension(String uriString) {
        if (uriString == null) {
            LogUtils.d(LOG_TAG, "getAttExternalName()-->null == attachmentUri");
            return "";
        }
        String extension = "";
        int index = uriString.lastIndexOf(46);
        if (index != -1) {
            return uriString.substring(index);
        }
        return extension;
    }

    /**
     * Keeps only the first char and appends "*", so "secret" becomes "s*".
     */
    public static String maskFirstChar(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return "";
        }
        return orig.substring(0, 1) + MASK_ORI;
    }

    /**
     * Clearing the lowest bit before comparing makes exactly 144 and 145 match.
     */
    public static boolean isProtocolErrorCode(int code) {
        return (code & -2) == 144;
    }

    /**
     * Stores the list itself; getDefaultSignatures returns the same object.
     */
    public static void setDefaultSignatures(ArrayList<String> names) {
        defaultSignatures = names;
    }

    /**
     * Calls the static cancelAttDownloading of AttachmentService by reflection with the id from
     * the URI's last segment, -1 when that is not a number. When the class or method is absent
     * from this process, the failure is only logged and the callback is never called.
     */
    public static void cancelAttachmentDownloading(Uri uri, Context context, CancelAttachmentCallback callback) {
        if (uri == null) {
            LogUtils.w(LOG_TAG, "cancelAttachmentDownloading->attUri null!");
            return;
        }
        try {
            long attId = parseLongOrDefault(uri.getLastPathSegment(), -1L);
            Class<?> attClass = Class.forName("com.android.email.service.AttachmentService");
            Method cancelDownloadMethod = attClass.getDeclaredMethod("cancelAttDownloading", Long.TYPE, Context.class, CancelAttachmentCallback.class);
            cancelDownloadMethod.invoke(null, Long.valueOf(attId), context, callback);
        } catch (ClassNotFoundException e) {
            LogUtils.d(LOG_TAG, "cancelAttachmentDownloading-> ClassNotFoundException ", e);
        } catch (IllegalAccessException e2) {
            LogUtils.d(LOG_TAG, "cancelAttachmentDownloading-> IllegalAccessException", e2);
        } catch (IllegalArgumentException e3) {
            LogUtils.d(LOG_TAG, "cancelAttachmentDownloading-> IllegalArgumentException", e3);
        } catch (NoSuchMethodException e4) {
            LogUtils.d(LOG_TAG, "cancelAttachmentDownloading-> cNoSuchMethodException ", e4);
        } catch (InvocationTargetException e5) {
            LogUtils.d(LOG_TAG, "cancelAttachmentDownloading-> InvocationTargetException ", e5);
        }
    }

    /**
     * Cuts at the last '.' in the whole string, so "photo.JPG" gives "photo"; text without a dot
     * comes back unchanged.
     */
    public static String getFileNameWithoutExtension(String uriString) {
        if (uriString == null) {
            LogUtils.d(LOG_TAG, "getAttExternalName()-->null == attachmentUri");
            return "";
        }
        int index = uriString.lastIndexOf(46);
        if (index != -1) {
            return uriString.substring(0, index);
        }
        return uriString;
    }

    private static String maskPrefixAndSuffix(String orig) {
        if (TextUtils.isEmpty(orig)) {
            return "";
        }
        return (orig.length() < 4 ? orig : orig.substring(0, 4)) + maskLastChars(orig, 2);
    }

    /**
     * Puts "*" before the last keepLength chars, or before the whole text when it is shorter:
     * ("123456", 2) gives "*56" and ("5", 2) gives "*5".
     */
    public static String maskLastChars(String orig, int keepLength) {
        if (TextUtils.isEmpty(orig)) {
            return "";
        }
        String tail = orig.length() < keepLength ? orig : orig.substring(orig.length() - keepLength);
        return MASK_ORI + tail;
    }

    public static boolean isPop3Protocol(String protocol) {
        return !TextUtils.isEmpty(protocol) && protocol.equalsIgnoreCase("pop3");
    }

    public static void setDialogSecureFlag(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            LogUtils.w(LOG_TAG, "alertDialog window is null");
        } else {
            // Mask and value are both FLAG_SECURE, so only that bit is turned on and all other
            // window flags keep their state.
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Calls the static cancelLoadAttachmentS of EmailServiceStub by reflection; a failure to find
     * or run it is only logged at debug level.
     */
    public static void cancelImapAttachmentDownloading(long attId) {
        try {
            Class<?> impClass = Class.forName("com.android.email.service.EmailServiceStub");
            Method cancelDownloadMethod = impClass.getDeclaredMethod("cancelLoadAttachmentS", Long.TYPE);
            cancelDownloadMethod.invoke(null, Long.valueOf(attId));
        } catch (ClassNotFoundException e) {
            LogUtils.d(LOG_TAG, "cancelImapAttachmentDownloading-> ClassNotFoundException ", e);
        } catch (IllegalAccessException e2) {
            LogUtils.d(LOG_TAG, "cancelImapAttachmentDownloading-> IllegalAccessException", e2);
        } catch (IllegalArgumentException e3) {
            LogUtils.d(LOG_TAG, "cancelImapAttachmentDownloading-> IllegalArgumentException", e3);
        } catch (NoSuchMethodException e4) {
            LogUtils.d(LOG_TAG, "cancelImapAttachmentDownloading-> cNoSuchMethodException ", e4);
        } catch (InvocationTargetException e5) {
            LogUtils.d(LOG_TAG, "cancelImapAttachmentDownloading-> InvocationTargetException ", e5);
        }
    }

    /**
     * Reads the provider's authority string, which may list several names separated by ';', and
     * matches str against each, trimmed and ignoring case. A component that is not installed gives
     * false. Requires initWithContext.
     */
    public static boolean isProviderAuthorityEnabled(ComponentName name, String str) {
        if (name == null || str == null) {
            LogUtils.w(LOG_TAG, "isProviderExist->invalid param");
            return false;
        }
        PackageManager manager = getAppContext().getPackageManager();
        try {
            ProviderInfo mProviderInfo = manager.getProviderInfo(name, 0);
            if (mProviderInfo == null || TextUtils.isEmpty(mProviderInfo.authority)) {
                return false;
            }
            String[] uris = mProviderInfo.authority.split(";");
            for (String uri : uris) {
                if (str.equalsIgnoreCase(uri.trim())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException ne) {
            LogUtils.e(LOG_TAG, "the app is not installed: " + name.toString());
        }
        return false;
    }

    public static synchronized boolean isReady() {
        return sIsReady;
    }

    /**
     * With shouldApply false the flag becomes false whatever ready says; only shouldApply true
     * stores ready.
     */
    public static synchronized void setReady(boolean shouldApply, boolean ready) {
        if (shouldApply) {
            sIsReady = ready;
        } else {
            sIsReady = false;
        }
    }

    /**
     * Lower-cases with the default locale and matches "qq.com" anywhere in the text.
     */
    public static boolean isQqAddress(String emailAddrString) {
        return !TextUtils.isEmpty(emailAddrString) && emailAddrString.toLowerCase().contains(QQ);
    }

    /**
     * Must run before the helpers that read appContext, packageName or databasesPath; the given
     * context is kept as is for the life of the process.
     */
    public static void initWithContext(Context context) {
        synchronized (HnUtils.class) {
            appContext = context;
            packageName = context.getPackageName();
            databasesPath = appContext.getDataDir().getAbsolutePath() + "/databases";
        }
    }

    /**
     * The id is offset by a fixed constant before being appended as the last path segment.
     */
    public static Uri getUiRefreshUri(int id) {
        return Uri.parse("content://com.android.email.provider/uirefresh/" + (id + 4290672328704L));
    }

    /**
     * Low four bits, 0 to 15; isVipMailbox compares them with 11.
     */
    public static int getLowNibble(long destMailboxId) {
        return (int) (destMailboxId & 15);
    }

    /**
     * Sends nothing while accessibility is off. Event type 32 is
     * AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, carrying the message as its text and its
     * length as the added count.
     */
    public static void sendTalkBackEvent(Context mContext, String msg) {
        if (mContext == null || TextUtils.isEmpty(msg)) {
            LogUtils.w(LOG_TAG, "sendTalkBackEvent->context or msg is null");
            return;
        }
        AccessibilityManager acm = (AccessibilityManager) mContext.getSystemService("accessibility");
        if (!acm.isEnabled()) {
            return;
        }
        AccessibilityEvent e = AccessibilityEvent.obtain(32);
        e.setClassName(mContext.getClass().getName());
        e.setPackageName(mContext.getPackageName());
        e.getText().add(msg);
        e.setAddedCount(msg.length());
        acm.sendAccessibilityEvent(e);
    }

    /**
     * Asks the provider's "all_inbox_sync_finished" method and answers true only when the reply
     * holds "isAllInboxSyncFinished" as true; a null resolver, a null reply or any exception gives
     * false.
     */
    public static boolean isMasterSyncEnabled(ContentResolver contentResolver) {
        if (contentResolver == null) {
            LogUtils.w(LOG_TAG, "isAllAccountSyncFinished->resolver is null and return");
            return false;
        }
        Uri uri = Uri.parse(CONTENT_EMAIL_URI);
        Bundle result = null;
        try {
            result = contentResolver.call(uri, "all_inbox_sync_finished", (String) null, null);
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "isAllAccountSyncFinished->Exception ex: ", e);
        }
        return result != null && result.getBoolean("isAllInboxSyncFinished");
    }

    /**
     * Uses appContext's configuration locale, so it is false before initWithContext.
     */
    private static boolean isChineseRegion() {
        if (appContext == null) {
            return false;
        }
        Configuration config = appContext.getResources().getConfiguration();
        String country = config.locale.getCountry();
        String language = config.locale.getLanguage();
        return CHINESE_LANGUAGE_CN.equalsIgnoreCase(country) && "zh".equalsIgnoreCase(language);
    }

    /**
     * Urdu in region IN only; false before initWithContext.
     */
    public static boolean isIndiaUrduLocale() {
        if (appContext == null) {
            return false;
        }
        Configuration config = appContext.getResources().getConfiguration();
        String country = config.locale.getCountry();
        String language = config.locale.getLanguage();
        return "IN".equalsIgnoreCase(country) && "ur".equalsIgnoreCase(language);
    }

    /**
     * 2 is Configuration.ORIENTATION_LANDSCAPE.
     */
    public static boolean isOrientationLandscape(Resources resource) {
        if (resource == null) {
            LogUtils.w(LOG_TAG, "isOrientationLandscape-> resources is null , false returned");
            return false;
        }
        return 2 == resource.getConfiguration().orientation;
    }

    /**
     * getIdentifier returns 0 when a name is not found, so the "android" package is tried only
     * then; 0 means neither package has the id.
     */
    public static int getSplitActionBarId(Context context) {
        if (context == null) {
            return 0;
        }
        int identifier = context.getResources().getIdentifier("split_action_bar", "id", "com.android.internal");
        return identifier <= 0 ? context.getResources().getIdentifier("split_action_bar", "id", "android") : identifier;
    }

    /**
     * defaultAttr is returned for a null context and for an attribute that doesn't resolve to a
     * resource.
     */
    public static int getAttrResId(Context ctx, int attr, int defaultAttr) {
        if (ctx == null) {
            LogUtils.w(LOG_TAG, "getAttrResId->context is null");
            return defaultAttr;
        }
        TypedValue tv = new TypedValue();
        // A theme without the attribute gives the default.
        if (!ctx.getTheme().resolveAttribute(attr, tv, true) || tv.resourceId == 0) {
            return defaultAttr;
        }
        return tv.resourceId;
    }

    /**
     * Does nothing for a null context, view or input method service.
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The request is posted to the view's own queue rather than made now, so it runs on a later
     * turn of the UI thread, after the view has had a chance to get a window and focus.
     */
    public static void showSoftInput(Context context, final View view) {
        if (context == null || view == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService("input_method");
        if (imm == null) {
            return;
        }
        view.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                imm.showSoftInput(view, 0);
            }
        });
    }

    public static boolean isSubInboxTypeSupported() {
        return true;
    }

    public static boolean isNetEaseDomain(String emailDomain) {
        return TextUtils.equals(emailDomain, NETEASE_163) || TextUtils.equals(emailDomain, NETEASE_126);
    }

    public static synchronized void setPerformanceLogEnabled(boolean enable) {
        sIsPerformanceLogEnable = enable;
    }

    /**
     * Throws SecurityException unless the binder caller's uid belongs to this app, the exchange
     * package, the contacts provider package, the calendar package or the contacts package;
     * packages that are not installed are skipped. Requires initWithContext for this app's package
     * name.
     */
    public static void checkAidlPermissionForMethod(PackageManager packageManager, String permission) {
        String mSocialDBPackage = getCalendarPackage();
        String mContactPackage = getContactsPackage();
        checkAidlPermissionInternal(packageManager, permission, new String[]{packageName, exchangePackageName, contactsPackageName, mSocialDBPackage, mContactPackage});
    }

    /**
     * Only the exact string "AuthFailedExceptionWhenSync" picks the auth map; null or any other
     * value picks the other map.
     */
    private static HashMap<Long, Integer> getCountMapByKey(String failedType) {
        if ("AuthFailedExceptionWhenSync".equals(failedType)) {
            return authFailedCountMap;
        }
        return otherFailedCountMap;
    }

    /**
     * Clears bit 131072 of the dialog window's flags, -131073 being its complement, and leaves
     * every other flag as it was; nothing happens without a dialog or window.
     */
    public static void clearDialogBlurFlag(DialogFragment fragment) {
        if (fragment == null || fragment.getDialog() == null) {
            return;
        }
        Window window = fragment.getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.flags &= -131073;
        window.setAttributes(lp);
    }

    /**
     * True when the named file exists with exactly attachmentSize bytes, or when a numbered copy
     * does: for "report.pdf" of 100 bytes it then looks for regular files starting "report-", like
     * "report-2.pdf", that hold 100 bytes. The extension of a copy is not compared.
     */
    public static boolean isAttachmentInStorage(File externalStorageAttachmentDir, String externalStorageName, int attachmentSize) {
        if (externalStorageAttachmentDir == null || TextUtils.isEmpty(externalStorageName)) {
            LogUtils.w(LOG_TAG, "file is null or name is null");
            return false;
        }
        String filePath = externalStorageAttachmentDir.getAbsolutePath() + '/' + externalStorageName;
        try {
            File f = new File(filePath);
            if (!f.exists()) {
                return false;
            }
            long fileLength = f.length();
            if (attachmentSize == fileLength) {
                return true;
            }
            // The extension is stripped so the base name matches the numbered copies made by
            // createUniqueFileWithCreator.
            int index = externalStorageName.lastIndexOf(46);
            if (index != -1) {
                externalStorageName = externalStorageName.substring(0, index);
            }
            File[] files = externalStorageAttachmentDir.listFiles(new AttachmentNameFilter(externalStorageName));
            if (files == null) {
                return false;
            }
            for (File secondFile : files) {
                if (secondFile.isFile() && !TextUtils.isEmpty(secondFile.getName()) && secondFile.getName().startsWith(externalStorageName + '-') && secondFile.length() == ((long) attachmentSize)) {
                    LogUtils.d(LOG_TAG, "isSameAttExistsInStorage->same attachment already exists in storage");
                    return true;
                }
            }
            return false;
        } catch (RuntimeException ex) {
            LogUtils.w(LOG_TAG, "isAttExistsInStorage->Exception ex: ", ex);
            return false;
        }
    }

    public static void setTrimMemoryComplete(boolean isTrimMemoryComplete2) {
        LogUtils.d(LOG_TAG, "setIsTrimMemoryComplete->old value:" + sIsTrimMemoryComplete + "; new value:" + isTrimMemoryComplete2);
        sIsTrimMemoryComplete = isTrimMemoryComplete2;
    }

    /**
     * Ids of 2^32 and above, that is, with a bit set above the low 32; negative ids are never
     * large.
     */
    public static boolean isLargeId(long destMailboxId) {
        return destMailboxId >= 4294967296L;
    }

    /**
     * Binder.getCallingUid gives the uid of the process on the other side of the current binder
     * call, or this process's own uid outside one. The first listed package whose uid matches
     * grants access; otherwise the SecurityException names the caller.
     */
    private static void checkAidlPermissionInternal(PackageManager packageManager, String permission, String[] packageNames) {
        LogUtils.d(LOG_TAG, "checkAidlPermission()-->method = " + permission);
        boolean hasPermission = false;
        for (String name : packageNames) {
            try {
                ApplicationInfo ai = packageManager.getApplicationInfo(name, 1);
                if (ai != null && Binder.getCallingUid() == ai.uid) {
                    hasPermission = true;
                    break;
                }
            } catch (PackageManager.NameNotFoundException ne) {
                LogUtils.e(LOG_TAG, "NameNotFoundException-->name not found.");
            }
        }
        if (!hasPermission) {
            int callingUid = Binder.getCallingUid();
            throw new SecurityException(permission + ", permission denied from:" + packageManager.getNameForUid(callingUid) + " with uid:" + callingUid);
        }
    }

    /**
     * Created on first use and kept; the class lock makes concurrent first calls share one
     * instance.
     */
    public static synchronized BidiFormatter getBidiFormatter() {
        if (sBidiFormatter == null) {
            sBidiFormatter = BidiFormatter.getInstance();
        }
        return sBidiFormatter;
    }

    private static void initExternalStorageSandbox() {
        externalStorageSandboxed = true;
        LogUtils.i(LOG_TAG, "initExternalStorageSandboxStatus current SDK lt 33.");
    }

    /**
     * True only when serverString contains "163.com" or "126.com", case-sensitively, and the
     * lowercased exception text contains the quoted plain or internal login error phrase; a null
     * exception gives false.
     */
    public static boolean isNetEaseLoginError(Exception exception, String serverString) {
        if (exception == null) {
            return false;
        }
        boolean isNetEaseDomain = false;
        if (serverString != null && (serverString.indexOf(NETEASE_163) != -1 || serverString.indexOf(NETEASE_126) != -1)) {
            isNetEaseDomain = true;
        }
        if (isNetEaseDomain && (exception.toString().toLowerCase(Locale.US).indexOf(loginErrorMsg) != -1 || exception.toString().toLowerCase(Locale.US).indexOf(loginInternalErrorMsg) != -1)) {
            return true;
        }
        return false;
    }

    /**
     * Level 80 is ComponentCallbacks2.TRIM_MEMORY_COMPLETE, the only level that sets the flag;
     * nothing here clears it.
     */
    public static void handleTrimMemoryLevel(int level) {
        LogUtils.d(LOG_TAG, "setTrimMemoryComplete->level:" + level);
        if (level != 80) {
            LogUtils.d(LOG_TAG, "setTrimMemoryComplete->level is not TRIM_MEMORY_COMPLETE, do nothing.");
            return;
        }
        LogUtils.d(LOG_TAG, "setTrimMemoryComplete->level is TRIM_MEMORY_COMPLETE, set isTrimMemoryComplete to true;");
        setTrimMemoryComplete(true);
    }

    /**
     * Narrower than checkAidlPermissionForMethod: only this app and the exchange package may call.
     */
    public static void checkAidlPermissionForWipeData(PackageManager packageManager, String permission) {
        LogUtils.i(LOG_TAG, "checkAidlPermissionForWipeData()-->method = " + permission);
        checkAidlPermissionInternal(packageManager, permission, new String[]{packageName, exchangePackageName});
    }

    public static String getCalendarPackage() {
        return CALENDAR_PACKAGE;
    }

    /**
     * Loads the typefaces on a new thread and returns at once; until that finishes the font
     * getters return null and setFontType falls back to 0.
     */
    public static void initStaticVarsAsync() {
        LogUtils.d(LOG_TAG, "initStaticVarsAsync");
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                HnUtils.initStaticTypeFaces();
            }
        }).start();
    }

    public static boolean isAccountNotified(long accountId) {
        LogUtils.d(LOG_TAG, "containAccountNewEmailServerIds accountId =  " + accountId);
        return newEmailServerIdsMap.containsKey(Long.valueOf(accountId));
    }

    public static String getPackageName() {
        return packageName;
    }

    public static boolean isSinaOrNetEaseAddress(String fromString) {
        if (TextUtils.isEmpty(fromString)) {
            return false;
        }
        String emailDomain = fromString.toLowerCase();
        return emailDomain.contains("sina.com") || isNetEaseDomain(emailDomain);
    }

    /**
     * A missing property reads as "", so either the GB2312 property set to "true" or a product
     * locale of CN with zh is needed; a non-String result throws ClassCastException, caught as
     * false.
     */
    private static boolean isSysPropsZhCN() {
        try {
            String isGB2312Support = (String) HnUtility.invokeSystemProperties("msc.config.email_use_gb2312", "", "get");
            String locale_region = (String) HnUtility.invokeSystemProperties("ro.product.locale.region", "", "get");
            String locale_language = (String) HnUtility.invokeSystemProperties("ro.product.locale.language", "", "get");
            return "true".equalsIgnoreCase(isGB2312Support) || (CHINESE_LANGUAGE_CN.equalsIgnoreCase(locale_region) && "zh".equalsIgnoreCase(locale_language));
        } catch (ClassCastException ex) {
            LogUtils.e(LOG_TAG, "isSysPropsZhCN->RuntimeException ex: ", ex);
            return false;
        }
    }

    /**
     * Same as startDownloadTaskWithIds with no recipient ids.
     */
    public static void startDownloadTask(Context context, long attUriLowInt) {
        startDownloadTaskWithIds(context, attUriLowInt, null);
    }

    /**
     * Flags the Unicode bidi controls U+202C (pop directional formatting), U+202D (left-to-right
     * override) and U+202E (right-to-left override); the first one found is logged.
     */
    public static boolean containsUnsupportedBidiCharacters(String text) {
        if (TextUtils.isEmpty(text)) {
            LogUtils.w(LOG_TAG, "containsUnsupportedCharacters return false for text is empty");
            return false;
        }
        if (text.contains("\u202c")) {
            LogUtils.e(LOG_TAG, "Unsupported character for applying links: u202C");
        } else if (text.contains("\u202d")) {
            LogUtils.e(LOG_TAG, "Unsupported character for applying links: u202D");
        } else if (text.contains("\u202e")) {
            LogUtils.e(LOG_TAG, "Unsupported character for applying links: u202E");
        } else {
            return false;
        }
        return true;
    }

    public static void showToast(Context context, String message, boolean isLongToast) {
        showToastWithTheme(context, message, isLongToast);
    }

    /**
     * Only receivers holding READ_ATTACHMENT get the broadcast, and the id travels under the key
     * "attchment_id", spelled that way, which receivers must use too.
     */
    public static void sendCancelDownloadAttachmentBroadcast(long attachmentId, Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "sendCancelDownloadAttachmentBroadcast->context is null and return");
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.android.exchange.intent.CANCEL_DOWNLOAD_ATTACHMENT");
        intent.putExtra("attchment_id", attachmentId);
        context.sendBroadcast(intent, "com.android.email.permission.READ_ATTACHMENT");
        LogUtils.d(LOG_TAG, "sendCancelDownloadAttachmentBroadcast");
    }

    /**
     * Null arguments are joined as the text "null".
     */
    public static String joinWithSpace(String first, String second) {
        return first + S_SPACE + second;
    }

    /**
     * An unknown resource id throws Resources.NotFoundException, which is not caught here.
     */
    public static String getStringSafely(Context context, int key) {
        if (context == null) {
            LogUtils.i(LOG_TAG, "context-->null, key:" + key);
            return "";
        }
        String ret = context.getResources().getString(key);
        return !TextUtils.isEmpty(ret) ? ret : "";
    }

    /**
     * A netState of 1 rules the network out before any connectivity query.
     */
    public static boolean isNetworkUsable(Context context, int netState) {
        return netState != 1 && isNetworkInfoAccessible(context);
    }

    public static void setIsApplicationCreate(boolean isApplicationCreate2) {
        LogUtils.d(LOG_TAG, "setIsApplicationCreate->old value:" + sIsApplicationCreate + "; new value:" + isApplicationCreate2);
        sIsApplicationCreate = isApplicationCreate2;
    }

    public static ArrayList<String> getDefaultSignatures() {
        return defaultSignatures;
    }

    /**
     * True for an existing file of at least one byte. A null path makes the File constructor throw
     * NullPointerException, caught as false.
     */
    public static boolean isAttachmentNonEmpty(String uriString) {
        try {
            File fileTemp = new File(uriString);
            return fileTemp.exists() && fileTemp.length() != 0;
        } catch (RuntimeException ex) {
            LogUtils.w(LOG_TAG, "isAttExistsInStorage->Exception ex: ", ex);
            return false;
        }
    }

    /**
     * Posting to the main handler lets this be called from any thread. The theme is looked up by
     * name and wraps the context the toast uses; duration 1 is long and 0 short.
     */
    public static void showToastWithTheme(Context context, final String message, final boolean isLongToast) {
        if (context == null) {
            return;
        }
        int themeId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic", null, null);
        final Context toastContext = new ContextThemeWrapper(context, themeId);
        getMainHandler().post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (isLongToast) {
                    Toast.makeText(toastContext, message, 1).show();
                } else {
                    Toast.makeText(toastContext, message, 0).show();
                }
            }
        });
    }

    /**
     * Tests only whether the HeifUtilsEx class can be loaded; the static block uses it to decide
     * on the heic and heif entries.
     */
    public static boolean isHeifSupported() {
        try {
            Class<?> cls = Class.forName("android.media.HeifUtilsEx");
            LogUtils.d(LOG_TAG, "supportHeif->class.name:" + cls.getName());
            return true;
        } catch (ClassNotFoundException e) {
            LogUtils.w(LOG_TAG, "supportHeif->ClassNotFoundException exception.");
            return false;
        }
    }

    /**
     * IMAP always qualifies, EAS only with an account whose protocol version is "16.0" while sync
     * drafts are enabled; any other protocol, or EAS without an account, gives false.
     */
    public static boolean isImapOrEasWithAccount(String protocol, com.android.emailcommon.provider.Account account) {
        if (isImapProtocol(protocol)) {
            return true;
        }
        if (!isEasProtocol(protocol) || account == null) {
            return false;
        }
        return isEx2016OrAbove(account.protocolVersion);
    }

    public static void showLongToastFromRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getString(resId), true);
    }

    public static void showShortToastFromRes(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getString(resId), false);
    }

    /**
     * Formats with Resources.getString(resId, formatArgs) and always shows a short toast.
     */
    public static void showToastFromResFormatted(Context context, int resId, Object... formatArgs) {
        if (context == null) {
            return;
        }
        showToast(context, context.getResources().getString(resId, formatArgs), false);
    }

    /**
     * Returns 0 when the two differ by less than 1e-11, else the sign of the difference. Near 1,
     * adjacent floats are about 1.2e-7 apart, so there the tolerance only merges equal values; NaN
     * on either side gives -1.
     */
    public static int compareFloat(float float1, float float2) {
        float difference = float1 - float2;
        if (Math.abs(difference) < 1.0E-11f) {
            return 0;
        }
        if (difference > 0.0f) {
            return 1;
        }
        return -1;
    }

    public static String getContactsPackage() {
        return getExistingPackageOr("com.hihonor.contacts", "com.android.contacts");
    }

    /**
     * Gzips the UTF-8 bytes of the text. Null or empty text gives an empty array, as does an
     * IOException, and decompress turns that empty array back into "".
     */
    public static byte[] compress(String str) {
        if (str == null || str.length() == 0) {
            LogUtils.w(LOG_TAG, "compress->str is null or length is 0, return directly.");
            return new byte[0];
        }
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(out);
            gos.write(str.getBytes("UTF-8"));
            // finish writes the gzip trailer, so the bytes read by toByteArray form a complete
            // stream.
            gos.finish();
            gos.flush();
            try {
                gos.close();
            } catch (IOException ioe) {
                LogUtils.w(LOG_TAG, "compress->gos.close ,ioe:", ioe);
            }
            return out.toByteArray();
        } catch (IOException ex) {
            LogUtils.w(LOG_TAG, "compress->ex:", ex);
            return new byte[0];
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe3) {
                    LogUtils.w(LOG_TAG, "compress->out.close ex:", ioe3);
                }
            }
        }
    }

    public static String getDatabasesPath() {
        return databasesPath;
    }

    public static boolean isNetworkUsableForUpload(Context context, int netState) {
        return isNetworkUsable(context, netState);
    }

    /**
     * Joins the ids with commas into an IN clause: [5, 7] gives " in ( 5,7 ) ". Null or empty
     * input gives " in (  ) ", and a null element is written as "null".
     */
    public static String buildInClause(List<Long> ids) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            int size = ids.size();
            for (int index = 0; index < size; index++) {
                sb.append(ids.get(index));
                if (index != size - 1) {
                    sb.append(",");
                }
            }
        }
        return " in ( " + sb.toString() + " ) ";
    }

    /**
     * Replaces the locale's AM marker with the string of amResId when the hour is 3 or less, or
     * exactly 12, and the PM marker with that of pmResId when the hour is 6 to 11 or above 12. So
     * "2:30 AM" and "12:05 AM" change, while "5:00 AM" and "12:10 PM" do not. Text without ':'
     * throws inside the try and comes back unchanged.
     */
    public static String formatRelativeTime(Context context, String time, int amResId, int pmResId) {
        if (context == null || TextUtils.isEmpty(time)) {
            LogUtils.w(LOG_TAG, "context is null or time is empty");
            return time;
        }
        String amString = DateUtils.getAMPMString(0);
        String pmString = DateUtils.getAMPMString(1);
        try {
            if (time.contains(amString)) {
                String[] parts = time.replace(amString, "").split(":");
                int hour = parseHourValue(parts[0]);
                int minute = parseHourValue(parts[1]);
                if (hour <= 3 && minute <= 59 || hour == 12) {
                    time = time.replace(amString, context.getString(amResId));
                }
            } else if (time.contains(pmString)) {
                String[] parts = time.replace(pmString, "").split(":");
                int hour = parseHourValue(parts[0]);
                int minute = parseHourValue(parts[1]);
                if (hour >= 6 && minute >= 0 && hour != 12) {
                    time = time.replace(pmString, context.getString(pmResId));
                }
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "getDetailerTime->Exception ex: ", e);
        }
        return time;
    }

    /**
     * Only Chinese languages get the rewrite; any other language returns time unchanged.
     */
    public static String localizeDayPeriod(Context context, String time, int amResId, int pmResId) {
        if (!isChineseLanguage()) {
            return time;
        }
        return formatRelativeTime(context, time, amResId, pmResId);
    }

    /**
     * Returns packageName2 when it is installed, 8192 being MATCH_UNINSTALLED_PACKAGES so a
     * removed package with kept data also counts, else defaultPackageName without checking that
     * one.
     */
    private static String getExistingPackageOr(String packageName2, String defaultPackageName) {
        PackageManager pm = appContext.getPackageManager();
        if (pm == null) {
            return defaultPackageName;
        }
        try {
            ApplicationInfo packageInfo = pm.getApplicationInfo(packageName2, 8192);
            if (packageInfo != null) {
                return packageName2;
            }
            return defaultPackageName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.d(LOG_TAG, "checkRelatedAppExist NameNotFoundException ex :" + e.toString());
            return defaultPackageName;
        }
    }

    /**
     * Reaches the package manager binder through the static ActivityThread.getPackageManager and
     * calls isStorageLow on it, all by reflection; any failure, a cast or null error included,
     * gives false.
     */
    public static boolean isStorageLow() {
        try {
            Class<?> activeThreadClass = Class.forName("android.app.ActivityThread");
            Method getPackageManagerMethod = activeThreadClass.getMethod("getPackageManager");
            Object ipackageManager = getPackageManagerMethod.invoke(activeThreadClass);
            Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Method isStorageLowMethod = packageManagerClass.getMethod("isStorageLow");
            return ((Boolean) isStorageLowMethod.invoke(ipackageManager)).booleanValue();
        } catch (ClassNotFoundException e) {
            LogUtils.w(LOG_TAG, "isStorageLow->ClassNotFoundException->", e);
            return false;
        } catch (IllegalAccessException e2) {
            LogUtils.w(LOG_TAG, "isStorageLow->IllegalAccessException->", e2);
            return false;
        } catch (NoSuchMethodException e3) {
            LogUtils.w(LOG_TAG, "isStorageLow->NoSuchMethodException->", e3);
            return false;
        } catch (InvocationTargetException e4) {
            LogUtils.w(LOG_TAG, "isStorageLow->InvocationTargetException->", e4);
            return false;
        } catch (RuntimeException e5) {
            LogUtils.w(LOG_TAG, "isStorageLow->RuntimeException->", e5);
            return false;
        }
    }

    /**
     * Account id -1 is what the one-argument overload sends; any exception from the provider is
     * swallowed.
     */
    public static void triggerPeriodSync(Context context, long accountId) {
        LogUtils.i(LOG_TAG, "triggerPeriodSync->");
        if (context == null) {
            LogUtils.w(LOG_TAG, "triggerPeriodSync->context is null and return");
            return;
        }
        try {
            Uri parse = Uri.parse(CONTENT_EMAIL_URI);
            Bundle emailbundle = new Bundle();
            emailbundle.putLong("account_id", accountId);
            context.getContentResolver().call(parse, "TriggerPeriodSync", (String) null, emailbundle);
        } catch (Exception ex) {
            LogUtils.w(LOG_TAG, "triggerPeriodSync->Unknown exception");
        }
    }

    public static void triggerPeriodSync(Context context) {
        triggerPeriodSync(context, -1L);
    }

    /**
     * Runs on a new thread. Account and mailbox come from the attachment's message when it has
     * one, both -1 if that message is gone, and otherwise from the attachment's own account with
     * mailbox -1. An attachment with neither, or one that no longer exists, is dropped without a
     * download.
     */
    public static void startDownloadTaskWithIds(final Context context, final long attachmentId, final int[] recipientIds) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                long accountId;
                long mailboxId;
                Attachment attachment = Attachment.restoreAttachmentWithId(context, attachmentId);
                if (attachment == null) {
                    LogUtils.w(LOG_TAG, "startDownloadTask->Attachment == null ");
                    return;
                }
                if (attachment.messageKey != -1) {
                    Message msg = Message.restoreMessageWithId(context, attachment.messageKey);
                    if (msg == null) {
                        accountId = -1;
                        mailboxId = -1;
                    } else {
                        accountId = msg.accountKey;
                        mailboxId = msg.mailboxKey;
                    }
                } else if (attachment.accountKey != -1) {
                    accountId = attachment.accountKey;
                    mailboxId = -1;
                } else {
                    LogUtils.w(LOG_TAG, "mailAttachmentStartLoadFile->attachment.mAccountKey == Attachment.NO_ACCOUNT_ID");
                    return;
                }
                HttpDownloadUtility.getInstance(HnUtils.getAppContext()).downloadAttachment(accountId, mailboxId, attachment.toContentValues(), recipientIds);
            }
        }).start();
    }

    public static boolean isMoxieEngineEnabled() {
        return ((Boolean) invokeSystemProperties("email.moxierengine.enable", false, "getBoolean")).booleanValue();
    }

    /**
     * Forgets the counter for that account and type, so counting restarts at 1.
     */
    public static void removeCount(Long accountId, String failedType) {
        HashMap<Long, Integer> failedCountMap = getCountMapByKey(failedType);
        if (accountId != null && failedCountMap.containsKey(accountId)) {
            failedCountMap.remove(accountId);
        }
    }

    /**
     * A null account or one never counted gives false.
     */
    public static boolean isCountExceeded(Long accountId, String failedType) {
        HashMap<Long, Integer> failedCountMap = getCountMapByKey(failedType);
        if (accountId != null && failedCountMap.containsKey(accountId)) {
            Integer failedCount = failedCountMap.get(accountId);
            return failedCount != null && failedCount.intValue() >= MAX_RETRY_COUNT;
        }
        return false;
    }

    /**
     * Removes each periodic sync registered for the account and authority, matched by its extras.
     */
    public static void removePeriodicSyncs(Account account, String authority) {
        for (PeriodicSync sync : ContentResolver.getPeriodicSyncs(account, authority)) {
            ContentResolver.removePeriodicSync(account, authority, sync.extras);
        }
    }

    /**
     * Returns "" for id -1, the cached protocol when there is one, and otherwise queries the
     * provider with the application context; a queried value is not put into the cache here, and
     * the result can be null.
     */
    public static String getAccountProtocolById(Context context, long accountId) {
        if (-1L == accountId) {
            LogUtils.w(LOG_TAG, "getAccountProtocolById-> accountId is Unknown !");
            return "";
        }
        String protocol = getCachedAccountProtocol(accountId);
        if (TextUtils.isEmpty(protocol)) {
            LogUtils.i(LOG_TAG, "getProtocol-> cache protocol is empty, query from DB");
            if (context != null) {
                protocol = queryAccountProtocol(accountId, context.getApplicationContext());
            } else {
                LogUtils.w(LOG_TAG, "getAccountProtocolById-> context is null");
            }
        }
        return protocol;
    }

    public static String getCachedAccountProtocol(Long accountId) {
        if (accountProtocolCache != null && accountProtocolCache.containsKey(accountId)) {
            return accountProtocolCache.get(accountId);
        }
        return null;
    }

    /**
     * Passes the id as the call's arg string and reads "accountProtocol" from the reply;
     * exceptions from the call are not caught.
     */
    private static String queryAccountProtocol(long accountId, Context context) {
        Uri uri = Uri.parse(CONTENT_EMAIL_URI);
        Bundle result = context.getContentResolver().call(uri, "get_account_protocol", Long.toString(accountId), null);
        return result != null ? result.getString("accountProtocol") : null;
    }

    /**
     * Names are compared case-sensitively, so "IMAP" gives -1 although isImapProtocol accepts it;
     * "imap" with SSL gives 993 and "smtp" without gives 25.
     */
    public static int getDefaultPort(String protocol, boolean useSsl) {
        if ("pop3".equals(protocol)) {
            return useSsl ? 995 : 110;
        }
        if ("imap".equals(protocol)) {
            return useSsl ? 993 : 143;
        }
        if (EAS.equals(protocol)) {
            return useSsl ? 443 : 80;
        }
        if (SMTP.equals(protocol)) {
            return useSsl ? 465 : 25;
        }
        return -1;
    }

    /**
     * Returns the name of the running process with that pid, or defaultName for a null context, a
     * negative pid, no process list or no match.
     */
    public static String getProcessName(Context context, int pid, String defaultName) {
        if (context != null && pid >= 0) {
            Object service = context.getSystemService("activity");
            if (service instanceof ActivityManager) {
                List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) service).getRunningAppProcesses();
                if (processes != null && processes.size() != 0) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            }
        }
        return defaultName;
    }

    /**
     * Copies everything and then closes both streams, even on success, so neither can be used
     * afterwards. Returns the byte count, 0 when either stream is null; IOUtils.copy reports -1
     * for more than Integer.MAX_VALUE bytes.
     */
    public static int copyStreamToFile(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) {
            return 0;
        }
        int count;
        try {
            count = IOUtils.copy(in, out);
            out.flush();
            out.close();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                LogUtils.w(LOG_TAG, "saveAttachment->close in Exception ex: ", e);
            }
            try {
                out.close();
            } catch (IOException e) {
                LogUtils.w(LOG_TAG, "saveAttachment->close out Exception ex: ", e);
            }
        }
        return count;
    }

    public static String getSoundRecorderPackage() {
        return getExistingPackageOr("com.hihonor.soundrecorder", "com.android.soundrecorder");
    }

    /**
     * True only within 1200 ms after setStartTime. Before that is called the start is 0, so the
     * elapsed time is far too large. A clock that moved backwards gives a non-positive duration
     * and false.
     */
    public static boolean isDelayedInitEnabled() {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - sStartupTimeMillis;
        boolean result = duration > 0 && duration < sStartupDurationMillis;
        if (result) {
            LogUtils.d(LOG_TAG, "isStartUpTime->true;");
        }
        return result;
    }

    public static synchronized void setStartTime(long startupTime) {
        sStartupTimeMillis = startupTime;
    }

    public static boolean isSinaAddress(String emailAddrString) {
        return !TextUtils.isEmpty(emailAddrString) && emailAddrString.toLowerCase().contains("sina.com");
    }

    /**
     * Type 0 when a non-empty /data/skin/fonts directory exists or the check throws, type 3 for
     * languages other than Chinese and English, type 1 otherwise. Run it after the typefaces load,
     * because setFontType drops to 0 for fonts still null.
     */
    public static void checkFontDirectory() {
        try {
            File skinFolder = new File(Environment.getDataDirectory().getPath() + FONTS_PATH);
            if (skinFolder.exists() && skinFolder.isDirectory() && skinFolder.listFiles() != null && skinFolder.listFiles().length > 0) {
                setFontType(0);
            } else if (!isChineseLanguage() && !isEnglishLanguage()) {
                setFontType(3);
            } else {
                setFontType(1);
            }
        } catch (Exception e) {
            setFontType(0);
            LogUtils.e(LOG_TAG, "checkFontDir->ex:", e);
        }
    }

    private static void setFontType(int iType) {
        if (1 == iType && droidSansChineseFont != null && droidSansChineseMediumFont != null) {
            fontType = iType;
        } else if (3 == iType && robotoRegularFont != null) {
            fontType = iType;
        } else {
            fontType = 0;
        }
    }

    /**
     * True when the package is found and its versionCode is at least miniVersion; a missing
     * package, a lower version or a null PackageManager gives false. Requires initWithContext.
     */
    public static boolean isPackageVersionSufficient(String packageName2, int miniVersion) {
        PackageManager pm = appContext.getPackageManager();
        if (pm != null) {
            try {
                ApplicationInfo packageInfo = pm.getApplicationInfo(packageName2, 8192);
                int packageVersion = pm.getPackageInfo(packageName2, 0).versionCode;
                if (packageInfo != null && packageVersion >= miniVersion) {
                    return true;
                }
                LogUtils.w(LOG_TAG, packageName2 + " version is too old");
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(LOG_TAG, "checkRelatedAppExist NameNotFoundException ex :" + e.toString());
            }
        }
        LogUtils.w(LOG_TAG, "checkRelatedAppExist " + packageName2 + " is not found");
        return false;
    }

    /**
     * Each typeface is created in its own try, so one failure leaves only that field null.
     */
    private static void initStaticTypeFaces() {
        try {
            droidSansChineseFont = Typeface.create("chnfzxh", 0);
        } catch (RuntimeException ex) {
            LogUtils.e(LOG_TAG, "initialStaticTypeFace->create DroidSansChineseLimFont->ex: ", ex);
        }
        try {
            droidSansChineseMediumFont = Typeface.create("chnfzxh-medium", 0);
        } catch (RuntimeException ex2) {
            LogUtils.e(LOG_TAG, "initialStaticTypeFace->create sDroidSansChineseMediumFont->ex: ", ex2);
        }
        try {
            robotoRegularFont = Typeface.createFromFile("/system/fonts/Roboto-Regular.ttf");
        } catch (RuntimeException ex3) {
            LogUtils.e(LOG_TAG, "initialStaticTypeFace->create RobotoRegularFont->ex: ", ex3);
        }
        try {
            hwChineseMediumFont = Typeface.create("HnChinese-medium", 0);
        } catch (RuntimeException ex4) {
            LogUtils.e(LOG_TAG, "initialStaticTypeFace->create sHwChineseMediumFont->ex: ", ex4);
        }
        try {
            hwChineseRegularFont = Typeface.create("HnChinese-regular", 0);
        } catch (RuntimeException ex5) {
            LogUtils.e(LOG_TAG, "initialStaticTypeFace->create sHwChineseRegularFont->ex: ", ex5);
        }
    }

    /**
     * Zeroes the I/O, auth and parse exception counters when positive, so these counts no longer
     * make SyncResult report a soft or hard error; other fields are kept.
     */
    public static void clearStatsExceptionsInSyncResult(SyncResult syncResult) {
        if (syncResult == null) {
            return;
        }
        SyncStats stats = syncResult.stats;
        if (stats == null) {
            return;
        }
        if (stats.numIoExceptions > 0L) {
            LogUtils.w(LOG_TAG, "clearStatsExceptionsInSyncResult->syncResult.stats.numIoExceptions:" + syncResult.stats.numIoExceptions + "; reset it.");
            syncResult.stats.numIoExceptions = 0L;
        }
        if (syncResult.stats.numAuthExceptions > 0L) {
            LogUtils.w(LOG_TAG, "clearStatsExceptionsInSyncResult->syncResult.stats.numAuthExceptions:" + syncResult.stats.numAuthExceptions + "; reset it.");
            syncResult.stats.numAuthExceptions = 0L;
        }
        if (syncResult.stats.numParseExceptions > 0L) {
            LogUtils.w(LOG_TAG, "clearStatsExceptionsInSyncResult->syncResult.stats.numParseExceptions:" + syncResult.stats.numParseExceptions + "; reset it.");
            syncResult.stats.numParseExceptions = 0L;
        }
    }

    /**
     * Arithmetic shift: 5 times 2^32 plus 3 gives 5, and a negative id gives negative upper bits.
     */
    public static long getUpperBits(long destMailboxId) {
        return destMailboxId >> 32;
    }

    /**
     * The ids are not part of the name; it is just prefix followed by suffix.
     */
    private static String buildAttachmentFileName(Long accountId, Long messageId, String prefix, String suffix) {
        return prefix + suffix;
    }

    /**
     * Places the file in storage/accountId/messageId; a null id becomes a directory named "null"
     * through String.valueOf.
     */
    public static File getCachedAttachmentFile(Context context, Long accountId, Long messageId, String prefix, String suffix) throws IOException {
        return createAttachmentFile(context, buildAttachmentFileName(accountId, messageId, prefix, suffix), String.valueOf(accountId), String.valueOf(messageId));
    }

    public static boolean canViewEvent() {
        return isPackageEnabled(CALENDAR_PACKAGE);
    }

    /**
     * getRunningTasks(1) gives at most the top task, and the answer is true when its top activity
     * belongs to packageName. Requires initWithContext; runtime failures give false.
     */
    public static boolean isTopActivity(Context context) {
        if (context == null) {
            LogUtils.w(LOG_TAG, "isTopActivity->context is null");
            return false;
        }
        try {
            List<ActivityManager.RunningTaskInfo> runningTasks = ((ActivityManager) context.getSystemService("activity")).getRunningTasks(1);
            return runningTasks != null && runningTasks.size() > 0 && packageName.equals(runningTasks.get(0).topActivity.getPackageName());
        } catch (RuntimeException e) {
            LogUtils.e(LOG_TAG, "isTopActivity->re:", e);
            return false;
        }
    }

    private static boolean isAospBrowser(String browserPackage) {
        return "com.android.browser".equalsIgnoreCase(browserPackage);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Object service = context.getSystemService("accessibility");
        if (service instanceof AccessibilityManager) {
            return ((AccessibilityManager) service).isEnabled();
        }
        return false;
    }

    public static String maskEmailAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            return "";
        }
        if (address.indexOf(S_SIGN_EMAIL) == -1) {
            return maskText(address);
        }
        if (!isValidEmailAddress(address)) {
            return maskText(address);
        }
        String[] parts = address.split(S_SIGN_EMAIL);
        if (parts.length > 1) {
            address = maskFirstChar(parts[0]) + S_SIGN_EMAIL + parts[1];
        }
        return address;
    }

    /**
     * True only when serverString contains "163.com" or "126.com" and the lowercased exception
     * text holds one of the two quoted password phrases; any other server gives false.
     */
    public static boolean isChangePwdCauseLoginFailed(Exception exception, String serverString) {
        if (exception == null) {
            LogUtils.e(LOG_TAG, "isChangePwdCauseLoginFailed -> exception or protocol is null");
            return false;
        }
        String exceptionString = exception.toString().toLowerCase(Locale.US);
        if (serverString != null && (serverString.indexOf(NETEASE_163) != -1 || serverString.indexOf(NETEASE_126) != -1)) {
            if (exceptionString.indexOf(loginErrorPasswordMsg) == -1 && exceptionString.indexOf(loginErrorOrPasswordMsg) == -1) {
                LogUtils.w(LOG_TAG, "NetEase emailAddress maybe server case");
                return false;
            }
            LogUtils.w(LOG_TAG, "NetEase Server happens login error(\"LOGIN Login error password error\")");
            return true;
        }
        return false;
    }

    public static boolean isPlatformSupported() {
        return supportsFeature(102);
    }

    /**
     * Ids of the messages shown as secure (S/MIME) messages, shared by the conversation views.
     */
    public static Set<Long> getSecureMessageIds() {
        return secureMessageIds;
    }

    public static boolean isEasAccount(String accountType) {
        return EAS_ACCOUNT_TYPE.equals(accountType);
    }

    public static boolean isAboveLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when the active network is a mobile one (ConnectivityManager.TYPE_MOBILE).
     */
    public static boolean isMobileNetworkConnected(Context context) {
        return ConnectivityManager.TYPE_MOBILE == getActiveNetworkType(context);
    }

    /**
     * True for a text field whose variation shows the password in clear.
     */
    public static boolean isVisiblePasswordInputType(int inputType) {
        // Flags outside the class and variation masks, such as no-suggestion flags, do not affect
        // the result.
        int classAndVariation = inputType & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return classAndVariation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    /**
     * 600dp is the usual tablet breakpoint for the current screen width.
     */
    public static boolean isWideScreen(Resources resources) {
        return resources != null && resources.getConfiguration().screenWidthDp >= 600;
    }

    /**
     * Immersion-style icons are drawn for the light theme only, so night mode turns them off.
     */
    public static boolean isImmersionSupported(Resources resources) {
        return resources != null && (resources.getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Lite mode is the low-RAM device mode. Requires initWithContext first.
     */
    public static boolean isLiteMode() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager != null && activityManager.isLowRamDevice();
    }

    public static boolean isMultiSelectDisabled() {
        // The property defaults to "false", so only an explicit "true" disables multi-select.
        return "true".equals(HnUtility.invokeSystemProperties("ro.config.email_disable_multiselect", "false", "get"));
    }

    /**
     * Events are reported only while the user has joined the user experience plan.
     */
    public static boolean isBigDataReportAllowed(Activity activity) {
        return activity != null && HnUtility.getSettingInt(activity, "user_experience_involved", 0) == 1;
    }

    /**
     * The package allowed to ask for the customised create-account screen; "" when none is set.
     */
    public static String getCustPackageName() {
        return (String) HnUtility.invokeSystemProperties("ro.email.cust_create_pkg", "", "get");
    }

    /**
     * Directory of the demo databases preset on the system image.
     */
    public static File getPresetDbDir() {
        // Environment.getRootDirectory is the system partition root, so this is its etc/email
        // directory.
        return new File(Environment.getRootDirectory(), "etc/email");
    }

    /**
     * Domains listed (comma separated, in the "@domain" form) in the email_hide_domains setting are
     * left out of the setup screen.
     */
    public static boolean shouldHideEmailDomain(String domain) {
        if (TextUtils.isEmpty(domain)) {
            return false;
        }
        // An empty setting splits into one empty entry, which never equals a non-empty domain;
        // entries are trimmed and compared ignoring case.
        for (String hidden : HnUtility.getSettingString(appContext, "email_hide_domains").split(",")) {
            if (domain.equalsIgnoreCase(hidden.trim())) {
                return true;
            }
        }
        return false;
    }
}
