/*
 * Overrides the empty-icon top margin: when a resource flag asks for recalculation, the icon sits
 * at 30% of screen height, minus the status bar height for the current orientation and the
 * spacing. Otherwise the base centering formula is used.
 */
package com.android.mail.utils;

import android.content.res.Resources;

import com.hihonor.email.R;
import com.hihonor.emailcommon.utility.HnUtils;

public class HnCustUtilImpl extends HnCustUtil {
    private static final double EMPTY_ICON_DISTANCE_WINDOW_TOP_PERCENT_PORTRAIT = 0.3;
    private static final float HALF = 2.0F;

    public HnCustUtilImpl() {}

    @Override
    public  int setEmptyIconMarginTop(int screenHeight, int empty_icon_height_with_text, float empty_icon_distance_space, Resources res) {
        if (res != null) {
            boolean need_recalculation = res.getBoolean(R.bool.is_need_recalculation_margintop);
            boolean island = HnUtils.isOrientationLandscape(res);
            if (need_recalculation) {
                int empty_icon_height_add_space;
                if (island) {
                    empty_icon_height_add_space = (res).getDimensionPixelSize(R.dimen.status_bar_height_land);
                } else {
                    empty_icon_height_add_space = (res).getDimensionPixelSize(R.dimen.status_bar_height);
                }
                // Example: screenHeight 2000, status bar 80 and spacing 20 give 600 - 100 = 500.
                return (int) (screenHeight * EMPTY_ICON_DISTANCE_WINDOW_TOP_PERCENT_PORTRAIT - (empty_icon_height_add_space + empty_icon_distance_space));
            }
        }
        // Also reached when res is null, giving the same result as HnCustUtil.
        return (int) ((screenHeight - empty_icon_height_with_text) / HALF - empty_icon_distance_space);
    }
}
