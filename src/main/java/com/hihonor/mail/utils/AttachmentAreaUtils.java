package com.hihonor.mail.utils;

import android.util.DisplayMetrics;

import com.hihonor.emailcommon.utility.HnUtils;

/**
 * Sizes used in the attachment chooser area.
 */
public class AttachmentAreaUtils {
    /** App icons in the chooser are 48 dp square. */
    private static final float ICON_SIZE_DP = 48f;

    private AttachmentAreaUtils() {
    }

    /** Width and height, in pixels, of the app icons the chooser shows. */
    public static int[] getAttachmentIconSize() {
        DisplayMetrics metrics = HnUtils.getAppContext().getResources().getDisplayMetrics();
        int size = Math.round(ICON_SIZE_DP * metrics.density);
        return new int[] {size, size};
    }
}
