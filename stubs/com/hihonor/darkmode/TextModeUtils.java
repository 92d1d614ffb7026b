// Stand-in for Honor's dark mode library com.hihonor.darkmode.TextModeUtils: colours as the
// "#rrggbb" text that HTML takes.
package com.hihonor.darkmode;

import android.content.Context;

import java.util.Locale;

public class TextModeUtils {
    private TextModeUtils() {
    }

    /** The colour resource, resolved for the context's theme, as "#rrggbb". */
    public static String getColorHex(Context context, int colorRes) {
        return String.format(Locale.ROOT, "#%06x", context.getColor(colorRes) & 0xFFFFFF);
    }

    /** The colour resource as the text of an HTML font colour. */
    public static String getColorString(Context context, int colorRes) {
        return getColorHex(context, colorRes);
    }

    /** Pads a hex byte to two digits, e.g. "a" gives "0a". */
    public static String formatHex(String hex) {
        return hex.length() < 2 ? "0" + hex : hex;
    }
}
