package com.hihonor.mail.ui.grouped;

import android.view.LayoutInflater;
import android.view.View;

/**
 * One row of a list grouped under title rows: it makes its own view.
 */
public interface GroupedAdapterViewCallback {
    /** The row's view, reusing convertView when it is of the same kind. */
    View getView(LayoutInflater inflater, View convertView);

    /** Whether the row can be clicked (title rows cannot). */
    boolean isEnabled();
}
