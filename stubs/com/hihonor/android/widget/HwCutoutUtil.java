// Stand-in for Honor's UI API com.hihonor.android.widget.HwCutoutUtil: whether a window's
// content has to keep clear of the display cutout.
package com.hihonor.android.widget;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

public class HwCutoutUtil {
    private final Rect cutoutSafeInsets = new Rect();

    public HwCutoutUtil() {
    }

    /** True when the window of this decor view currently has a display cutout. */
    public static boolean needDoCutoutFit(View decorView, Activity activity) {
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    /** Records the cutout's safe insets from the insets the view was given. */
    public void checkCutoutStatus(WindowInsets insets, View view, Activity activity) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            cutoutSafeInsets.setEmpty();
        } else {
            cutoutSafeInsets.set(cutout.getSafeInsetLeft(), cutout.getSafeInsetTop(),
                    cutout.getSafeInsetRight(), cutout.getSafeInsetBottom());
        }
    }
}
