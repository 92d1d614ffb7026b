/*
 * Null-aware view lookups: the find methods throw IllegalArgumentException when the id resolves to
 * no view, getView returns null instead, and the visibility setters skip a missing activity or
 * view.
 */
package com.android.email.activity;

import android.app.Activity;
import android.view.View;

public class UiUtilities {
    private UiUtilities() {
        // This class is non-instantiatable.
    }

    /**
     * Both find methods route their lookup result through here, so a missing id fails at the
     * lookup rather than at a later use.
     */
    private static View requireView(View view) {
        if (view == null)
            throw new IllegalArgumentException("View doesn't exist");
        return view;
    }

    /**
     * Finds a view in an activity.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findActivityView(Activity activity, int id) {
        return (T) requireView(activity.findViewById(id));
    }

    /**
     * Finds a child view.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildView(View view, int id) {
        return (T) requireView(view.findViewById(id));
    }

    /**
     * Finds a child view; null when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T getView(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * A null activity, or an id with no matching view, is ignored silently.
     */
    public static void setVisibilityById(Activity activity, int resId, int visibility) {
        if (activity != null) {
            setViewVisibility(activity.findViewById(resId), visibility);
        }
    }

    public static void setViewVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
