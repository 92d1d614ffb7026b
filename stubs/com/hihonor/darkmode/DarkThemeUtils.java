// Stand-in for Honor's dark mode library com.hihonor.darkmode.DarkThemeUtils: lets a WebView
// darken its page while the system is in night mode.
package com.hihonor.darkmode;

import android.content.Context;
import android.content.res.Configuration;
import android.webkit.WebView;

public class DarkThemeUtils {
    private DarkThemeUtils() {
    }

    public static void applyDarkTheme(Context context, WebView webView) {
        int nightMode = context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK;
        webView.getSettings().setAlgorithmicDarkeningAllowed(
                nightMode == Configuration.UI_MODE_NIGHT_YES);
    }

    /** The same as applyDarkTheme. */
    public static void a(Context context, WebView webView) {
        applyDarkTheme(context, webView);
    }
}
