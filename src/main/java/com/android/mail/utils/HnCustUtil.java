/*
 * Computes the top margin that vertically centers an empty-state icon, then lifts it by the given
 * spacing.
 */
package com.android.mail.utils;

import android.content.res.Resources;

public class HnCustUtil {

    public int setEmptyIconMarginTop(int screenHeight, int empty_icon_height_with_text,
            float empty_icon_distance_space, Resources res) {
        return (int) ((screenHeight - empty_icon_height_with_text) / 2.0F - empty_icon_distance_space);
    }
}
