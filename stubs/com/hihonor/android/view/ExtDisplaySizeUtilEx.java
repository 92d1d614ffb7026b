// Stand-in for Honor's platform API com.hihonor.android.view.ExtDisplaySizeUtilEx: safe insets
// of a curved-side display. This device's display has no curved sides, so there are none.
package com.hihonor.android.view;

import android.graphics.Rect;

public class ExtDisplaySizeUtilEx {
    private ExtDisplaySizeUtilEx() {
    }

    public static Rect getDisplaySafeInsets() {
        return null;
    }
}
