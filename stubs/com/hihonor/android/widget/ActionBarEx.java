// Stand-in for Honor's UI API com.hihonor.android.widget.ActionBarEx: the start and end icons,
// custom title and accessibility texts of an action bar whose view is an HwToolbar.
package com.hihonor.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarEx {
    private ActionBarEx() {
    }

    public static void setStartIcon(ActionBar actionBar, HwToolbar toolbar, boolean visible,
            Drawable icon, View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setStartIcon(visible, icon, listener);
        }
    }

    public static void setEndIcon(ActionBar actionBar, HwToolbar toolbar, boolean visible,
            Drawable icon, View.OnClickListener listener) {
        if (toolbar != null) {
            toolbar.setEndIcon(visible, icon, listener);
        }
    }

    /** Shows the view in place of the title; null brings the plain title back. */
    public static void setCustomTitle(ActionBar actionBar, HwToolbar toolbar, View customView) {
        if (actionBar == null) {
            return;
        }
        if (customView == null) {
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            return;
        }
        if (customView.getParent() instanceof ViewGroup) {
            ((ViewGroup) customView.getParent()).removeView(customView);
        }
        actionBar.setCustomView(customView);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
    }

    public static void setStartContentDescription(HwToolbar toolbar, CharSequence description) {
        if (toolbar != null) {
            toolbar.setNavigationContentDescription(description);
        }
    }
}
