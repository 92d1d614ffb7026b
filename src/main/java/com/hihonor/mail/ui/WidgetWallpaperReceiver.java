/*
 * Forwards wallpaper-change broadcasts to a bound WidgetRootLinearLayout so it rebuilds its
 * blurred background; the host calls bindHost before it registers this receiver.
 */
package com.hihonor.mail.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.android.baseutils.LogUtils;
import com.android.mail.utils.Utils;

/**
 * WallpaperReceiver
 */
public class WidgetWallpaperReceiver extends BroadcastReceiver {

    private static final String TAG = "WidgetWallpaperReceiver";

    private WidgetRootLinearLayout host;

    /**
     * Keeps only a WidgetRootLinearLayout; any other view just logs, and the previous host stays
     * unchanged.
     */
    public void bindHost(View host) {
        if (host instanceof WidgetRootLinearLayout) {
            this.host = (WidgetRootLinearLayout) host;
        } else {
            LogUtils.i(TAG, "other type");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            LogUtils.w(TAG, "context or intent is null");
            return;
        }
        // When hasWallpaper is true the host shows its drawable background, so no refresh is
        // requested.
        if (Utils.hasWallpaper(context)) {
            LogUtils.i(TAG, "onReceive : is living Wallpaper");
            return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            LogUtils.w(TAG, "onReceive : action is null");
            return;
        }
        if (Intent.ACTION_WALLPAPER_CHANGED.equals(action)) {
            if (host != null) {
                host.refreshBlurBackground();
            }
        }
    }
}
