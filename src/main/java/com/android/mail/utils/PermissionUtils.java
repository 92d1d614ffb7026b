/*
 * Wraps the platform's runtime permission checks and requests for the mail screens. Fixed
 * permission groups are handed out as copies so that callers cannot alter the shared arrays.
 * Permission needs are mapped from content uris. Request results come back through
 * handleDeniedPermissions and onPermissionsGranted. The second of these runs a one-shot handler
 * that the requesting activity keeps, by implementing InterPermissionHandlerSetGet, until its
 * grant arrives.
 */
package com.android.mail.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;

/**
 * Runtime permission checks and requests shared by the mail screens.
 */
public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /** Request code used when no caller-specific code is given. */
    private static final int DEFAULT_REQUEST_CODE = 1;

    private static final String[] CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private static final String[] CALENDAR_PERMISSIONS = {
            Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    private static final String[] MEDIA_IMAGE_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES};
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] REQUIRED_PERMISSIONS = {
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_CONTACTS};

    /**
     * Receives the grant of the permissions a component asked for through its activity.
     */
    public interface InterPermissionGrantedHandler {
        /**
         * Called at most once per stored handler, because onPermissionsGranted clears it first.
         */
        void onPermissionGranted();
    }

    /**
     * An activity that keeps the handler to call once its pending permission request is granted.
     */
    public interface InterPermissionHandlerSetGet {
        /**
         * Passing null clears the pending handler.
         */
        void setGrantedHandler(InterPermissionGrantedHandler handler);

        InterPermissionGrantedHandler getGrantedHandler();
    }

    private PermissionUtils() {
    }

    public static boolean isPermissionGranted(String permission, Context context) {
        // A null context or an empty permission name counts as not granted, so no platform call is
        // made.
        return context != null && !TextUtils.isEmpty(permission)
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasPermission(String permission, Context context) {
        return isPermissionGranted(permission, context);
    }

    /** True when every one of the permissions is granted. */
    public static boolean hasPermissions(String[] permissions, Context context) {
        // A null array is treated as nothing to check and returns true, as does an empty array.
        if (permissions == null) {
            return true;
        }
        for (String permission : permissions) {
            if (!isPermissionGranted(permission, context)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllGranted(String[] permissions, Context context) {
        return hasPermissions(permissions, context);
    }

    public static boolean hasContactsPermissions(Context context) {
        return hasPermissions(CONTACTS_PERMISSIONS, context);
    }

    public static boolean hasCalendarPermissions(Context context) {
        return hasPermissions(CALENDAR_PERMISSIONS, context);
    }

    public static String[] getContactsPermissions() {
        // Each getter returns a clone, so a caller modifying the result never changes the shared
        // constant.
        return CONTACTS_PERMISSIONS.clone();
    }

    public static String[] getCalendarPermissions() {
        return CALENDAR_PERMISSIONS.clone();
    }

    public static String[] getStoragePermissions() {
        return STORAGE_PERMISSIONS.clone();
    }

    public static String[] getMediaImagePermissions() {
        return MEDIA_IMAGE_PERMISSIONS.clone();
    }

    public static String[] getLocationPermissions() {
        return LOCATION_PERMISSIONS.clone();
    }

    public static String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS.clone();
    }

    /**
     * Permissions an account needs after sign-in: contacts always, calendar as well once the
     * account settings have been checked (the account then syncs its calendar).
     */
    public static String[] getPermissions(boolean hasCheckSettings) {
        // For example, false returns only READ_CONTACTS, and true returns READ_CONTACTS,
        // READ_CALENDAR and WRITE_CALENDAR.
        if (!hasCheckSettings) {
            return getContactsPermissions();
        }
        return new String[] {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR};
    }

    /**
     * The permission that reading the given content uri needs, or null when none is known.
     */
    public static String getPermissionForUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String authority = uri.getAuthority();
        if ("media".equals(authority)) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            if (path.contains("/video")) {
                return Manifest.permission.READ_MEDIA_VIDEO;
            }
            if (path.contains("/audio")) {
                return Manifest.permission.READ_MEDIA_AUDIO;
            }
            return Manifest.permission.READ_MEDIA_IMAGES;
        }
        if ("com.android.contacts".equals(authority) || "contacts".equals(authority)) {
            return Manifest.permission.READ_CONTACTS;
        }
        // File-scheme uris and documents from the external storage provider both map to
        // READ_EXTERNAL_STORAGE. Any other authority gives null.
        if ("file".equals(uri.getScheme())
                || "com.android.externalstorage.documents".equals(authority)) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return null;
    }

    /** Requests those of the permissions that are not granted yet. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // A null activity or a null or empty list does nothing, so no result callback will follow.
        if (activity == null || permissions == null || permissions.length == 0) {
            return;
        }
        LogUtils.i(TAG, "requestPermissions requestCode " + requestCode);
        activity.requestPermissions(permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        // Uses request code 1, so callers that need to tell their results apart should pass their
        // own code.
        requestPermissions(activity, permissions, DEFAULT_REQUEST_CODE);
    }

    public static void requestPermissions(Fragment fragment, String[] permissions, int requestCode) {
        if (fragment == null || permissions == null || permissions.length == 0) {
            return;
        }
        LogUtils.i(TAG, "requestPermissions from fragment, requestCode " + requestCode);
        fragment.requestPermissions(permissions, requestCode);
    }

    /**
     * Returns true (and logs the denied ones) when any of the results is a denial.
     */
    public static boolean handleDeniedPermissions(Activity activity, String[] permissions,
            int[] grantResults) {
        boolean denied = false;
        // Walks the results rather than the names, so an empty result array returns false. A
        // result without a matching name is logged with an empty name.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied = true;
                LogUtils.w(TAG, "permission denied: "
                        + (permissions != null && i < permissions.length ? permissions[i] : ""));
            }
        }
        return denied;
    }

    /**
     * Hands the grant on to the handler the activity keeps for its pending request, once.
     */
    public static void onPermissionsGranted(int requestCode, Activity activity) {
        if (!(activity instanceof InterPermissionHandlerSetGet)) {
            return;
        }
        InterPermissionHandlerSetGet holder = (InterPermissionHandlerSetGet) activity;
        InterPermissionGrantedHandler handler = holder.getGrantedHandler();
        if (handler != null) {
            LogUtils.i(TAG, "onPermissionsGranted requestCode " + requestCode);
            // The handler is cleared before it runs, so a repeated grant callback cannot run it
            // twice. A new handler set during the callback is kept. The request code is only
            // logged and is not matched against anything.
            holder.setGrantedHandler(null);
            handler.onPermissionGranted();
        }
    }
}
