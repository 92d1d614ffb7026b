/*
 * Answers DRM questions about a content URI only when the "msc.cust.oma_drm" system property, read
 * once at class load, is true; otherwise both checks return false at once. Each check first
 * converts document URIs to file URIs with DocumentsUIUtil.convertUri and then queries a
 * DrmManagerClient. It uses the caller's client, or creates one and closes it before returning.
 * Argument and security errors are logged and give false.
 */
package com.hihonor.email.utils;

import android.content.Context;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.text.TextUtils;

import com.android.baseutils.LogUtils;
import com.hihonor.android.drm.DrmStoreEx;
import com.hihonor.emailcommon.utility.HnUtility;
import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Util class for Drm operation
 */
public class DrmUtil {

    /**
     * Check DRM function is open or not
     */
    private static final boolean drmEnabled = isOmaDrmEnabled();

    private DrmUtil() {
    }

    /**
     * check url is drm file's or not
     *
     * @param uri              target uri
     * @param drmManagerClient DrmManagerClient from out
     * @param context          context
     * @return boolean if target uri can be handled, return true, otherwise, return false
     */
    public static boolean canHandleUri(Uri uri, DrmManagerClient drmManagerClient,
                                       Context context) {
        boolean result = false;
        if (!drmEnabled) {
            return result;
        }
        // A null context falls back to the application context, which is then used for both the
        // client and the URI conversion.
        Context appContext = context;
        if (appContext == null) {
            appContext = HnUtils.getAppContext();
        }
        // Only a client created here is closed; a caller-supplied client stays open for the caller
        // to reuse.
        boolean needCloseDrmManagerClient = false;
        DrmManagerClient client = drmManagerClient;
        if (client == null) {
            client = new DrmManagerClient(appContext);
            needCloseDrmManagerClient = true;
        }
        try {
            result = client.canHandle(DocumentsUIUtil.convertUri(appContext, uri), null);
        } catch (IllegalArgumentException e) {
            LogUtils.e("HwDrm", "canHandle->ex:", e);
        } catch (SecurityException se) {
            LogUtils.e("HwDrm", "canHandle->SecurityException:", se);
        } finally {
            if (needCloseDrmManagerClient) {
                client.close();
            }
        }
        return result;
    }

    private static boolean isOmaDrmEnabled() {
        // Boolean.parseBoolean gives true only for "true", ignoring case, so an empty or unset
        // property disables DRM.
        String result = (String) HnUtility.invokeSystemProperties("msc.cust.oma_drm",
                "", "get");
        return Boolean.parseBoolean(result);
    }

    private static int getDrmConstant(Class clz, String objName) {
        int drmConstant = -1;
        try {
            // Reads a static int field by name through reflection, so the value comes from
            // DrmStoreEx at run time; -1 means the field was missing or inaccessible.
            drmConstant = (int) clz.getDeclaredField(objName).get(clz);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            LogUtils.e("HwDrm", "getDrmObjectField->ex:", e);
        }
        return drmConstant;
    }

    public static boolean isForwardLock(String contentUri, DrmManagerClient drmManagerClient,
                                        Context context) {
        if (TextUtils.isEmpty(contentUri)) {
            LogUtils.w("HwDrm", "isForwardLock->contentUri is empty.");
            return false;
        }
        if (!drmEnabled) {
            return false;
        }
        // it needs to be paid attention to when we get Context null.
        Context appContext = context;
        if (appContext == null) {
            appContext = HnUtils.getAppContext();
        }
        boolean result = false;
        boolean needCloseDrmManagerClient = false;
        DrmManagerClient client = drmManagerClient;
        if (client == null) {
            client = new DrmManagerClient(appContext);
            needCloseDrmManagerClient = true;
        }
        try {
            Uri realUri = DocumentsUIUtil.convertUri(appContext, Uri.parse(contentUri));
            boolean isFl = false;
            // Forward lock here means the client can handle the URI and its object type differs
            // from DRM_SEPARATE_DELIVERY. If that constant cannot be read, -1 is compared instead,
            // so any handled type other than -1 counts.
            if (client.canHandle(realUri, null)
                    && !(client.getDrmObjectType(realUri, null) == getDrmConstant(
                    DrmStoreEx.DrmObjectType.class, "DRM_SEPARATE_DELIVERY"))) {
                isFl = true;
            }
            result = isFl;
        } catch (IllegalArgumentException e) {
            LogUtils.e("HwDrm", "isForwardLock->IllegalArgumentException->ex:", e);
        } catch (SecurityException se) {
            LogUtils.e("HwDrm", "isForwardLock->happen SecurityException");
        } finally {
            if (needCloseDrmManagerClient) {
                client.close();
            }
        }
        return result;
    }
}
