/*
 * Array adapter for the compose screen's spinners. On each row view it keeps the top and bottom
 * padding, sets the left padding to 0 and sets the right padding to 12 dp.
 */
package com.hihonor.email.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

class MessageCompose$SpinnerArrayAdapter<T> extends ArrayAdapter<T> {
    MessageCompose$SpinnerArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, objects);
    }

    /**
     * Builds the adapter over a string-array resource, with layoutResId as the row layout.
     */
    public static MessageCompose$SpinnerArrayAdapter<CharSequence> createFromResource(Context context, int arrayResId, int layoutResId) {
        return new MessageCompose$SpinnerArrayAdapter<>(context, layoutResId, context.getResources().getStringArray(arrayResId));
    }

    @Override // android.widget.ArrayAdapter, android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        int paddingEnd = 0;
        if (view != null) {
            if (getContext() != null && getContext().getResources() != null && getContext().getResources().getDisplayMetrics() != null) {
                // 12 dp is converted to pixels and truncated, so at density 2.75 it is 33 px. If
                // the context, resources or display metrics are null, it stays 0.
                paddingEnd = (int) (getContext().getResources().getDisplayMetrics().density * 12.0f);
            }
            view.setPadding(0, view.getPaddingTop(), paddingEnd, view.getPaddingBottom());
        }
        return view;
    }
}
