/*
 * Locates the app bar view for an attached view by resolving an id from the "androidhnext"
 * package, preferring the blur app bar background layout over the plain app bar layout. It
 * searches from the view's root and returns null when neither id exists.
 */
package com.hihonor.uikit.hwrecyclerview.widget;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Finds the expandable app bar view in the root view of the attached view.
 *
 */
public class ExpandableViewImpl34 extends AbstractExpandableView {
    @Override
    public View getExpandableView(@NonNull View attachedRecyclerView) {
        int appBarId = attachedRecyclerView.getResources().getIdentifier("hnblurappbar_background_layout",
                "id", "androidhnext");
        // getIdentifier returns 0 when no resource matches the name.
        if (appBarId == 0) {
            appBarId = attachedRecyclerView.getResources().getIdentifier("appbar_layout",
                    "id", "androidhnext");
            if (appBarId == 0) {
                return null;
            }
        }
        // This can still be null when the id exists but no view in the hierarchy has it.
        return attachedRecyclerView.getRootView().findViewById(appBarId);
    }
}
