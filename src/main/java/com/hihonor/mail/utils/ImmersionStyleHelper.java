/*
 * Swaps mail icons for variants that suit the system immersion style, and exposes a theme color
 * for tinting. Whether the style applies is worked out once: getSuggestionForegroundColorStyle
 * asks the platform ImmersionStyle class, by reflection, for a primary color and then for a
 * foreground suggestion based on it. It caches the outcome in two static fields until
 * resetImmersionStyleStatus clears them. isImmersionStyleEnabled compares that cached value with
 * SUGGESTION_LIGHT and gates both the view-tree walk and the menu walk.
 */
package com.hihonor.mail.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.baseutils.LogUtils;
import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;
import com.hihonor.uikit.hwimageview.widget.HwImageView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImmersionStyleHelper {
    private static final String TAG = "ImmersionStyleHelper";

    /**
     * Resolved with Class.forName on each lookup; where the platform lacks this class, both
     * reflective getters log ClassNotFoundException and return the sentinel.
     */
    private static final String PACKAGE_NAME_IMMERSION_STYLE =
            "com.hihonor.android.immersion.ImmersionStyle";

    /**
     * The only suggestion value that turns the immersion icons on; any other value, a failed
     * lookup included, leaves icons as they are.
     */
    private static final int SUGGESTION_LIGHT = 0;

    /**
     * Means both "not looked up yet" and "lookup failed"; it is also stored in the cache after a
     * failure, so the failure is remembered.
     */
    private static final int SUGGESTION_NOT_INITIALIZED = -999;
    /**
     * Holds a real result only while initialized is true; the two fields are written together and
     * cleared together by resetImmersionStyleStatus.
     */
    private static int cachedSuggestionColor = SUGGESTION_NOT_INITIALIZED;
    private static boolean initialized = false;
    private ImmersionStyleHelper() {

    }

    /**
     * Tints only when getMagicColor finds a color; a result of 0 means the colorful_magic resource
     * was not found, and the drawable keeps its own colors.
     */
    public static void tintDrawable(Drawable drawable, Resources res) {
        int magicColor = getMagicColor(res);
        if (magicColor != 0) {
            drawable.setTint(magicColor);
        }
    }

    public static int getMagicColor(Resources res) {
        if (res != null) {
            // Looked up by name in the androidhnext package at runtime; getIdentifier gives 0 when
            // the package or the color is missing.
            int id = res.getIdentifier("colorful_magic", "color",
                    "androidhnext");
            if (id != 0) {
                return res.getColor(id);
            }
        }
        return 0;
    }

    // Looked up by reflection; returns SUGGESTION_NOT_INITIALIZED on failure.
    private static int getPrimaryColor(Context context) {
        String method = "getPrimaryColor";
        int result = SUGGESTION_NOT_INITIALIZED;
        // Starts with the InstantiationException text because that catch block leaves the message
        // untouched; every other failure overwrites it.
        String logStr = "getPrimaryColor->ImmersionStyle.getPrimaryColor() InstantiationException";
        try {
            Class<?> c = Class.forName(PACKAGE_NAME_IMMERSION_STYLE);
            Method m = c.getMethod(method, Context.class);
            // Creates a fresh instance on each call through the no-argument constructor; a missing
            // or inaccessible constructor lands in the InstantiationException or
            // IllegalAccessException branch.
            Object immersionStyle = c.newInstance();
            Object rtn = m.invoke(immersionStyle, context);
            // A null or non-Integer return keeps the sentinel, which the caller treats as a
            // failure.
            if (rtn instanceof Integer) {
                result = (Integer) rtn;
            }
            LogUtils.d(TAG, "getPrimaryColor->ImmersionStyle.getPrimaryColor() rtn:" + result);
            // Success returns here, so only the catch paths reach the error log below.
            return result;
        } catch (ClassNotFoundException e) {
            logStr = "getPrimaryColor->ImmersionStyle.getPrimaryColor() ClassNotFoundException";
        } catch (NoSuchMethodException e) {
            logStr = "getPrimaryColor->ImmersionStyle.getPrimaryColor() NoSuchMethodException";
        } catch (IllegalAccessException e) {
            logStr = "getPrimaryColor->ImmersionStyle.getPrimaryColor() IllegalAccessException";
        } catch (InvocationTargetException e) {
            logStr = "getPrimaryColor->ImmersionStyle.getPrimaryColor() InvocationTargetException";
        } catch (InstantiationException e) {
        }
        LogUtils.e(TAG, logStr);
        return result;
    }

    /**
     * Same reflective pattern as getPrimaryColor, passing the color it returned as an int
     * argument; it also catches IllegalArgumentException from invoke.
     */
    private static int getSuggestionForegroundColor(int primaryColor) {
        int result = SUGGESTION_NOT_INITIALIZED;
        String logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() InstantiationException";
        try {
            Class<?> c = Class.forName(PACKAGE_NAME_IMMERSION_STYLE);
            Method m = c.getMethod("getSuggestionForgroundColorStyle", int.class);
            Object immersionStyle = c.newInstance();
            Object rtn = m.invoke(immersionStyle, primaryColor);
            if (rtn instanceof Integer) {
                result = (Integer) rtn;
            }
            LogUtils.d(TAG, "ImmersionStyle.getSuggestionForgroundColorStyle() rtn:" + result);
            return result;
        } catch (ClassNotFoundException e) {
            logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() ClassNotFoundException";
        } catch (NoSuchMethodException e) {
            logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() NoSuchMethodException";
        } catch (IllegalAccessException e) {
            logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() IllegalAccessException";
        } catch (IllegalArgumentException e) {
            logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() IllegalArgumentException";
        } catch (InvocationTargetException e) {
            logStr = "ImmersionStyle.getSuggestionForgroundColorStyle() InvocationTargetException";
        } catch (InstantiationException e) {
        }
        LogUtils.e(TAG, logStr);
        return result;
    }

    private static int getSuggestionForegroundColorStyle(Context context) {
        if (context == null) {
            // A null context is only logged; the lookup still runs and hands the null to the
            // reflective getPrimaryColor call.
            LogUtils.w(TAG, "getSuggestionForgroundColorStyle->context = null ");
        }

        // Once set, this returns the cached value even when it is the failure sentinel, so nothing
        // is retried until resetImmersionStyleStatus.
        if (initialized) {
            LogUtils.d(TAG, "getSuggestionForgroundColorStyle->has already init immersion style");
            return cachedSuggestionColor;
        }
        // Marked before the lookups so every exit below, success or failure, counts as
        // initialized.
        initialized = true;
        int primaryColor = getPrimaryColor(context);
        // When the primary color can't be read, the second lookup is skipped and the sentinel is
        // cached.
        if (SUGGESTION_NOT_INITIALIZED == primaryColor) {
            LogUtils.w(TAG, "getSuggestionForgroundColorStyle getPrimaryColor failed. ");
            cachedSuggestionColor = primaryColor;
            return primaryColor;
        }

        int suggestionColor = getSuggestionForegroundColor(primaryColor);
        if (SUGGESTION_NOT_INITIALIZED == suggestionColor) {
            LogUtils.w(TAG, "getSuggestionForgroundColorStyle->getSuggestionForgroundColorStyle failed. ");
            cachedSuggestionColor = suggestionColor;
            return suggestionColor;
        }
        LogUtils.d(TAG, "getSuggestionForgroundColorStyle->getSuggestionForgroundColorStyle success. "
                + "suggestColor:" + suggestionColor);
        cachedSuggestionColor = suggestionColor;
        return suggestionColor;
    }

    /**
     * Recurses depth-first over ViewGroup children; each level repeats the enabled check, which
     * after the first call only reads the cached value.
     */
    public static void applyImmersionStyleToView(Context context, View view) {
        if (context == null || view == null) {
            LogUtils.w(TAG, "immeserionStyleForActionBar -> directly return for context == null or view == null");
            return;
        }

        String logstr = "immeserionStyleForActionBar -> do nothing";
        if (!isImmersionStyleEnabled(context)) {
            logstr = "immeserionStyleForActionBar -> suggestionStyle is SUGGESTION_LIGHT";
            LogUtils.d(TAG, logstr);
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int viewGroupChildCount = viewGroup.getChildCount();
            for (int index = 0; index < viewGroupChildCount; ++index) {
                View child = viewGroup.getChildAt(index);
                applyImmersionStyleToView(context, child);
            }
        } else if (view instanceof HwImageView) {
            if (context.getResources() == null) {
                return;
            }

            // Only the views with ids vip and end_icon get replacement drawables; other image
            // views keep theirs and are just logged.
            if (view.getId() == R.id.vip) {
                Drawable drawable = context.getDrawable(R.drawable.ic_vip);
                ((HwImageView) view).setImageDrawable(drawable);
            } else if (view.getId() == R.id.end_icon) {
                Drawable drawable = context.getDrawable(R.drawable.ic_action_ok_immersion);
                ((HwImageView) view).setImageDrawable(drawable);
            } else {
                logstr = "immeserionStyleForActionBar -> view is ImageView, do nothing";
                LogUtils.d(TAG, logstr);
            }
        } else {
            LogUtils.d(TAG, logstr);
        }

    }

    /**
     * Maps known item ids to replacement icons. Items without an icon, or with an unlisted id, are
     * left untouched, and delete, discard_drafts and change_folders all get the same trash icon.
     */
    private static void applyImmersionStyleToMenuItem(Context context, MenuItem menuItem) {
        if (context == null || menuItem == null) {
            LogUtils.w(TAG, "immsersionStyleForMenuItem failed");
            return;
        }

        int menuItemId = menuItem.getItemId();
        Drawable drawable = null;
        if (menuItem.getIcon() == null) {
            return;
        }

        if (menuItemId == R.id.delete) {
            drawable = context.getDrawable(R.drawable.ic_menu_trash_holo_light);
        } else if (menuItemId == R.id.reply) {
            drawable = context.getDrawable(R.drawable.ic_menu_reply_holo_light);
        } else if (menuItemId == R.id.reply_all) {
            drawable = context.getDrawable(R.drawable.ic_menu_reply_all_holo_light);
        } else if (menuItemId == R.id.forward) {
            drawable = context.getDrawable(R.drawable.ic_menu_forward_holo_light);
        } else if (menuItemId == R.id.discard_drafts) {
            drawable = context.getDrawable(R.drawable.ic_menu_trash_holo_light);
        } else if (menuItemId == R.id.read) {
            drawable = context.getDrawable(R.drawable.ic_menu_mark_read_holo_light);
        } else if (menuItemId == R.id.unread) {
            drawable = context.getDrawable(R.drawable.ic_menu_mark_unread_holo_light);
        } else if (menuItemId == R.id.move_to) {
            drawable = context.getDrawable(R.drawable.ic_menu_move_to_holo_light);
        } else if (menuItemId == R.id.select_all) {
            drawable = context.getDrawable(R.drawable.ic_menu_selectall);
        } else if (menuItemId == R.id.change_folders) {
            drawable = context.getDrawable(R.drawable.ic_menu_trash_holo_light);
        } else if (menuItemId == R.id.add_new_account) {
            drawable = context.getDrawable(R.drawable.ic_email_menu_add_normal);
        } else {
            LogUtils.d(TAG, "immsersionStyleForMenuItem do nothing.");
            return;
        }
        menuItem.setIcon(drawable);
    }

    public static void applyImmersionStyleToMenu(Context context, Menu menu) {
        // Unlike the view path, this also requires HnUtils.isImmersionSupported; the null checks
        // run first, so the enabled check never sees a null context here.
        if (context == null || menu == null || !isImmersionStyleEnabled(context)
                || !HnUtils.isImmersionSupported(context.getResources())) {
            return;
        }
        int menuItemCount = menu.size();
        for (int index = 0; index < menuItemCount; ++index) {
            applyImmersionStyleToMenuItem(context, menu.getItem(index));
        }
    }

    public static boolean isImmersionStyleEnabled(Context context) {
        // A failed lookup caches the sentinel, which differs from SUGGESTION_LIGHT, so the style
        // reads as disabled.
        return getSuggestionForegroundColorStyle(context) == SUGGESTION_LIGHT;
    }

    /**
     * Call when the system style may have changed; the next enabled check then repeats both
     * reflective lookups.
     */
    public static void resetImmersionStyleStatus() {
        LogUtils.d(TAG, "resetStatusForImmersionStyle()");
        initialized = false;
        cachedSuggestionColor = SUGGESTION_NOT_INITIALIZED;
    }

    public static void setSelectAllMenuItemChecked(Context context, boolean checked, MenuItem selectAll) {
        if (selectAll == null) {
            LogUtils.w(TAG, "setSelectAllMenuCheckedOrNot-> menu is null");
            return;
        }

        // Checked shows the deselect title and the checked icon; unchecked restores the select-all
        // title and ic_menu_selectall, the same icon the immersion menu path gives select_all.
        int title = checked ? R.string.action_mode_deselect_all : R.string.action_mode_select_all;
        int iconRes =
                checked ? R.drawable.ic_menu_item_selectall_checked : R.drawable.ic_menu_selectall;

        selectAll.setIcon(iconRes);
        selectAll.setTitle(title);
        selectAll.setChecked(checked);
    }
}
