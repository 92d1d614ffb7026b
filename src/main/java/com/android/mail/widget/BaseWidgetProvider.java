package com.android.mail.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.baseutils.LogUtils;

/**
 * Home-screen mail widgets. Each widget is bound to one account; the binding is kept in the
 * widget preferences under {@code widget-account-<widget id>}.
 */
public class BaseWidgetProvider extends AppWidgetProvider {
    private static final String PREFS_NAME = "WidgetPrefs";
    private static final String KEY_ACCOUNT_PREFIX = "widget-account-";

    /** Unbinds every widget showing the account accountKey, which is being removed. */
    public static void removeWidgetsForAccount(Context context, long accountKey) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null) {
            return;
        }
        int[] widgetIds = manager.getAppWidgetIds(new ComponentName(context, BaseWidgetProvider.class));
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        for (int widgetId : widgetIds) {
            String key = KEY_ACCOUNT_PREFIX + widgetId;
            if (prefs.getLong(key, -1L) == accountKey) {
                LogUtils.i("BaseWidgetProvider", "removeWidgetsForAccount->unbind widget %d", widgetId);
                editor.remove(key);
            }
        }
        editor.apply();
    }
}
