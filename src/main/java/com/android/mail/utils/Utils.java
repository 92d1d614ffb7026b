package com.android.mail.utils;

import android.app.Activity;
import android.app.Fragment;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.android.baseutils.LogUtils;
import com.android.email.HnCustUtility;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.mail.providers.Account;
import com.android.mail.providers.Address;
import com.android.mail.providers.Conversation;
import com.android.mail.providers.Folder;
import com.google.android.mail.common.html.parser.HtmlParser;
import com.google.android.mail.common.html.parser.HtmlTree;
import com.google.android.mail.common.html.parser.HtmlTreeBuilder;
import com.hihonor.android.app.HwFragmentLayout;
import com.hihonor.android.app.IHwActivitySplitterImplEx;
import com.hihonor.android.app.WindowManagerEx;
import com.hihonor.cust.HnCustUtils;
import com.hihonor.email.R;
import com.hihonor.email.voicesearch.HiVoiceSearchManagerImpl;
import com.hihonor.emailcommon.report.EmailBigDataReport;
import com.hihonor.emailcommon.utility.FoldableScreenHelper;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwcolumnsystem.widget.HwDisplaySizeUtil;
import com.hihonor.work.activity.AllInOneActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.json.JSONObject;

/**
 * Static helpers for layout, display, intent and text handling. Several results depend on
 * process-wide cached state (defaultDisplay, screenDiagonalInches, tabletSizeFlag and the lazily
 * loaded resource values), so set that state before relying on the size checks.
 */
public class Utils {
    private static final String TAG = "Utils";

    public static final Character newlineChar = '\n';

    /**
     * One hour, 60 * 60 * 1000 = 3,600,000 ms. It is the length of the event createCalendarEvent
     * proposes.
     */
    private static long hourMillis = 60 * 60 * 1000;

    /**
     * Cached physical diagonal in inches. It stays 5.9 until updateScreenDiagonal runs. The layout
     * checks compare it against 5.9, 8.0 and 10.0, so a stale value changes which layout is
     * picked.
     */
    private static double screenDiagonalInches = 5.9;

    private static long sentinelTimestamp = -1;

    private static boolean animationDisabled = false;

    private static final int[] backgroundAttrs = new int[] {
        android.R.attr.background
    };

    private static HnCustUtil custUtil =
            (HnCustUtil) HnCustUtils.createObj(HnCustUtil.class);

    /**
     * Set once by ensureDefaultDisplay and never reset. shouldUseTabletLayout, isTabletDisplay and
     * useExpansiveTabletUi read it without initialising it, so one of is18V9Screen,
     * computeScreenDiagonal or isPrimaryDisplay must have run first or they throw
     * NullPointerException.
     */
    private static Display defaultDisplay = null;

    /**
     * -1 means not yet loaded. After the first getUnreadCountText call the resource value is kept
     * for the life of the process.
     */
    private static int cachedMaxUnreadCount = -1;

    /** Character style for making text appear bold. */
    private static final CharacterStyle boldStyle = new StyleSpan(Typeface.BOLD);

    /**
     * -1 marks "not loaded". A color that is exactly -1 (opaque white, 0xFFFFFFFF) cannot be told
     * apart from that and is re-read on every call.
     */
    private static int folderBackgroundColor = -1;

    private static boolean tabletSizeFlag = false;

    private static boolean multiWindowLayout = false;
    private static boolean actionModeState = false;
    private static boolean searchMode = false;

    /**
     * Loaded on the first count above the maximum and never reset afterwards.
     */
    private static String unreadCountFormat;

    /**
     * Both callers pass a fresh parser and builder, so no parse state is shared between calls or
     * threads.
     */
    private static HtmlTree parseHtml(String html, HtmlParser parser, HtmlTreeBuilder builder) {
        parser.parse(html).accept(builder);
        return builder.getTree();
    }

    public static HtmlTree getHtmlTree(String html) {
        return parseHtml(html, new HtmlParser(), new HtmlTreeBuilder());
    }

    /** Splits the activity's fragment layout in two panes where the tablet layout is used, else one. */
    public static void adaptFragmentLayout(Activity activity, HwFragmentLayout fragmentLayout) {
        fragmentLayout.setSplitMode(shouldUseTabletLayout(activity.getResources())
                ? HwFragmentLayout.SPLIT_MODE_BY_SCREEN : HwFragmentLayout.SPLIT_MODE_SINGLE);
    }

    /** Whether the folder can be synced (refreshed) from the server. */
    public static boolean isSyncableFolder(Folder folder) {
        return folder != null && folder.isRefreshable();
    }

    /**
     * Only the display with id 0 can get the tablet layout. The order matters: 18:9 screens take
     * their own rule before the foldable rule, and only other devices fall through to the diagonal
     * check.
     */
    public static boolean shouldUseTabletLayout(Resources resources) {
        if (defaultDisplay.getDisplayId() == 0) {
            if (is18V9Screen(HnUtils.getAppContext())) {
                return isTabletLayout(resources);
            }
            if (FoldableScreenHelper.isFoldable()) {
                return isFoldableTabletLayout(resources);
            }
            return (8.0 < screenDiagonalInches) ? (isTabletSizeFlag() || resources.getBoolean(R.bool.list_collapsible)) : false;
        }
        return false;
    }

    /**
     * A null Resources gives false. On foldables whose fold state is honoured, every fold state
     * except 1 counts as phone layout. Elsewhere the build characteristics property decides.
     */
    public static boolean isPhoneLayout(Resources resources) {
        if (resources == null) {
            return false;
        }
        if (FoldableScreenHelper.isFoldable() && !FoldableScreenHelper.isVerticalInwardFoldDevice()) {
            return FoldableScreenHelper.getDisplayMode() != 1;
        }
        return !isTabletCharacteristic(resources);
    }

    /**
     * Only the exact string "ok" counts as success. A missing key reads as "failed", so a cursor
     * that ignores the request reports false.
     */
    static boolean isCursorResponseOk(Cursor cursor, Bundle params, String key) {
        Bundle b = cursor.respond(params);
        return "ok".equals(b.getString(key, "failed"));
    }

    /** Persistable uri grants came with API 19. */
    public static boolean isPersistableUriSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isAlwaysAvailable() {
        return true;
    }

    public static boolean isEnabledByDefault() {
        return true;
    }

    /**
     * Tests the display id first, so defaultDisplay must already be set. Any secondary display
     * counts as a tablet display.
     */
    public static boolean isTabletDisplay(Resources resources) {
        return defaultDisplay.getDisplayId() != 0 || shouldUseTabletLayout(resources)
                || !(screenDiagonalInches < 8.0);
    }

    private static boolean isSmsCapable(Resources resources) {
        return getBooleanFromPackages(resources, "config_sms_capable", "com.android.internal", "android");
    }

    private static boolean isVoiceCapable(Resources resources) {
        return getBooleanFromPackages(resources, "config_voice_capable", "com.android.internal", "android");
    }

    /**
     * Looks up a boolean resource by name in the first package, then in the second. It defaults to
     * true when resources is null or neither package defines the name.
     */
    private static boolean getBooleanFromPackages(Resources resources, String key, String str2, String str3) {
        if (resources == null) {
            return true;
        }
        int stringRes = resources.getIdentifier(key, "bool", str2);
        if (stringRes > 0) {
            return resources.getBoolean(stringRes);
        }
        stringRes = resources.getIdentifier(key, "bool", str3);
        if (stringRes > 0) {
            return resources.getBoolean(stringRes);
        }
        return true;
    }

    /**
     * z is the visibility and z2 the entered-folder flag. The cursor call runs on an AsyncTask so
     * the provider round trip stays off the calling thread.
     */
    public static void markConversationCursorVisible(Cursor cursorConversation, boolean z, boolean z2) {
        new MarkConversationCursorVisibleTask(cursorConversation, z, z2).execute(new Void[0]);
    }

    public static boolean isSplitMode2(Activity activity) {
        return new IHwActivitySplitterImplEx(activity, false).isSplitMode();
    }

    /** Whether messages' pictures show without asking: the General settings' switch. */
    public static boolean isImageLoadEnabled() {
        return com.android.email.Preferences.getInstance(HnUtils.getAppContext()).getDisplayPictures();
    }

    /**
     * Integer division of the long side by the short side, so only ratios of at least 2:1 pass.
     * 2340x1080 gives 2 (true); 1920x1080 gives 1 (false). A zero dimension would throw
     * ArithmeticException.
     */
    public static boolean is18V9Screen(Context context) {
        // The RemoteException fallback below reads defaultDisplay, so it must be set before the
        // try block.
        ensureDefaultDisplay(context);
        int width;
        int height;
        try {
            Point point = new Point();
            WindowManagerEx.getDisplaySize(0, 0, point);
            width = point.x;
            height = point.y;
        } catch (RemoteException ex) {
            LogUtils.e(TAG, "RemoteException while judge is18V9 ", ex);
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getRealMetrics(metrics);
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        // Integer ratio of the long side to the short side
        if (width > height) {
            return width / height >= 2;
        }
        return height / width >= 2;
    }

    /**
     * Proposes a one-hour event that starts now, with the given subject. A null context does
     * nothing.
     */
    public static void createCalendarEvent(Context context, String subject) {
        if (context == null) {
            return;
        }
        Time time = new Time();
        time.set(System.currentTimeMillis());
        time.monthDay = Calendar.getInstance().getTime().getDate();
        // With ignoreDst set to true, the isDst field is recomputed instead of trusted while
        // normalising and converting.
        time.normalize(true);
        long start = time.toMillis(true);
        // Keep this intent shape in step with canInsertCalendarEvent, which checks that the same
        // intent resolves.
        Intent intent = new Intent("com.hihonor.email.INSERT");
        intent.setType("vnd.android.cursor.item/event");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("beginTime", start);
        intent.putExtra("endTime", start + hourMillis);
        intent.setFlags(268468224);
        intent.putExtra("isFromEmail", true);
        intent.putExtra("subject", subject);
        try {
            context.startActivity(intent);
            // Reported only when the activity actually started.
            EmailBigDataReport.reportCreateCalendarEvent(context);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG, "Error start calendar activity to create Calendar event");
        }
    }

    /**
     * The boundary is inclusive: exactly 8.0 inches is large here, while useTabletUiForPad and
     * shouldUseTabletLayout need more than 8.0.
     */
    public static boolean isLargeScreen() {
        return screenDiagonalInches >= 8.0;
    }

    /**
     * conversation, uri and account must all be non-null. The data URI is the conversation URI
     * plus appVersion and folderUri query parameters, e.g. "...?appVersion=42&folderUri=<folder>".
     * The folder URI is also sent as an extra.
     */
    public static Intent createConversationViewIntent(Context context, Conversation conversation, Uri uri, Account account) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268484608);
        intent.setComponent(new ComponentName(context, AllInOneActivity.class));
        Uri conversationUri = appendVersionQueryParameter(context, conversation.uri);
        intent.setDataAndType(conversationUri.buildUpon()
                .appendQueryParameter("folderUri", uri.toString())
                .build(), account.mimeType);
        intent.putExtra("account", account.serialize());
        intent.putExtra("folderUri", uri);
        intent.putExtra("conversationUri", conversation);
        return intent;
    }

    /**
     * Returns null on a null uri or account, so callers must check the result.
     */
    public static Intent createViewFolderIntent(Context context, Uri uri, Account account) {
        if (uri == null || account == null) {
            LogUtils.wtf(TAG, "Utils.createViewFolderIntent(%s,%s): Bad input", uri, account);
            return null;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setFlags(268484608);
        intent.setComponent(new ComponentName(context, AllInOneActivity.class));
        intent.setDataAndType(appendVersionQueryParameter(context, uri), account.mimeType);
        intent.putExtra("account", account.serialize());
        intent.putExtra("folderUri", uri);
        return intent;
    }

    /**
     * Null inputs return uri unchanged, which may be null. If the package lookup fails,
     * appVersion=0 is appended. Each call appends another appVersion parameter, so apply it only
     * once per URI.
     */
    public static Uri appendVersionQueryParameter(Context context, Uri uri) {
        if (context == null || uri == null) {
            LogUtils.w(TAG, "appendVersionQueryParameter: context or uri is null, cannot get package");
            return uri;
        }
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.wtf(TAG, e, "Couldn't find our own PackageInfo");
        }
        return uri.buildUpon().appendQueryParameter("appVersion", Integer.toString(versionCode)).build();
    }

    /**
     * Diagonal in inches is sqrt((px / xdpi)² + (py / ydpi)²). For example, 1080x2340 px at 400
     * dpi gives 2.7 and 5.85 in, so sqrt(7.29 + 34.22) ≈ 6.44 in.
     */
    public static double computeScreenDiagonal(Context context) {
        ensureDefaultDisplay(context);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getRealMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        double d, d2;
        try {
            Point point = new Point();
            WindowManagerEx.getDisplaySize(0, 0, point);
            d = Math.pow(point.x / displayMetrics.xdpi, 2.0d);
            d2 = Math.pow(point.y / displayMetrics.ydpi, 2.0d);
        } catch (RemoteException ex) {
            LogUtils.e(TAG, "RemoteException while calculate device size", ex);
            d = Math.pow(width / displayMetrics.xdpi, 2.0d);
            d2 = Math.pow(height / displayMetrics.ydpi, 2.0d);
        }
        return Math.sqrt(d + d2);
    }

    public static void updateScreenDiagonal(Context context) {
        // Every later size check reads this cached value. Call this again after the display
        // changes.
        screenDiagonalInches = computeScreenDiagonal(context);
    }

    public static String toHtmlWithBreaks(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Escaping runs before the <br> tags are inserted, so the inserted tags are never passed
        // through escapeHtml.
        text = TextUtils.htmlEncode(text);
        StringBuilder buffer = new StringBuilder();
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char ch = text.charAt(i);
            // Only '\n' becomes <br>. A '\r' from "\r\n" is kept as is.
            if (ch == newlineChar) {
                buffer.append("<br>");
            } else {
                buffer.append(ch);
            }
        }
        return buffer.toString();
    }

    public static String htmlToText(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        return parseHtml(html, new HtmlParser(), new HtmlTreeBuilder()).getPlainText();
    }

    public static boolean isInMultiWindow(Context context) {
        if (context == null || !(context instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) context;
        return activity.isInMultiWindowMode();
    }

    /** Set by the conversation list on foldable devices when the multi-window mode changes. */
    public static void setInMultiWindowMode(boolean inMultiWindowMode) {
        multiWindowLayout = inMultiWindowMode;
    }

    /** Set by the message view when a selection (action) mode opens or closes over it. */
    public static void setActionModeState(boolean inActionMode) {
        actionModeState = inActionMode;
    }

    public static boolean isMultiWindowLayoutEnabled() {
        return multiWindowLayout;
    }

    /** Nothing in the app sets it: the in-app search is the mail module's to end on Back. */
    public static void setSearchMode(boolean inSearchMode) {
        searchMode = inSearchMode;
    }

    public static boolean isSearchMode() {
        return searchMode;
    }

    public static boolean showAttachmentIcon(boolean hasAttachments, int attachmentFlags) {
        return hasAttachments || attachmentFlags != 0;
    }

    public static boolean isTabletSizeFlag() {
        return tabletSizeFlag;
    }

    /**
     * Always true, so the checks on it in isEnableAnim and useExpansiveTabletUi always take the
     * pad path.
     */
    public static boolean isTabletUiSupported(Resources resources) {
        return true;
    }

    public static boolean useTabletUiForPad(Resources res) {
        if (res == null) {
            LogUtils.w(TAG, "useTabletUIforPad res = null, return false");
            return false;
        }
        // Strictly greater than 8.0; an 8.0-inch screen never uses the pad UI here.
        if (8.0 < screenDiagonalInches) {
            return isTabletSizeFlag() || res.getInteger(R.integer.use_tablet_ui) != 0;
        }
        return false;
    }

    public static boolean useTabletContactView(Resources res) {
        return res != null && res.getInteger(R.integer.use_tablet_contact_view_for_pad) != 0;
    }

    /**
     * The resources argument is not read. An empty or missing property counts as not a tablet, and
     * the match is case-insensitive.
     */
    public static boolean isTabletCharacteristic(Resources resources) {
        String characteristics = (String) HnUtility.invokeSystemProperties("ro.build.characteristics", "", "get");

        if (TextUtils.isEmpty(characteristics)) {
            LogUtils.w(TAG, "ro.build.characteristics is null, set device type to default");
            return false;
        }

        if (characteristics.equalsIgnoreCase("tablet")) {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when the activity or window is null. A width of 0 or less (match or wrap content)
     * is not a pixel size, so the display width is used instead.
     */
    public static int getActivityWindowWidth(Activity activity) {
        if (activity == null) {
            LogUtils.w(TAG, "getActivityWindowWidth, activity cannot be null!");
            return 0;
        }
        Window window = activity.getWindow();
        if (window == null) {
            LogUtils.w(TAG, "getActivityWindowWidth, activity window cannot be null!");
            return 0;
        }
        int width = window.getAttributes().width;
        if (width <= 0) {
            DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            if (displayMetrics == null) {
                LogUtils.w(TAG, "getDisplayMetrics failed!");
                return 0;
            }
            width = displayMetrics.widthPixels;
        }
        if (CurvedSideAdaptUtils.isCurvedSideEnabled()) {
            if (window.getDecorView() == null) {
                LogUtils.w(TAG, "getSafeInsets->decorView is null");
                return width;
            }
            // Exclude the curved side areas in the natural orientation
            Rect safeInsets = HwDisplaySizeUtil.getDisplaySafeInsets();
            if (window.getWindowManager().getDefaultDisplay().getRotation() == 0 && safeInsets != null) {
                width = width - safeInsets.left - safeInsets.right;
            }
        }
        return width;
    }

    /**
     * i is in dp and is converted to px by density: 360 dp at density 3.0 is 1080 px. Equal to the
     * window width still counts as a fit.
     */
    public static boolean fitsInActivityWidth(int i, Activity activity) {
        if (activity == null) {
            return false;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        int activityWindowWidth = getActivityWindowWidth(activity);
        return i * density <= ((float) activityWindowWidth);
    }

    /**
     * The map itself is the lock, so every other access to the same map must also synchronise on
     * it. Addresses that fail to parse are not cached and are parsed again on each call.
     */
    @Nullable
    public static Address getCachedAddress(Map<String, Address> addressCache, String address) {
        if (addressCache == null) {
            LogUtils.w(TAG, "getAddress->cache is null and return");
            return null;
        }
        synchronized (addressCache) {
            Address currentAddress = addressCache.get(address);
            if (currentAddress == null) {
                currentAddress = Address.parse(address);
                if (currentAddress != null) {
                    addressCache.put(address, currentAddress);
                }
            }
            return currentAddress;
        }
    }

    /**
     * The flag can only narrow. When an activity is given, true is replaced by
     * isTabletSizeActivity's result; false always stays false.
     */
    public static void updateTabletSizeFlag(boolean tmpFlag, Activity activity) {
        tabletSizeFlag = tmpFlag;
        if (tmpFlag && activity != null) {
            tabletSizeFlag = isTabletSizeActivity(activity);
        }
    }

    public static void setTabletSizeFlag(boolean bFlag) {
        updateTabletSizeFlag(bFlag, null);
    }

    public static boolean isEnableAnim(Resources resources) {
        // Voice-search entry and the global switch also return false here, even though the log
        // message mentions only a null resource.
        if (resources == null || animationDisabled || HiVoiceSearchManagerImpl.getInstance().getIsEnterFromHiVoiceSearch()) {
            LogUtils.w(TAG, "isDefaultEnterConversationViewForPad-->res is null !");
            return false;
        }
        int bool = R.bool.default_play_fragment_animaion;
        if (isTabletUiSupported(resources)) {
            bool = R.bool.default_play_fragment_animaion_for_pad;
        }
        return resources.getBoolean(bool);
    }

    /**
     * Wraps the text in U+202A (left-to-right embedding) and U+202C (pop directional formatting).
     * This keeps it left-to-right inside right-to-left text. Empty input gets no markers.
     */
    public static String wrapInBidiEmbedding(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return "\u202a" + text + "\u202c";
    }

    public static double getScreenDiagonalInches() {
        return screenDiagonalInches;
    }

    public static String quoteString(String text) {
        if (text == null) {
            return null;
        }
        // Already-quoted text is returned unchanged. '.' does not match line breaks, so quoted
        // multi-line text is quoted again. A lone "\"" becomes three quotes.
        return !text.matches("^\".*\"$") ? ("\"" + text + "\"") : text;
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return canResolveIntentWithFlags(context, intent, 0);
    }

    public static boolean isRtlLanguage() {
        String sysLanguage = Locale.getDefault().getLanguage();
        // Java reports Hebrew as "iw".
        boolean isRtl = "ar".equals(sysLanguage) || "fa".equals(sysLanguage) || "iw".equals(sysLanguage);
        boolean isVertical = "ur".equals(sysLanguage) || "ug".equals(sysLanguage);
        return isRtl || isVertical;
    }

    public static DisplayMetrics getDisplayMetrics2(Activity activity) {
        if (activity == null) {
            return null;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static Intent setTypeNormalized(Intent intent, String str) {
        return intent.setType(normalizeMimeType(str));
    }

    /**
     * Lower-cases, trims and drops parameters: "Text/HTML; charset=UTF-8" becomes "text/html".
     * Trimming runs before the cut, so "text/html ;x" keeps a trailing space.
     */
    public static String normalizeMimeType(String str) {
        if (str == null) {
            return null;
        }
        str = str.trim().toLowerCase(Locale.US);
        int semicolonIndex = str.indexOf(';');
        if (semicolonIndex != -1) {
            str = str.substring(0, semicolonIndex);
        }
        return str;
    }

    public static Intent setDataAndTypeNormalized(Intent intent, Uri uri, String str) {
        return intent.setDataAndType(normalizeScheme(uri), normalizeMimeType(str));
    }

    /**
     * uri must be non-null. Only the scheme is lower-cased ("HTTP" to "http"), and the URI is
     * rebuilt only when that changes it.
     */
    public static Uri normalizeScheme(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null) {
            return uri;
        }
        String lowerScheme = scheme.toLowerCase(Locale.US);
        if (scheme.equals(lowerScheme)) {
            return uri;
        }
        return uri.buildUpon().scheme(lowerScheme).build();
    }

    public static int getStatusBarHeight(Activity activity) {
        int height = 0;
        if (activity != null) {
            // On SDK 33 and below, a window in multi-window mode reports no status bar height.
            if (Build.VERSION.SDK_INT <= 33 && isInMultiWindow(activity)) {
                return 0;
            }
            int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resId > 0) {
                height = activity.getResources().getDimensionPixelSize(resId);
            }
        }
        return height;
    }

    /** Top of the window's visible display frame. */
    public static int getVisibleFrameTop(Activity activity) {
        if (activity == null) {
            return 0;
        }
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.top;
    }

    /**
     * Sends the position through Cursor.respond. Returns true only if the provider answers "ok"
     * under the same key.
     */
    public static boolean setUiPosition(Cursor cursor, int pos) {
        Bundle params = new Bundle();
        params.putInt("uiPositionChange", pos);
        return isCursorResponseOk(cursor, params, "uiPositionChange");
    }

    public static int getNavigationBarHeight(Context context) {
        if (context != null) {
            int resId = context.getResources().getIdentifier("navigation_bar_height", "dimen",
                    "android");
            if (resId > 0) {
                return context.getResources().getDimensionPixelSize(resId);
            }
        }
        return 0;
    }

    /** The unread count that a folder row shows. */
    public static int getUnreadCount(Folder folder) {
        return folder.unreadCount;
    }

    public static String getUnreadCountText(Context context, int unreadCount) {
        Resources resources = context.getResources();
        if (cachedMaxUnreadCount == -1) {
            cachedMaxUnreadCount = resources.getInteger(R.integer.maxUnreadCount);
        }
        return formatUnreadCount(context, unreadCount, cachedMaxUnreadCount);
    }

    /**
     * context must be an Activity when the screen is small and in landscape, because of the cast
     * below. Rotations 1 and 3 count as landscape. The status bar is hidden only on screens under
     * 8 inches in landscape that are not tablet-sized windows.
     */
    private static boolean shouldHideStatusBar(Context context) {
        if (FoldableScreenHelper.isFoldable() && !FoldableScreenHelper.isVerticalInwardFoldDevice()
                && FoldableScreenHelper.getDisplayMode() == 1) {
            return false;
        }
        boolean isLandscape = false;
        int displayRotation = getDisplayRotation(context);
        if (displayRotation == 1 || displayRotation == 3) {
            isLandscape = true;
        }
        return !isLargeScreen() && isLandscape && !isTabletSizeActivity((Activity) context);
    }

    /**
     * The flag is added or cleared on every call, so the window follows the current rotation.
     */
    public static void updateFullscreenFlag(Activity activity) {
        if (activity == null) {
            return;
        }
        boolean shouldHideStatusBar = shouldHideStatusBar(activity);
        Window window = activity.getWindow();
        if (shouldHideStatusBar) {
            window.addFlags(1024);
        } else {
            window.clearFlags(1024);
        }
    }

    private static boolean isTabletLayout(Resources resources) {
        if (!isTabletSizeFlag() && screenDiagonalInches > 5.9d) {
            if (screenDiagonalInches < 10.0d) {
                return !HnUtils.isOrientationLandscape(resources);
            }
            return false;
        }
        return true;
    }

    public static int getBottomNavigationHeight(Resources resources) {
        if (resources == null) {
            LogUtils.w(TAG, "getHwBottomNavigationViewHeight -> resources is null.");
            return 0;
        }
        return resources.getDimensionPixelSize(R.dimen.toobar_height);
    }

    /**
     * Returns 0 for a null context.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Compares the activity display's metrics diagonal with the cached physical diagonal. A
     * difference above 1 inch, in either direction, counts as tablet-sized: 6.44 against 5.2 gives
     * 1.24, so true.
     */
    public static boolean isTabletSizeActivity(Activity activity) {
        if (activity == null) {
            return false;
        }
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2.0d);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2.0d);
        return Math.abs(Math.sqrt(x + y) - screenDiagonalInches) > 1.0d;
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static boolean shouldUseLandscapeTwoPane(Context context) {
        if (context == null) {
            return false;
        }
        return isPhoneLayout(context.getResources()) && !isInMultiWindow(context) && context.getResources().getConfiguration().orientation == 2;
    }

    /**
     * Only one toast is shown, in this order: no network, then low storage, then the optional
     * sending toast. The first two also raise the account's send-failed notification; a failure
     * in the notification is logged so the toast still stands.
     */
    public static void showToastWhenSend(Context context, Long accountId, boolean showSendToast) {
        if (!HnUtils.isNetworkInfoAvailable(context)) {
            HnUtils.showShortToastFromRes(context, R.string.notification_failed_tips_ex_toast);
            MessagingException messagingException = new MessagingException(999);
            try {
                NotificationUtils.notifyFailed(context, accountId, messagingException);
            } catch (Exception ex) {
                LogUtils.w(TAG, "showToastWhenSend->Exception ex: ", ex);
            }
        } else if (HnUtils.isStorageLow()) {
            HnUtils.showShortToastFromRes(context, R.string.message_storage_low_toast);
            MessagingException messagingException = new MessagingException(998);
            try {
                NotificationUtils.notifyFailed(context, accountId, messagingException);
            } catch (Exception ex) {
                LogUtils.w(TAG, "showToastWhenSend->Exception ex: ", ex);
            }
        } else if (showSendToast) {
            HnUtils.showShortToastFromRes(context, R.string.notification_sending_tips);
        }
    }

    public static boolean shouldShowTwoPaneSearchResults(Context context) {
        if (context == null) {
            LogUtils.w(TAG, "showTwoPaneSearchResults->context is null and return false");
            return false;
        }
        return context.getResources().getBoolean(is18V9Screen(context)
                ? R.bool.show_two_pane_search_results_for_18V9 : R.bool.show_two_pane_search_results);
    }

    /**
     * Lazily set under the class lock. Only the first caller's context matters; later contexts are
     * ignored.
     */
    private static void ensureDefaultDisplay(Context context) {
        synchronized (Utils.class) {
            if (defaultDisplay == null) {
                defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            }
        }
    }

    /**
     * Dates in the current year get a different flag set, and the time is added only for those.
     * Arabic locales use their own flags.
     */
    private static int getDateFormatFlags(Context context, long compareTimestamp, boolean forDateAndTime) {
        boolean sameYear = new Date(compareTimestamp).getYear() == new Date(
                System.currentTimeMillis()).getYear();
        boolean isArabic = "ar".equalsIgnoreCase(context.getResources().getConfiguration()
                .locale.getLanguage());

        int flags;
        if (sameYear) {
            flags = isArabic ? 24 : 131096;
            if (forDateAndTime) {
                flags = flags | DateUtils.FORMAT_SHOW_TIME;
            }
        } else {
            flags = isArabic ? 20 : 131092;
        }
        return flags;
    }

    /**
     * Virtual and hidden folders are never visible. Optional folders are visible only while
     * optional folders are enabled.
     */
    public static boolean isFolderVisible(Folder folder) {
        if (folder == null) {
            return false;
        }
        return !folder.isVirtualFolder()
                && !folder.isHiddenFolder()
                && (!folder.isOptionalFolder() || HnUtility.isOptionalFolderEnabled());
    }

    public static int getSubtabHeight(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "getSubTabHeight -->context == null return 0");
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.subtab_height);
    }

    public static int getActionBarHeight(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "getActionBarHeight--> context == null return 0");
            return 0;
        }
        return context.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
    }

    /**
     * Both lookups default to true when the config is missing, so an unknown device counts as
     * telephony-capable.
     */
    public static boolean isNonTelephonyDevice(Context context) {
        if (context != null) {
            Resources resources = context.getResources();
            if (!isVoiceCapable(resources) && !isSmsCapable(resources)) {
                return true;
            }
        }
        return false;
    }

    /**
     * There are three paths. A 12-hour clock with a timestamp today and the custom format gives a
     * custom today string, falling back to a relative span. Other days give an absolute date.
     * Today otherwise gives a relative span. flags and currentLocale are read only on the first
     * path, and isDateAndTime only on the second.
     */
    public static String formatTimeInternal(Context context, long timestamp, int flags,
            int currentLocale, boolean isDateAndTime) {
        if (context == null) {
            LogUtils.w(TAG, "convertTimeToBeDetailer->context is null and return");
            return "";
        }
        if (!DateFormat.is24HourFormat(context) && DateUtils.isToday(timestamp) && HnUtils.isChineseLocale()) {
            String timeZone = HnUtils.formatTodayTime(context, timestamp, 1);
            if (timeZone != null) {
                return timeZone;
            }
            timeZone = DateUtils.getRelativeTimeSpanString(context, timestamp).toString();
            return HnUtils.formatRelativeTime(context,
                    timeZone, flags, currentLocale);
        } else if (!DateUtils.isToday(timestamp)) {
            return DateUtils.formatDateTime(context, timestamp,
                    getDateFormatFlags(context, timestamp, isDateAndTime));
        } else {
            return DateUtils.getRelativeTimeSpanString(context, timestamp).toString();
        }
    }

    /**
     * from and to are passed on as flags and currentLocale. The long form adds the time to dates
     * from the current year.
     */
    public static String formatTimeLong(Context context, long timestamp, int from, int to) {
        return formatTimeInternal(context, timestamp, from, to, true);
    }

    public static String formatTimeShort(Context context, long timestamp, int from, int to) {
        return formatTimeInternal(context, timestamp, from, to, false);
    }

    public static boolean hasWallpaper(Context context) {
        if (context == null) {
            return false;
        }
        return WallpaperManager.getInstance(context).getWallpaperInfo() != null;
    }

    /**
     * Counts up to the maximum print as numbers, and 0 or less prints as "". Above the maximum,
     * the format resource is filled with the maximum: max 999 and count 1500 use 999. A null
     * context always prints the raw number.
     */
    public static String formatUnreadCount(Context context, int unreadCount, int maxUnreadCount) {
        if (context == null || unreadCount <= maxUnreadCount) {
            if (unreadCount > 0) {
                return String.format(Locale.getDefault(), "%d", unreadCount);
            }
            return "";
        }
        Resources res = context.getResources();
        if (res == null) {
            return "";
        }
        if (unreadCountFormat == null) {
            unreadCountFormat = res.getString(R.string.widget_large_unread_count);
        }
        return String.format(Locale.getDefault(), unreadCountFormat, maxUnreadCount);
    }

    public static boolean isNavigationBarShown(Context context) {
        // A missing setting reads as 0, which counts as shown.
        return context != null && context.getContentResolver() != null
                && Settings.Global.getInt(context.getContentResolver(), "navigationbar_is_min", 0) == 0;
    }

    public static boolean isEmptyUri(Uri uri) {
        return uri == null || uri.equals(Uri.EMPTY);
    }

    /**
     * Never returns null; null or empty input gives Uri.EMPTY.
     */
    public static Uri parseUriOrEmpty(String uri) {
        return (TextUtils.isEmpty(uri) || uri.equals(JSONObject.NULL)) ? Uri.EMPTY : Uri.parse(uri);
    }

    public static boolean canInsertCalendarEvent(Context context) {
        if (context == null) {
            return false;
        }
        Intent calendarIntent = new Intent("com.hihonor.email.INSERT");
        calendarIntent.setType("vnd.android.cursor.item/event");
        calendarIntent.addCategory("android.intent.category.DEFAULT");
        return canResolveIntentWithFlags(context, calendarIntent, 65536);
    }

    public static boolean isEnglishOrChinese() {
        String language = Locale.getDefault().getLanguage();
        return "en".equals(language) || "zh".equals(language);
    }

    /**
     * Returns false for a null context, intent or PackageManager, and for an empty match list.
     */
    public static boolean canResolveIntentWithFlags(Context context, Intent intent, int flags) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return false;
        }
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, flags);
        return (resolveInfos != null) && !resolveInfos.isEmpty();
    }

    public static boolean isAnimationDisabled() {
        return animationDisabled;
    }

    public static void setAnimationDisabled(boolean disabled) {
        animationDisabled = disabled;
    }

    /**
     * Only ActivityNotFoundException and SecurityException are caught and logged; other exceptions
     * propagate.
     */
    public static void safeStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        String exLog;
        if (activity == null || intent == null) {
            return;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            exLog = null;
        } catch (ActivityNotFoundException ex) {
            exLog = "safeStartActivityForResult->ActivityNotFoundException";
        } catch (SecurityException ex2) {
            exLog = "safeStartActivityForResult->SecurityException";
        }
        if (exLog != null) {
            LogUtils.w(TAG, exLog);
        }
    }

    public static void safeStartActivity(Context context, Intent intent) {
        safeStartActivityWithTag(context, intent, TAG);
    }

    /**
     * Returns true only when the start call returned normally. An empty tag falls back to TAG.
     * Every exception is logged with its class name instead of being thrown.
     */
    public static boolean safeStartActivityWithTag(Context context, Intent intent, String tag) {
        String exLog = null;
        if (TextUtils.isEmpty(tag)) {
            tag = TAG;
        }
        if (context == null || intent == null) {
            LogUtils.i(tag, "context or intent is null");
            return false;
        } else if (context instanceof Activity) {
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                exLog = "safeStartActivity ActivityNotFoundException.";
            } catch (SecurityException e2) {
                exLog = "safeStartActivity SecurityException.";
            } catch (FileUriExposedException ex) {
                exLog = "safeStartActivity FileUriExposedException.";
            } catch (Exception e3) {
                exLog = "safeStartActivity Unkown exception: " + e3.getClass().getName();
            }
            if (exLog != null) {
                LogUtils.e(tag, exLog);
            }
            return false;
        } else {
            // This changes the caller's intent object, so the flag stays on it after the call.
            intent.addFlags(268435456);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                exLog = "safeStartActivity ActivityNotFoundException.";
            } catch (SecurityException e2) {
                exLog = "safeStartActivity SecurityException.";
            } catch (FileUriExposedException ex) {
                exLog = "safeStartActivity FileUriExposedException.";
            } catch (Exception e3) {
                exLog = "safeStartActivity Unkown exception: " + e3.getClass().getName();
            }
            if (exLog != null) {
                LogUtils.e(tag, exLog);
            }
            return false;
        }
    }

    public static void safeStartFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        String exLog;
        if (fragment == null || intent == null) {
            return;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
            exLog = null;
        } catch (ActivityNotFoundException ex) {
            exLog = "safeStartActivityForResult->ActivityNotFoundException";
        } catch (SecurityException ex2) {
            exLog = "safeStartActivityForResult->SecurityException";
        }
        if (exLog != null) {
            LogUtils.w(TAG, exLog);
        }
    }

    /**
     * IllegalStateException also covers a start the platform refuses, such as a service start
     * while the app is in the background.
     */
    public static void safeStartService(Context context, Intent intent) {
        String exLog = null;
        if (context == null || intent == null) {
            return;
        }
        try {
            context.startService(intent);
        } catch (SecurityException ex) {
            exLog = "safeStartService->SecurityException->" + ex.toString();
        } catch (IllegalStateException ex2) {
            exLog = "safeStartService->IllegalStateException->" + ex2.toString();
        }
        if (exLog != null) {
            LogUtils.w(TAG, exLog);
        }
    }

    /**
     * The plural form is chosen by quantity and then formatted with it: 3 with "%d messages" gives
     * "3 messages".
     */
    public static String getQuantityString(Context context, int resId, int quantity) {
        return String.format(context.getResources().getQuantityText(resId, quantity).toString(), quantity);
    }

    public static void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            LogUtils.w(TAG, "setMenuItemEnabled->item is null, itemId:" + itemId);
            return;
        }
        item.setEnabled(enabled);
    }

    public static void setMenuItemVisible(Menu menu, int itemId, boolean visible) {
        MenuItem item = menu.findItem(itemId);
        if (item == null) {
            LogUtils.w(TAG, "setMenuItemVisibility->item is null, itemId:" + itemId);
            return;
        }
        item.setVisible(visible);
    }

    public static boolean useExpansiveTabletUi(Resources res) {
        // Secondary displays never use the expansive UI. defaultDisplay must already be set.
        if (res == null || defaultDisplay.getDisplayId() != 0 || !isTabletUiSupported(res)) {
            return false;
        }
        return res.getBoolean(R.bool.use_expansive_tablet_ui);
    }

    /**
     * Keeps a short extension: "report_final_version.pdf" with 10 chars becomes "report…pdf". The
     * extension is kept only when the last dot is within 5 chars of the end. If numCharKept is
     * shorter than the ellipsis, only the ellipsis is returned and it can be longer than
     * numCharKept.
     */
    public static String truncateWithEllipsis(String s, int numCharKept) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }
        int length = s.length();
        if (length < numCharKept) {
            return s;
        }
        if (numCharKept >= length) {
            numCharKept = length;
        }
        String ellipsis = "\u2026";
        int i = s.lastIndexOf(".");
        if (i >= 0 && length - i <= 5) {
            ellipsis = "\u2026" + s.substring(i + 1);
        }
        i = numCharKept - ellipsis.length();
        if (i < 0) {
            i = 0;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(s.substring(0, i));
        sb.append(ellipsis);
        return sb.toString();
    }

    public static boolean shouldShowInlineAsAttachment(boolean isEmailSettingInlineImage, boolean isAttachmentVisible) {
        // Always evaluated, even when the inline-image setting is off.
        boolean showInlineAsAtt = HnCustUtility.getInstance().showInlineAsAtt(!isAttachmentVisible);
        return isEmailSettingInlineImage && showInlineAsAtt;
    }

    /**
     * The tablet-size flag wins. Fold state 1, when honoured, forces the non-tablet layout;
     * otherwise portrait decides.
     */
    private static boolean isFoldableTabletLayout(Resources resources) {
        if (isTabletSizeFlag()) {
            return true;
        }
        if (FoldableScreenHelper.getDisplayMode() == 1 && !FoldableScreenHelper.isVerticalInwardFoldDevice()) {
            return false;
        }
        return !HnUtils.isOrientationLandscape(resources);
    }

    public static void showAccountSettings(Context context, Account account) {
        if (context == null || account == null) {
            LogUtils.w(TAG, "invalid attempt to show setting screen with null context or account");
            return;
        }
        Intent intent = new Intent("android.intent.action.EDIT", appendVersionQueryParameter(
                context, account.settingsUri));
        intent.putExtra("extra_account", account);
        intent.addFlags(524288);
        // Restricted to this app's own package, so no other app can receive the account extra.
        intent.setPackage(context.getPackageName());
        safeStartActivity(context, intent);
    }

    public static void addAccountIdExtra(Intent intent, Account account) {
        // intent.getData() must be non-null. Only mailto intents with an id above 0 get the extra.
        if (TextUtils.equals("mailto", intent.getData().getScheme()) && account != null) {
            long accountId = HnUtils.getAccountId(account.uri);
            if (accountId > 0) {
                intent.putExtra("account_id", accountId);
            }
        }
    }

    /**
     * Id 0 is the platform's default display. The answer depends on the context passed to the
     * first ensureDefaultDisplay call.
     */
    public static boolean isPrimaryDisplay(Context context) {
        ensureDefaultDisplay(context);
        return defaultDisplay.getDisplayId() == 0;
    }

    public static int getFolderDisplayCount(Folder folder) {
        if (folder == null) {
            return 0;
        }
        return folder.showsTotalCount() ? folder.totalCount : folder.unreadCount;
    }

    public static int getDefaultFolderBackgroundColor(Context context) {
        if (folderBackgroundColor == -1 && context != null) {
            folderBackgroundColor = context.getResources().getColor(R.color.default_folder_background_color);
        }
        return folderBackgroundColor;
    }

    /**
     * Only bitmap-backed wallpapers yield a value; any other drawable gives empty.
     */
    public static Optional<Bitmap> getWallpaperBitmap(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        if (wallpaperManager == null) {
            return Optional.empty();
        }
        Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        if (wallpaperDrawable == null) {
            return Optional.empty();
        }
        if (wallpaperDrawable instanceof BitmapDrawable) {
            return Optional.ofNullable(((BitmapDrawable) wallpaperDrawable).getBitmap());
        }
        return Optional.empty();
    }

    /**
     * Locks the activity to the orientation it is in now. An unknown rotation leaves it
     * unspecified.
     */
    public static void applyRotationLock(Activity activity) {
        if (activity == null) {
            return;
        }
        int currentOrientation = getDisplayRotation(activity);
        int activityOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        switch (currentOrientation) {
            case Surface.ROTATION_0:
                activityOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
                activityOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                activityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                activityOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                break;
        }
        activity.setRequestedOrientation(activityOrientation);
    }

    public static int getDisplayRotation(Context context) {
        if (context == null) {
            return Surface.ROTATION_0;
        }
        final WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return Surface.ROTATION_0;
        }
        return windowManager.getDefaultDisplay().getRotation();
    }

    /**
     * Case-insensitive. Null entries and null names are skipped, and a null name never matches.
     */
    public static boolean hasAccountNamed(String name, android.accounts.Account[] accounts) {
        if (accounts != null) {
            for (android.accounts.Account account : accounts) {
                if (account != null &&
                        account.name != null &&
                        account.name.equalsIgnoreCase(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable, int width, int height) {
        if (drawable == null) {
            LogUtils.w(TAG, "drawableToBitmap->drawable is null, return directly.");
            return null;
        }
        // Opaque drawables use RGB_565 at 2 bytes per pixel instead of 4. For 100x100 that is
        // 20,000 bytes instead of 40,000. width and height must be above 0.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE
                ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // This changes the caller's drawable bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static void updateToolbarTopPadding(Activity activity, View toolbarView) {
        if (activity == null || toolbarView == null) {
            LogUtils.w(TAG, "updateToolbarTopPadding->activity or toolbarView is null.");
            return;
        }
        // No top padding when the status bar is hidden or on a secondary display. The other three
        // paddings are kept.
        int paddingTop =
                (shouldHideStatusBar(activity) || !isPrimaryDisplay(activity))
                        ? 0
                        : getStatusBarHeight(activity);
        toolbarView.setPadding(toolbarView.getPaddingLeft(), paddingTop,
                toolbarView.getPaddingRight(), toolbarView.getPaddingBottom());
    }

    public static void setSystemBarColors(Activity activity) {
        if (activity == null) {
            return;
        }
        final int bgColorForSettings =
                activity.getColor(R.color.magic_color_bg_cardview);
        activity.getWindow().setStatusBarColor(bgColorForSettings);
        // 0 is fully transparent.
        final int navigationBarColor =
                NotchAdapterUtils.isGestureNavigation() ? 0 : bgColorForSettings;
        activity.getWindow().setNavigationBarColor(navigationBarColor);
    }

    /** The native vertical scrollbar stays only on devices without a touch screen. */
    public static boolean isVerticalScrollBarEnabled(Context context) {
        return context != null && context.getResources().getConfiguration().touchscreen
                == android.content.res.Configuration.TOUCHSCREEN_NOTOUCH;
    }

    /** Languages whose dates read better with a spelled-out month than in numeric form. */
    public static boolean isTextDateLocale() {
        String language = Locale.getDefault().getLanguage();
        return "zh".equals(language) || "ja".equals(language) || "ko".equals(language);
    }

    /** Regions whose numeric dates are ambiguous (month-first order), so the month is spelled out. */
    public static boolean isTextDateRegion() {
        return "US".equals(Locale.getDefault().getCountry());
    }
}
