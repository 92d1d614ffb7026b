// Stand-in for Honor's UI kit HnCurvatureRoundUtils: switches a view's rounded corners to the smooth
// (curvature-continuous, "G2") shape. The platform draws circular corners only, so there is nothing to switch.
package com.hihonor.uikit.hncurvatureround.widget;

import android.view.View;

public final class HnCurvatureRoundUtils {
    private HnCurvatureRoundUtils() {
    }

    public static void setG2Enable(View view, boolean enable) {
        // Circular corners are the only ones the platform draws; the view keeps them.
    }
}
