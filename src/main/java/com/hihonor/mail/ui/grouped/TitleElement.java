/*
 * A group title row of a grouped list that shows a fixed text and never reports itself as
 * clickable.
 */
package com.hihonor.mail.ui.grouped;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.hihonor.email.R;

/**
 * A group title row (such as a date) of a grouped list.
 */
public class TitleElement implements GroupedAdapterViewCallback {
    private final String title;

    public TitleElement(String title) {
        this.title = title;
    }

    @Override
    public View getView(LayoutInflater inflater, View convertView) {
        // A recycled view is reused only when it already contains an R.id.title view, so an item
        // row of another layout is never written into; otherwise the title layout is inflated with
        // no parent.
        View view = convertView != null && convertView.findViewById(R.id.title) != null ? convertView
                : inflater.inflate(R.layout.attachment_list_item_title, null);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(title);
        return view;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
