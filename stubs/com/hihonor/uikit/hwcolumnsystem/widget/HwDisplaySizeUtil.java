// Stand-in for Honor's UI kit HwDisplaySizeUtil: the parts of the display that content should keep clear of, such
// as curved sides.
package com.hihonor.uikit.hwcolumnsystem.widget;

import android.graphics.Rect;

public final class HwDisplaySizeUtil {
    private HwDisplaySizeUtil() {
    }

    /** The widths of the unsafe (curved) strips at each side of the display; a flat display has none. */
    public static Rect getDisplaySafeInsets() {
        return new Rect();
    }
}
