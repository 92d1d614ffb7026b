package com.hihonor.mail.utils;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowInsets;

import com.hihonor.email.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Theme attribute and window inset values, with the resolved attribute sizes cached until
 * {@link #resetCache()} (called when the configuration changes).
 */
public class AttrUtils {
    private static final Map<Integer, Float> DIMEN_CACHE = new HashMap<>();

    private AttrUtils() {
    }

    public static synchronized void resetCache() {
        DIMEN_CACHE.clear();
    }

    /** The dimension (in pixels) of the theme attribute, or defValue when it does not resolve. */
    public static synchronized float getAttrDimenSize(Context context, int attrId, float defValue) {
        Float cached = DIMEN_CACHE.get(attrId);
        if (cached != null) {
            return cached;
        }
        TypedValue value = new TypedValue();
        if (context == null || !context.getTheme().resolveAttribute(attrId, value, true)
                || value.type != TypedValue.TYPE_DIMENSION) {
            return defValue;
        }
        float size = value.getDimension(context.getResources().getDisplayMetrics());
        DIMEN_CACHE.put(attrId, size);
        return size;
    }

    /** The start margin of list items. */
    public static int getListItemMargin(Context context) {
        return context == null ? 0
                : context.getResources().getDimensionPixelSize(R.dimen.magic_dimens_listcard_padding_start);
    }

    /** The window inset on the start side of the activity (cut-out or navigation bar). */
    public static int getStartInset(Activity activity) {
        WindowInsets insets = getInsets(activity);
        if (insets == null) {
            return 0;
        }
        return isRtl(activity) ? insets.getSystemWindowInsetRight() : insets.getSystemWindowInsetLeft();
    }

    /** The window inset on the end side of the activity. */
    public static int getEndInset(Activity activity) {
        WindowInsets insets = getInsets(activity);
        if (insets == null) {
            return 0;
        }
        return isRtl(activity) ? insets.getSystemWindowInsetLeft() : insets.getSystemWindowInsetRight();
    }

    private static WindowInsets getInsets(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return activity.getWindow().getDecorView().getRootWindowInsets();
    }

    private static boolean isRtl(Activity activity) {
        return activity.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
